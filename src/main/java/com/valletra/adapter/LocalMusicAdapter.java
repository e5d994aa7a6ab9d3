/*
 * Shows a song list as an expandable list in which each song is a group with no children. Each row
 * shows the name and a second line chosen by subtitle, which subclasses override. The static
 * helpers songRow and playSong are also used by the singer adapter. A tap queues the whole list
 * under this adapter's page, plays the tapped index, and broadcasts that page's refresh action.
 * The refreshed rows then compare the page and local id to mark the song playing.
 */
package com.valletra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valletra.R;
import com.valletra.activity.BaseActivity;
import com.valletra.domain.MyMusic;

import java.util.List;

import valletra.ValleTra;

/**
 * The local songs, a row each with name and singer; the song playing is marked. A tap queues the
 * list as the local page and plays that row.
 */
public class LocalMusicAdapter extends BaseExpandableListAdapter {

	protected List<MyMusic> list;
	protected Context context;
	/**
	 * The page number selects the queue and the refresh broadcast, and decides whether a row may
	 * be marked as playing.
	 */
	private int page;

	public LocalMusicAdapter(List<MyMusic> list, Context context, ExpandableListView listView) {
		// The public constructor always uses the local page. Subclasses choose another page
		// through the protected constructor.
		this(list, context, ValleTra.PLAYINGLOCAL);
	}

	protected LocalMusicAdapter(List<MyMusic> list, Context context, int page) {
		this.list = list;
		this.context = context;
		this.page = page;
	}

	public void setData(List<MyMusic> list) {
		this.list = list;
	}

	/**
	 * The second line of a row.
	 */
	protected String subtitle(MyMusic music) {
		return music.getArtist_name();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A click listener is set each time the row is drawn, so a reused row plays its current
		// position.
		View row = songRow(context, convertView, list.get(groupPosition), subtitle(list.get(groupPosition)), page);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSong(context, list, groupPosition, page);
			}
		});
		return row;
	}

	/**
	 * A two-line row for music, marked when it is the song playing on page.
	 */
	static View songRow(Context context, View convertView, MyMusic music, String subtitle, int page) {
		// convertView is reused when the list passes one. Otherwise the platform's two-line item
		// is inflated.
		View row = convertView != null ? convertView : View.inflate(context, android.R.layout.simple_list_item_2, null);
		((TextView) row.findViewById(android.R.id.text1)).setText(music.getSong_name());
		((TextView) row.findViewById(android.R.id.text2)).setText(subtitle);
		// Both the page and the local id must match, so a song with the same id in another page's
		// list is not marked.
		boolean playing = ValleTra.PLAYING_PAGE == page && ValleTra.PLAYING_LOCAL_ID == music.getLocal_id();
		// A reused row gets its background reset as well, so the old mark does not carry over.
		row.setBackgroundColor(playing ? context.getResources().getColor(R.color.playing_row) : Color.TRANSPARENT);
		return row;
	}

	/**
	 * Queues list as page, plays the song at index and tells the page's lists to show it.
	 */
	static void playSong(Context context, List<MyMusic> list, int index, int page) {
		// The list is enqueued before play, so the index refers to the new queue.
		BaseActivity.mediaPlaybackService.enqueue(list, true, page);
		BaseActivity.mediaPlaybackService.play(index);
		// The id is recorded before the broadcast, so the refreshed rows already see the new song.
		ValleTra.PLAYING_LOCAL_ID = list.get(index).getLocal_id();
		// The action is indexed by page offset. The local page maps to index 0
		// ("com.valletra.refresh.local_list"), and the search page maps to index 1.
		context.sendBroadcast(new Intent(BaseActivity.REFRESH_ACTIONS[page - ValleTra.PLAYINGLOCAL]));
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups have no children, so every tap lands on the row's own click listener.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
