package com.valletra.fragment;

import android.view.View;

/**
 * A page of the search tab, empty so far.
 */
public class TopChartsFragment extends BaseFragment {

	@Override
	public View createSuccessView() {
		return new View(getActivity());
	}

	@Override
	public Object loadData() {
		return 1;
	}
}
