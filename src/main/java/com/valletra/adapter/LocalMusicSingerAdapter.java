/*
 * Regroups the flat song list by singer, in the order each singer first appears, and shows it as
 * singers with their songs. group() rebuilds the parallel lists singers and songs, where index g
 * is one singer and their songs. It runs after construction, after setData, and before each
 * notifyDataSetChanged, so the counts always match the list. A tap on a song still plays from the
 * flat list.
 */
package com.valletra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valletra.domain.MyMusic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import valletra.ValleTra;

/**
 * The local songs grouped by singer, the singers in the order they first come. A tap on a song
 * queues the whole list as the local page and plays it.
 */
public class LocalMusicSingerAdapter extends LocalMusicAdapter {

	/**
	 * singers and songs are parallel, so the songs of singers.get(g) are in songs.get(g).
	 */
	private List<String> singers = new ArrayList<String>();
	private List<List<MyMusic>> songs = new ArrayList<List<MyMusic>>();

	public LocalMusicSingerAdapter(List<MyMusic> list, Context context, ExpandableListView listView) {
		super(list, context, listView);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The tapped song is mapped back to its index in the flat list, because the queue
				// is the flat list and not the singer's group. MyMusic does not override equals,
				// so indexOf finds the same object.
				playSong(LocalMusicSingerAdapter.this.context, LocalMusicSingerAdapter.this.list,
						LocalMusicSingerAdapter.this.list.indexOf(songs.get(groupPosition).get(childPosition)),
						ValleTra.PLAYINGLOCAL);
				return true;
			}
		});
		// group() must run here, because getGroupCount reads singers, which is empty until
		// grouping.
		group();
	}

	@Override
	public void setData(List<MyMusic> list) {
		super.setData(list);
		group();
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is regrouped before the base class notifies the views, so they read the new
		// counts.
		group();
		super.notifyDataSetChanged();
	}

	private void group() {
		LinkedHashMap<String, List<MyMusic>> bySinger = new LinkedHashMap<String, List<MyMusic>>();
		for (MyMusic music : list) {
			// LinkedHashMap accepts a null key, so songs with no artist form one group. Its label
			// reads "null (n)".
			if (!bySinger.containsKey(music.getArtist_name())) {
				bySinger.put(music.getArtist_name(), new ArrayList<MyMusic>());
			}
			bySinger.get(music.getArtist_name()).add(music);
		}
		// keySet and values follow the same insertion order, so the two lists stay aligned.
		singers = new ArrayList<String>(bySinger.keySet());
		songs = new ArrayList<List<MyMusic>>(bySinger.values());
	}

	@Override
	public int getGroupCount() {
		return singers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return songs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return singers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return songs.get(groupPosition).get(childPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: View.inflate(context, android.R.layout.simple_expandable_list_item_1, null));
		// For example, a singer with 3 songs is shown as "Name (3)".
		row.setText(singers.get(groupPosition) + " (" + songs.get(groupPosition).size() + ")");
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MyMusic music = songs.get(groupPosition).get(childPosition);
		// Child rows use the album as the second line and are marked only when the local page is
		// playing.
		return songRow(context, convertView, music, music.getAlbum_name(), ValleTra.PLAYINGLOCAL);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
