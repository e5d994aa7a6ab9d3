package com.valletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valletra.activity.PlayActivity;
import com.valletra.domain.MyMusic;
import com.valletra.lrc.LyricView;
import com.valletra.lrc.Sentence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import musicserver.MusicServer;
import valletra.MainActivity;
import valletra.ValleTra;

@RunWith(RobolectricTestRunner.class)
public class LyricTest {

	private MusicServer server;
	private PlayActivity player;

	@Before
	public void start() {
		server = AppHost.startServer();
		AppHost.start();
		player = (PlayActivity) MainActivity.manager.getActivity("PlayActivity");
	}

	@After
	public void stop() {
		server.stop();
	}

	private void play(int songId, String name) {
		MyMusic music = AppHost.song(songId, name, "Anna Vale", "song.wav");
		music.setSong_id(songId);
		new File(ValleTra.Lyric + name + ".lrc").delete();
		new File(ValleTra.Album + name + ".jpg").delete();
		AppHost.service.enqueue(Collections.singletonList(music), true, ValleTra.PLAYINGSEARCH);
	}

	private void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void aSongWithoutLocalLyricGetsItsLyricAndCoverFromTheServer() throws InterruptedException {
		play(1, "Morning Light");
		AppHost.service.play(0);
		AppHost.waitFor(() -> player.ishavelrc && new File(ValleTra.Album + "Morning Light.jpg").exists());
		assertTrue(new File(ValleTra.Lyric + "Morning Light.lrc").exists());
		assertEquals("Morning light comes through the window", PlayActivity.mLyric.list.get(0).getContent());
	}

	@Test
	public void aLocalLyricIsShownFollowsPlaybackAndADragSeeks() throws Exception {
		play(99, "Local Song");
		new File(ValleTra.Lyric).mkdirs();
		FileOutputStream lrc = new FileOutputStream(ValleTra.Lyric + "Local Song.lrc");
		lrc.write("[ti:Local Song]\n[00:01.00]one\n[00:05.00][00:20.00]two\n[00:10.00]three\n".getBytes("UTF-8"));
		lrc.close();
		AppHost.service.play(0);
		AppHost.waitFor(() -> player.ishavelrc);
		List<String> lines = new ArrayList<String>();
		for (Sentence s : PlayActivity.mLyric.list) {
			lines.add(s.getFromTime() + " " + s.getContent());
		}
		assertEquals("[1000 one, 5000 two, 10000 three, 20000 two]", lines.toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		final TextView current = (TextView) player.findViewById(R.id.tvcrrent_lrc);
		AppHost.waitFor(() -> "three".equals(current.getText().toString()));

		LyricView lyric = (LyricView) player.findViewById(R.id.audio_lrc);
		touch(lyric, MotionEvent.ACTION_DOWN, 100);
		touch(lyric, MotionEvent.ACTION_MOVE, 50);
		touch(lyric, MotionEvent.ACTION_MOVE, -2000);
		assertTrue(lyric.isDragLyric());
		touch(lyric, MotionEvent.ACTION_UP, -2000);
		AppHost.idle();
		assertEquals(20000, AppHost.service.position());

		touch(lyric, MotionEvent.ACTION_DOWN, 100);
		touch(lyric, MotionEvent.ACTION_UP, 100);
		assertEquals(View.GONE, lyric.getVisibility());
		assertEquals(View.VISIBLE, current.getVisibility());
	}
}
