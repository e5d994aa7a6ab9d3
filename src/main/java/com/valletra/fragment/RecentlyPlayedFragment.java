/*
 * Shows a banner image above an expandable list of the shared local song list,
 * MusicListActivity.musicPathList. createSuccessView inflates the layout, loads the banner and
 * makes a tap on it open a link in another app. It then calls initData, which registers a
 * broadcast receiver on the activity, and initView, which attaches a LocalMusicAdapter. The
 * receiver redraws the list or updates one song's favorite flag, and onDestroyView unregisters it.
 */
package com.valletra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valletra.R;
import com.valletra.activity.MusicListActivity;
import com.valletra.adapter.LocalMusicAdapter;

/**
 * 最近播放界面
 *
 */

public class RecentlyPlayedFragment extends BaseFragment {
	/**
	 * Built in initView over the static musicPathList; the receiver reuses it for every refresh.
	 */
	private  LocalMusicAdapter exadapter;
	BroadcastReceiver infoBroadcastReceiver;
	IntentFilter infoFilter = new IntentFilter();
	private ExpandableListView listView;

	@Override
	public View createSuccessView() {
		View view = View.inflate(getActivity(), R.layout.fragment_recetlyplayed, null);
		ImageView iv_recentlyplayed = (ImageView) view.findViewById(R.id.iv_recetlyplayed);
		ImageLoader.getInstance().displayImage("http://"+getString(R.string.img_url_news), iv_recentlyplayed);
		iv_recentlyplayed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the same kind of address to whichever installed app handles
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+getString(R.string.link_url_news)));
				startActivity(intent);
			}
		});
		listView = (ExpandableListView) view.findViewById(R.id.elv_recetlyplayed);
		// initData registers the receiver before initView creates exadapter. Both run on the main
		// thread, so no broadcast is delivered in between.
		initData();
		initView();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Registered with the view in createSuccessView.
		getActivity().unregisterReceiver(infoBroadcastReceiver);
		super.onDestroyView();
	}

	@Override
	public Object loadData() {
		// Nothing is fetched here; createSuccessView shows the banner and the local songs under it.
		return 1;
	}

	private void initData() {

		infoBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("com.valletra.refresh.local_list")) {
					exadapter.notifyDataSetChanged();
				} else if (action.equals("com.valletra.remove_favorite")) {

					// Linear scan of the shared list by local_id; a missing "local_id" extra reads
					// as -1.
					for(int i=0;i<MusicListActivity.musicPathList.size();i++){
						if(MusicListActivity.musicPathList.get(i).getLocal_id()==intent.getIntExtra("local_id",-1)){

							// The new flag comes from the "action" extra and falls back to 2 when
							// that extra is absent.
							MusicListActivity.musicPathList.get(i).setIsFavorite(intent.getIntExtra("action",2));
							exadapter.setData(MusicListActivity.musicPathList);
							exadapter.notifyDataSetChanged();

							// Only the first song with a matching id is changed.
							break;
						}

					}
				}
			}
		};

		infoFilter.addAction("com.valletra.refresh.local_list");
		infoFilter.addAction("com.valletra.remove_favorite");
		getActivity().registerReceiver(infoBroadcastReceiver, infoFilter);

	}


	/**
	 * 初始化listview，并且给listview设置adapter
	 */
	private void initView() {
		// No expand arrow and no dividers between rows.
		listView.setGroupIndicator(null);
		listView.setDivider(null);

		exadapter = new LocalMusicAdapter(MusicListActivity.musicPathList,getActivity(),listView);
		exadapter.notifyDataSetChanged();

		listView.setAdapter(exadapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group row never expands or
				// collapses it.
				return true;
			}
		});
	}
}
