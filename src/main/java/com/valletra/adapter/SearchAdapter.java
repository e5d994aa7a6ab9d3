package com.valletra.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import com.valletra.domain.MyMusic;

import java.util.List;

import valletra.ValleTra;

/**
 * The online search results, a row each with name, singer and album; the song playing is marked.
 * A tap queues the results as the search page and plays that row.
 */
public class SearchAdapter extends LocalMusicAdapter {

	public SearchAdapter(List<MyMusic> list, Context context, ExpandableListView listView) {
		super(list, context, ValleTra.PLAYINGSEARCH);
	}

	@Override
	protected String subtitle(MyMusic music) {
		return music.getArtist_name() + " - " + music.getAlbum_name();
	}
}
