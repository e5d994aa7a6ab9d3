package com.valletra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the search tab: loadData() is asked first, and once it has answered with data the
 * page shows createSuccessView(); without data the page stays empty.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return loadData() != null ? createSuccessView() : new View(getActivity());
	}

	public abstract View createSuccessView();

	public abstract Object loadData();
}
