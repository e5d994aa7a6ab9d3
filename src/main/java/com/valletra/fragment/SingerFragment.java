/*
 * Lists the shared MusicListActivity.musicPathList in an expandable list through
 * LocalMusicSingerAdapter. onCreateView inflates the layout, then initData registers a receiver on
 * the activity, then initView attaches the adapter. The receiver redraws the list on a local-list
 * refresh broadcast. On a favorite-change broadcast it sets the favorite flag of the first song
 * whose local_id matches. No group-click listener is set, so group rows keep the list's default
 * expand and collapse behavior.
 */
package com.valletra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.valletra.R;
import com.valletra.activity.MusicListActivity;
import com.valletra.adapter.LocalMusicSingerAdapter;

/**
 * 本地音乐界面
 * 
 */
public class SingerFragment extends Fragment {
	private  LocalMusicSingerAdapter exadapter;
	BroadcastReceiver infoBroadcastReceiver;
	IntentFilter infoFilter = new IntentFilter();
	private ExpandableListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A null parent means the layout_* attributes on the XML root are ignored.
		View view = inflater.inflate(R.layout.fragment_localbase, null);
		listView =(ExpandableListView) view.findViewById(R.id.elv_localbasefragment);
		// The receiver is registered before exadapter exists. onReceive runs on the main thread
		// after this method returns, so the adapter is set by then.
		initData();
		initView();
		return view;
	}
	private void initData() {

		infoBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("com.valletra.refresh.local_list")) {
					// Only redraws; the adapter already holds the shared list, so no data is
					// copied.
					exadapter.notifyDataSetChanged();
				} else if (action.equals("com.valletra.remove_favorite")) {

					// A missing "local_id" extra reads as -1, so such a broadcast matches only a
					// song whose id is -1.
					for(int i=0;i<MusicListActivity.musicPathList.size();i++){
						if(MusicListActivity.musicPathList.get(i).getLocal_id()==intent.getIntExtra("local_id",-1)){

							// Uses the "action" extra as the new flag, or 2 when it is absent.
							MusicListActivity.musicPathList.get(i).setIsFavorite(intent.getIntExtra("action",2));
							exadapter.setData(MusicListActivity.musicPathList);
							exadapter.notifyDataSetChanged();

							// Stops at the first match, so duplicate ids after it stay unchanged.
							break;
						}

					}
				}
			}
		};

		infoFilter.addAction("com.valletra.refresh.local_list");
		infoFilter.addAction("com.valletra.remove_favorite");
		// Registered on the activity, so it must be removed in onDestroyView.
		getActivity().registerReceiver(infoBroadcastReceiver, infoFilter);

	}


	/**
	 * 初始化listview，并且给listview设置adapter
	 */
	private void initView() {
		// Removes the group expand arrow and the row dividers.
		listView.setGroupIndicator(null);
		listView.setDivider(null);

		// The adapter wraps the static MusicListActivity.musicPathList, which other screens also
		// update.
		exadapter = new LocalMusicSingerAdapter(MusicListActivity.musicPathList,getActivity(),listView);
		exadapter.notifyDataSetChanged();

		listView.setAdapter(exadapter);

	}

	@Override
	public void onDestroyView() {
		// Registered with the view, so unregistered with it, before super.onDestroyView while
		// getActivity() still returns the registering activity.
		getActivity().unregisterReceiver(infoBroadcastReceiver);
		super.onDestroyView();
	}
}
