package com.valletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletra.activity.SearchMusicActivity;
import com.valletra.domain.MyMusic;
import com.valletra.domain.serial.MusicInterface_Util;
import com.valletra.domain.serial.bitrate_elt;
import com.valletra.fragment.SearchFragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import musicserver.MusicServer;
import valletra.MainActivity;
import valletra.ValleTra;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private MusicServer server;
	private MainActivity main;
	private SearchMusicActivity search;

	@Before
	public void start() throws IOException {
		AppHost.songs("Tom Reed - Blue River.mp3");
		server = AppHost.startServer();
		main = AppHost.start().get();
		main.getMainHandler().sendEmptyMessage(ValleTra.SEARCHMUSICACTIVITY);
		AppHost.idle();
		search = (SearchMusicActivity) MainActivity.manager.getActivity("SearchMusicActivity");
	}

	@After
	public void stop() {
		server.stop();
	}

	private ExpandableListView list() {
		return (ExpandableListView) SearchFragmentFactory.createFragment(1).getView().findViewById(R.id.ev_search_list);
	}

	private void type(String key) {
		((EditText) search.findViewById(R.id.search_box)).setText(key);
		search.findViewById(R.id.search_button).performClick();
	}

	private ExpandableListAdapter search(String key) throws InterruptedException {
		final ExpandableListView list = list();
		list.setAdapter((ExpandableListAdapter) null);
		type(key);
		AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
		return list.getExpandableListAdapter();
	}

	private String line(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTheMatchingSongsAndATapPlaysOne() throws InterruptedException {
		ExpandableListAdapter results = search("river");
		assertEquals(2, results.getGroupCount());
		View row = results.getGroupView(1, false, null, null);
		assertEquals("River Song", line(row, android.R.id.text1));
		assertEquals("Lina Hart - Waters", line(row, android.R.id.text2));
		row.performClick();
		AppHost.idle();
		assertTrue(AppHost.service.isPlaying());
		assertEquals(ValleTra.PLAYINGSEARCH, ValleTra.PLAYING_PAGE);
		assertEquals(3, AppHost.service.getPlayList().get(AppHost.service.getQueuePosition()).getSong_id());
		assertEquals(main.getResources().getColor(R.color.playing_row), AppHost.color(results.getGroupView(1, false, null, null)));
		assertEquals(Color.TRANSPARENT, AppHost.color(results.getGroupView(0, false, null, null)));
	}

	@Test
	public void matchingLocalSongsComeBeforeTheOnlineOnes() throws InterruptedException {
		ExpandableListAdapter results = search("River");
		assertEquals(3, results.getGroupCount());
		assertEquals("Tom Reed - <unknown>", line(results.getGroupView(0, false, null, null), android.R.id.text2));
		assertEquals("Tom Reed - Waters", line(results.getGroupView(1, false, null, null), android.R.id.text2));
	}

	@Test
	public void aFailedSearchStillListsTheLocalSongs() throws InterruptedException {
		server.stop();
		assertEquals(1, search("River").getGroupCount());
	}

	@Test
	public void aNewSearchReplacesOneStillRunning() throws InterruptedException {
		type("River");
		search("night");
		AppHost.waitFor(() -> AppHost.threads("SearchFragment$") == 0);
		assertEquals(1, list().getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aSearchEndingAfterItsPageClosedLeavesTheList() throws InterruptedException {
		type("River");
		ExpandableListView list = list();
		MainActivity.manager.destroyActivity("SearchMusicActivity", true);
		AppHost.waitFor(() -> AppHost.threads("SearchFragment$") == 0);
		assertNull(list.getExpandableListAdapter());
	}

	@Test
	public void unknownSingersShowAsNoneChineseKeysMatchAndNoMatchListsNothing() throws InterruptedException {
		ExpandableListAdapter results = search("night");
		assertEquals(1, results.getGroupCount());
		assertEquals(main.getString(R.string.none) + " - City Lights",
				line(results.getGroupView(0, false, null, null), android.R.id.text2));
		assertEquals(0, search("no such song").getGroupCount());
		assertEquals(1, search("月光").getGroupCount());
	}

	@Test
	public void removeFavoriteChangesThatResultsFlag() throws InterruptedException {
		ExpandableListAdapter results = search("river");
		main.sendBroadcast(new Intent("com.valletra.remove_favorite").putExtra("local_id", 3).putExtra("action", 1));
		AppHost.idle();
		assertEquals(0, ((MyMusic) results.getGroup(0)).getIsFavorite());
		assertEquals(1, ((MyMusic) results.getGroup(1)).getIsFavorite());
	}

	@Test
	public void theBitrateChosenIsTheHighestWithAFile() {
		List<bitrate_elt> files = new Gson().fromJson("[{file_link:'a',file_bitrate:128},{file_link:'b',file_bitrate:320},"
				+ "{file_link:'',file_bitrate:500}]", new TypeToken<List<bitrate_elt>>() {}.getType());
		assertEquals("b", MusicInterface_Util.returnBitrate_elt(files).getFile_link());
		assertNull(MusicInterface_Util.returnBitrate_elt(files.subList(2, 3)));
	}

	@Test
	public void theRecentlyPlayedBannerOpensTheNewsPage() {
		SearchFragmentFactory.createFragment(0).getView().findViewById(R.id.iv_recetlyplayed).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://" + main.getString(R.string.link_url_news), opened.getDataString());
	}
}
