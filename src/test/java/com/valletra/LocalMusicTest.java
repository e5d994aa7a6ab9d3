/*
 * Robolectric tests of the local music tab. Before each test, the Music folder gets three songs
 * named "Singer - Title.mp3" plus a non-song file, and Morning by Anna Vale is stored as the last
 * song played. The app then starts through AppHost and switches to the local tab, and the tests
 * take that tab's song list and singer list. The tests check list order and grouping, playing and
 * marking a tapped row, the search tab's recent page, the play button's first press, and the
 * favourite broadcast.
 */
package com.valletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valletra.activity.MusicListActivity;
import com.valletra.activity.PlayActivity;
import com.valletra.domain.MyMusic;
import com.valletra.fragment.SearchFragmentFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valletra.MainActivity;
import valletra.ValleTra;

@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

	private MainActivity main;
	private ExpandableListView songs;
	private ExpandableListView singers;

	@Before
	public void start() throws Exception {
		// cover.jpg is not an .mp3, and the counts of three below expect it to be left out.
		AppHost.songs("Anna Vale - Morning.mp3", "Tom Reed - River.mp3", "Anna Vale - Dusk.mp3", "cover.jpg");
		// Written before AppHost.start() so the app finds it at start; commit() writes at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.valletra", Context.MODE_PRIVATE).edit()
				.putString("lastSongName", "Morning").putString("lastSongSinger", "Anna Vale").commit();
		main = AppHost.start().get();
		main.getMainHandler().sendEmptyMessage(ValleTra.MUSICLISTACTIVITY);
		// Runs the switch so the tab's views exist before they are looked up.
		AppHost.idle();
		MusicListActivity local = (MusicListActivity) MainActivity.manager.getActivity("MusicListActivity");
		songs = (ExpandableListView) local.findViewById(R.id.elv_localmusic_song);
		singers = (ExpandableListView) local.findViewById(R.id.elv_localbasefragment);
	}

	/**
	 * The group row's text, built with no recycled view and no parent.
	 */
	private String name(ExpandableListAdapter adapter, int group) {
		return ((TextView) adapter.getGroupView(group, false, null, null).findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void theLocalTabListsTheSongsAndGroupsThemBySinger() {
		ExpandableListAdapter bySong = songs.getExpandableListAdapter();
		assertEquals(3, bySong.getGroupCount());
		// Songs are sorted by title: Dusk, Morning, River.
		assertEquals("Dusk", name(bySong, 0));
		ExpandableListAdapter bySinger = singers.getExpandableListAdapter();
		assertEquals(2, bySinger.getGroupCount());
		// Anna Vale sorts before Tom Reed, and the label counts her two songs.
		assertEquals("Anna Vale (2)", name(bySinger, 0));
		// Her children are sorted by title too: Dusk at 0, Morning at 1.
		assertEquals("Morning", ((MyMusic) bySinger.getChild(0, 1)).getSong_name());
	}

	@Test
	public void aTapOnASongOrASingersSongPlaysAndMarksIt() {
		// Group 2 is River.
		songs.getExpandableListAdapter().getGroupView(2, false, null, null).performClick();
		AppHost.idle();
		assertTrue(AppHost.service.isPlaying());
		assertEquals("River", AppHost.service.getSong_name());
		assertEquals(ValleTra.PLAYINGLOCAL, ValleTra.PLAYING_PAGE);
		int marked = main.getResources().getColor(R.color.playing_row);
		assertEquals(marked, AppHost.color(songs.getExpandableListAdapter().getGroupView(2, false, null, null)));
		// River is Tom Reed's only song, so it is child 0 of group 1.
		assertEquals(marked, AppHost.color(singers.getExpandableListAdapter().getChildView(1, 0, true, null, null)));
		assertEquals(Color.TRANSPARENT, AppHost.color(songs.getExpandableListAdapter().getGroupView(0, false, null, null)));

		singers.expandGroup(0);
		// With group 0 expanded, flat position 0 is Anna Vale, 1 is Dusk and 2 is Morning.
		singers.performItemClick(null, 2, 0);
		AppHost.idle();
		assertEquals("Morning", AppHost.service.getSong_name());
	}

	@Test
	public void theRecentPageListsTheLocalSongsAndATapPlaysOne() {
		main.getMainHandler().sendEmptyMessage(ValleTra.SEARCHMUSICACTIVITY);
		AppHost.idle();
		ExpandableListView recent = (ExpandableListView) SearchFragmentFactory.createFragment(0).getView()
				.findViewById(R.id.elv_recetlyplayed);
		assertEquals(3, recent.getExpandableListAdapter().getGroupCount());
		// The recent page keeps the same order, so group 1 is Morning.
		recent.getExpandableListAdapter().getGroupView(1, false, null, null).performClick();
		AppHost.idle();
		assertEquals("Morning", AppHost.service.getSong_name());
		assertEquals(ValleTra.PLAYINGLOCAL, ValleTra.PLAYING_PAGE);
		assertEquals(main.getResources().getColor(R.color.playing_row),
				AppHost.color(recent.getExpandableListAdapter().getGroupView(1, false, null, null)));
	}

	@Test
	public void thePlayTabsFirstPressPlaysTheLastSongByNameAndSinger() {
		PlayActivity player = (PlayActivity) MainActivity.manager.getActivity("PlayActivity");
		player.findViewById(R.id.btnPlay).performClick();
		AppHost.idle();
		assertTrue(AppHost.service.isPlaying());
		// Morning is found by name and singer at index 1 of the sorted queue.
		assertEquals(1, AppHost.service.getQueuePosition());
		assertEquals("Morning", ((TextView) player.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void removeFavoriteChangesTheSongsFlagInBothLists() {
		int id = MusicListActivity.musicPathList.get(2).getLocal_id();
		main.sendBroadcast(new Intent("com.valletra.remove_favorite").putExtra("local_id", id).putExtra("action", 1));
		AppHost.idle();
		// Group 2 is River, and action 1 sets its flag in both lists while the other songs keep 0.
		assertEquals(1, ((MyMusic) songs.getExpandableListAdapter().getGroup(2)).getIsFavorite());
		assertEquals(1, ((MyMusic) singers.getExpandableListAdapter().getChild(1, 0)).getIsFavorite());
		assertEquals(0, ((MyMusic) songs.getExpandableListAdapter().getGroup(0)).getIsFavorite());
	}
}
