/*
 * Lists the shared MusicListActivity.musicPathList through LocalMusicAdapter in an expandable list
 * whose groups cannot be expanded. onCreateView inflates the layout, then initData registers a
 * broadcast receiver on the activity, then initView attaches the adapter. onDestroyView
 * unregisters the receiver. A local-list refresh broadcast redraws the list. A favorite-change
 * broadcast sets the flag of the first song with the matching local_id and rebinds the adapter to
 * the same list.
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
import com.valletra.adapter.LocalMusicAdapter;

/**
 * 本地音乐界面
 * 
 */
public class SongFragment extends Fragment {
	private  LocalMusicAdapter exadapter;
	BroadcastReceiver infoBroadcastReceiver;
	IntentFilter infoFilter = new IntentFilter();
	private ExpandableListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent, so any layout_* attributes on the XML root take no effect.
		View view = inflater.inflate(R.layout.fragment_localmusic_song, null);
		listView =(ExpandableListView) view.findViewById(R.id.elv_localmusic_song);
		// initData must run here while getActivity() is non-null, since it registers on the
		// activity.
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
					// Redraws only; the adapter reads the shared list, which other screens change.
					exadapter.notifyDataSetChanged();
				} else if (action.equals("com.valletra.remove_favorite")) {

					// The id comes from the "local_id" extra and defaults to -1 when it is
					// missing.
					for(int i=0;i<MusicListActivity.musicPathList.size();i++){
						if(MusicListActivity.musicPathList.get(i).getLocal_id()==intent.getIntExtra("local_id",-1)){

							// The new flag is the "action" extra, or 2 without one.
							MusicListActivity.musicPathList.get(i).setIsFavorite(intent.getIntExtra("action",2));
							exadapter.setData(MusicListActivity.musicPathList);
							exadapter.notifyDataSetChanged();

							// Only the first matching song is updated.
							break;
						}

					}
				}
			}
		};

		infoFilter.addAction("com.valletra.refresh.local_list");
		infoFilter.addAction("com.valletra.remove_favorite");
		// Registered on the activity, so onDestroyView must unregister it.
		getActivity().registerReceiver(infoBroadcastReceiver, infoFilter);

	}


	/**
	 * 初始化listview，并且给listview设置adapter
	 */
	private void initView() {
		listView.setGroupIndicator(null);
		listView.setDivider(null);

		// The adapter gets the static list itself, so edits made elsewhere appear after a notify.
		exadapter = new LocalMusicAdapter(MusicListActivity.musicPathList,getActivity(),listView);
		exadapter.notifyDataSetChanged();

		listView.setAdapter(exadapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// True consumes group clicks, so a tap never expands or collapses a row.
				return true;
			}
		});

	}



	@Override
	public void onDestroyView() {
		// Registered with the view, so unregistered with it, before super.onDestroyView while
		// getActivity() still returns the registering activity.
		getActivity().unregisterReceiver(infoBroadcastReceiver);
		super.onDestroyView();
	}
}
