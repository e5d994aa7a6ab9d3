/*
 * Builds the local music tab. onCreate first reads every media store row flagged as music into the
 * static musicPathList, then shows a two-page pager with the song and singer fragments. The bind
 * started in super.onCreate reports back through onInitEnd, and the list is handed to the service
 * there as the local queue. Because the list is read inside onCreate, the songs are already in
 * place by the time the service is bound.
 */
package com.valletra.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.valletra.R;
import com.valletra.domain.MyMusic;
import com.valletra.fragment.SingerFragment;
import com.valletra.fragment.SongFragment;

import java.util.ArrayList;
import java.util.List;

import valletra.ValleTra;

/**
 * The local music tab: the device's songs, listed by song and by singer, queued as the local page.
 */
public class MusicListActivity extends BaseActivity {

	/**
	 * The device's songs, read when the tab is created.
	 */
	public static List<MyMusic> musicPathList = new ArrayList<MyMusic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_musiclist);
		readSongs();
		ViewPager pager = (ViewPager) findViewById(R.id.local_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page 0 is the song list and any other page is the singer list. getCount limits
				// the pages to two.
				return position == 0 ? new SongFragment() : new SingerFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// R.array.local_tabs needs at least two entries, because the position is used as
				// an index.
				return getResources().getStringArray(R.array.local_tabs)[position];
			}
		});
	}

	/**
	 * Fills musicPathList from the media store's music, by title.
	 */
	private void readSongs() {
		// The list is cleared first, so recreating the tab does not add every song a second time.
		musicPathList.clear();
		// The projection order fixes the column indexes read below: 0 id, 1 title, 2 artist, 3
		// album, 4 display name, 5 file path, 6 size. Only rows with a non-zero IS_MUSIC are kept,
		// sorted by title.
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.SIZE },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		// The resolver can return a null cursor. The list then stays empty, and an empty queue is
		// enqueued later.
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			MyMusic music = new MyMusic();
			music.setLocal_id(c.getInt(0));
			music.setSong_name(c.getString(1));
			music.setArtist_name(c.getString(2));
			music.setAlbum_name(c.getString(3));
			music.setDisplay_name(c.getString(4));
			music.setSong_location(c.getString(5));
			music.setSize(c.getInt(6));
			// Every song read from the media store is marked as local.
			music.setIslocal(ValleTra.LOCAL);
			musicPathList.add(music);
		}
		c.close();
	}

	@Override
	protected void onInitEnd() {
		// Enqueues the list read in onCreate as the local page.
		mediaPlaybackService.enqueue(musicPathList, true, ValleTra.PLAYINGLOCAL);
	}

	@Override
	public void onVisible() {
	}

	@Override
	public void onInvisible() {
	}
}
