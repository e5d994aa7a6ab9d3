package com.valletra.fragment;

import MusicUtils.MusicUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletra.R;
import com.valletra.adapter.SearchAdapter;
import com.valletra.domain.HQLocation;
import com.valletra.domain.MyMusic;
import com.valletra.domain.serial.MusicInterface_Util;
import com.valletra.domain.serial.bitrate_elt;
import com.valletra.domain.serial.search_common_response;
import com.valletra.domain.serial.song;
import com.valletra.domain.serial.song_downWeb_response;
import com.valletra.domain.serial.songinfo;
import com.valletra.service.MusicService;
import com.valletra.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import valletra.ValleTra;

/**
 * 搜索界面
 * 
 */
public class SearchFragment extends BaseFragment {

	private ExpandableListView ev_search_list;
	private TextView tv_search_tip;
	private RelativeLayout rl_categoarytags_loading;//加载新歌进度条
	IntentFilter infoFilter = new IntentFilter();
	BroadcastReceiver infoBroadcastReceiver;
	SearchAdapter exadapter;
	HQLocation hqlocation;
	private List<MyMusic> SearchList;
	private List<MyMusic> tempSearchList = new ArrayList<MyMusic>();


	@Override
	public View createSuccessView() {
		View view = View.inflate(getActivity(), R.layout.fragment_search, null);

		ev_search_list = (ExpandableListView) view.findViewById(R.id.ev_search_list);
		tv_search_tip = (TextView) view.findViewById(R.id.tv_search_tip);
		rl_categoarytags_loading = (RelativeLayout) view.findViewById(R.id.rl_categoarytags_loading);
		initView();



		infoBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("com.valletra.refresh.search_list")) {
					if(exadapter!=null){
						exadapter.notifyDataSetChanged();
					}
				} else if (action.equals("com.valletra.remove_favorite")) {

					// SearchList stays null until the first search has finished and been posted
					// back.
					if(SearchList!=null){
						for(int i=0;i<SearchList.size();i++){
							// A missing "local_id" extra reads as -1. Online results use the song
							// id as local_id, so that id is what matches here.
							if(SearchList.get(i).getLocal_id()==intent.getIntExtra("local_id",-1)){

								SearchList.get(i).setIsFavorite(intent.getIntExtra("action",2));
								exadapter.setData(SearchList);

								exadapter.notifyDataSetChanged();
								break;
							}

						}
					}

				}
			}
		};
		infoFilter.addAction("com.valletra.refresh.search_list");
		infoFilter.addAction("com.valletra.remove_favorite");
		getActivity().registerReceiver(infoBroadcastReceiver, infoFilter);
		System.out.println("SearchFragment!!!!!!!!!!!!!!");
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
		return 1;
	}

	/**
	 * 初始化listview
	 */
	private void initView() {

		ev_search_list.setGroupIndicator(null);
		ev_search_list.setDivider(null);

		ev_search_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Called through getSearchListener. It hides the tip, drops the previous results, lists the
	 * matching local songs and then starts a new online search, whose songs follow them.
	 */
	private SearchListener searchListener = new SearchListener() {

		@Override
		public void onSearching(String key) {
			tv_search_tip.setVisibility(View.GONE);
			// Each search gets a new tempSearchList, so one still running keeps adding to its own.
			// The list on screen is a copy, so the current results stay visible.
			tempSearchList = new ArrayList<MyMusic>();

			searchLocalMusic(key);
			searchOnlineMusic(key);//网络歌曲搜索，默认30首

		}

	};
	public SearchListener getSearchListener(){
		return searchListener;
	}



	/**
	 * Case-sensitive substring match on album, artist, display name or song name. Each hit is
	 * flagged LOCAL and appended to tempSearchList.
	 */
	private void searchLocalMusic(String key) {

		for (MyMusic mm : MusicService.localListCache) {			//检索缓存中的本地音乐数据库
			if (mm.getAlbum_name().contains(key) || mm.getArtist_name().contains(key)
					|| mm.getDisplay_name().contains(key) || mm.getSong_name().contains(key)) {
				mm.setIslocal(ValleTra.LOCAL);
				tempSearchList.add(mm);
			}
		}
	}

	private void searchOnlineMusic(String key) {
		if(rl_categoarytags_loading!=null){
			rl_categoarytags_loading.setVisibility(View.VISIBLE);
		}


		try {
			// If gb2312 is unsupported, the exception is ignored and the raw key goes into the
			// URL.
			key= URLEncoder.encode(key,"gb2312"); //解决中文问题，encode的字符集，因为中文这里可能会涉及到字符集问题，比较难解决
		} catch (UnsupportedEncodingException e1) {
		}
		// The last argument, 30, is the number of songs requested.
		final String queryUrl = MusicInterface_Util.getQueryMusicUrl(key, 1, 30);
		// This search's own list. The thread below keeps its lookups in locals, so a newer search
		// running at the same time changes none of them.
		final List<MyMusic> tempSearchList = this.tempSearchList;

		Thread t = new Thread(new Runnable() {


			@Override
			public void run() {
				String tourl = queryUrl, result;
				search_common_response searchMusicResult;
				song_downWeb_response getMusicInfoResult;
				List<bitrate_elt> bitrateList;
				songinfo songinfo;

				try {
					result = HttpUtil.getXMLInfo(tourl);
					Log.e("-------新歌推荐:", result);

					Gson gson = new Gson();
					searchMusicResult=gson.fromJson(result, new TypeToken<search_common_response>() {}.getType());
					// One extra request is made per song, one after another. A search returning 30
					// songs therefore makes 31 HTTP calls, and tourl and result are overwritten
					// each time.
					for(song song:searchMusicResult.getSong_list()){
						tourl = MusicInterface_Util.getQueryMusicDownloadUrl(song.getSong_id(),"320",100);//根据songID获取下载，并且根据此接口URL可以得到码率及歌手等数据

						result=HttpUtil.getXMLInfo(tourl);//获取XML内容
						getMusicInfoResult=gson.fromJson(result, new TypeToken<song_downWeb_response>() {}.getType());//解析返回内容

						bitrateList=getMusicInfoResult.getBitrate();
						// A song is skipped when it has no bitrate list or returnBitrate_elt picks
						// none.
						if(bitrateList!=null){
							songinfo = getMusicInfoResult.getSonginfo();
							bitrate_elt be=MusicInterface_Util.returnBitrate_elt(bitrateList);
							if(be!=null){
								MyMusic mm=new MyMusic();
								mm.setSong_name(songinfo.getTitle());
								mm.setAlbum_name(songinfo.getAlbum_title());
								// "<unknown>" albums, and "<unknown>" or empty artists, are shown
								// as R.string.none.
								if(mm.getAlbum_name().equals("<unknown>")){
									mm.setAlbum_name(getResources().getString(R.string.none));
								}
								mm.setArtist_name(songinfo.getAuthor());
								if(mm.getArtist_name().equals("<unknown>")||mm.getArtist_name().equals("")){
									mm.setArtist_name(getResources().getString(R.string.none));
								}

								mm.setAlbum_logo(songinfo.getPic_big());
								mm.setSong_location(be.getFile_link());
								// local_id and song_id both take the online song id. A
								// remove_favorite broadcast carrying that id therefore matches
								// this entry.
								mm.setLocal_id(songinfo.getSong_id());
								mm.setSong_id(songinfo.getSong_id());
								mm.setSize(be.getFile_size());
								mm.setDisplay_name(null);
								mm.setType(be.getFile_extension());//文件类型
								mm.setBitrate(be.getFile_bitrate());//码率
								// Marks an online result; searchLocalMusic sets LOCAL for local
								// hits.
								mm.setIslocal(ValleTra.ONLINE);
								tempSearchList.add(mm);
							}
						}
					}
				} catch (Exception e) {
					// A failed lookup still shows what was found before it, local songs included.
					e.printStackTrace();
					MusicUtils.println("突然又报错了？"+e);
				}
				try {
					Handler mHandler = ValleTra.getInstance().getMHandler();
					// The view changes are posted through ValleTra's handler rather than made
					// on this worker thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// A newer search has started; its own results replace these.
							if (tempSearchList != SearchFragment.this.tempSearchList) {
								return;
							}
							if(rl_categoarytags_loading!= null){
								rl_categoarytags_loading.setVisibility(View.INVISIBLE);
							}
							if(SearchList!=null){
								SearchList.clear();
								SearchList = null;
							}
							// This is a snapshot copy, so the next search's clear of
							// tempSearchList does not empty the adapter's data.
							SearchList = new ArrayList<MyMusic>(tempSearchList);

							System.out.println("大小分别是多少啊"+SearchList.size()+"___" +tempSearchList.size());

							// A new adapter is built only while attached to an activity; otherwise
							// the previous exadapter is reused, and with none the list is left.
							if(getActivity()!=null){
								exadapter = new SearchAdapter(SearchList,getActivity(),ev_search_list);
							}

							if(ev_search_list !=null && exadapter!=null){
								ev_search_list.removeAllViewsInLayout();
								ValleTra.PLAYING_PAGE=-1;
								ev_search_list.setAdapter(exadapter);
								exadapter.notifyDataSetChanged();
								ev_search_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
									@Override
									public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id) {
										return true;
									}
								});
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MusicUtils.println("突然又报错了？"+e);
				}

			}
		});
		t.start();





	}

	public interface SearchListener{//搜索监听接口，供activity中的搜索按钮调用，通过onSearching(String key)触发fragment进行搜索
		void onSearching(String key);
	}
}
