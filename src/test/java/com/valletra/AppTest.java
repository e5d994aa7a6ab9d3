/*
 * Drives the whole app under Robolectric. Before each test, AppHost.start resets the static
 * playback state, binds MusicService and sets up MainActivity, and the test then reaches the bound
 * service through AppHost.service. Tests act through handler messages, clicks, key events,
 * broadcasts and direct service calls. They run the main looper with AppHost.idle or idleFor, so
 * posted work and the shadow media player's timed events happen before the asserts. The shadow
 * player reports every path as a track of AppHost.SONG_MS milliseconds, which the end-of-queue
 * check relies on.
 */
package com.valletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valletra.activity.EQActivity;
import com.valletra.activity.PlayActivity;
import com.valletra.crash.CrashHandler;
import com.valletra.domain.MyMusic;
import com.valletra.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import valletra.MainActivity;
import valletra.ValleTra;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ViewPager pager;
	private MusicService service;
	/**
	 * Two songs, A at a.mp3 and B at b.mp3, so index 0 is A and index 1 is B in every queue built
	 * from this list.
	 */
	private List<MyMusic> songs = Arrays.asList(AppHost.song(1, "A", "X", "a.mp3"), AppHost.song(2, "B", "Y", "b.mp3"));

	@Before
	public void start() {
		controller = AppHost.start();
		main = controller.get();
		pager = (ViewPager) main.findViewById(R.id.pager);
		service = AppHost.service;
	}

	/**
	 * Looked up by name on each call, so it follows whatever PlayActivity the manager holds at
	 * that moment.
	 */
	private PlayActivity player() {
		return (PlayActivity) MainActivity.manager.getActivity("PlayActivity");
	}

	/** Clicks a debounced button and lets its check run. */
	private void clickAndWait(int id) throws InterruptedException {
		player().findViewById(id).performClick();
		// Thread.sleep passes real time, which Robolectric's looper clock does not advance, so
		// both clocks move forward before the check.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void startsOnThePlayPageOfTenWithItsNotification() {
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// The pager holds ten pages and opens on the play page.
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals(ValleTra.PLAYACTIVITY, pager.getCurrentItem());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// Destroying the activity removes the one notification it posted.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void handlerMessagesTabsAndArrowsSwitchPagesAndTellThePageShown() {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		// Handler message n selects page n; 9 is the last page, so the right arrow is hidden
		// there.
		main.getMainHandler().sendEmptyMessage(9);
		AppHost.idle();
		assertEquals(9, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.toright).getVisibility());
		tabs.getChildAt(ValleTra.PITCHACTIVITY).performClick();
		AppHost.idle();
		assertEquals(ValleTra.PITCHACTIVITY, pager.getCurrentItem());
		// Tab images are checked by index: once the Pitch tab is chosen, tab 6 carries pitch2 and
		// tab 5 carries player.
		assertEquals(R.drawable.pitch2, shadowOf(((ImageView) tabs.getChildAt(6)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.player, shadowOf(((ImageView) tabs.getChildAt(5)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.toleft).performClick();
		AppHost.idle();
		assertEquals(ValleTra.PLAYACTIVITY, pager.getCurrentItem());
		// The Play page shows the EQ label when it is shown again with EQ on.
		EQActivity.eqIsOn = true;
		// Leaving the play page and coming back makes it shown again, and it then reads eqIsOn.
		main.getMainHandler().sendEmptyMessage(ValleTra.PLAYACTIVITY + 1);
		main.getMainHandler().sendEmptyMessage(ValleTra.PLAYACTIVITY);
		AppHost.idle();
		assertEquals(View.VISIBLE, player().findViewById(R.id.eq).getVisibility());
		// Message 1000 is outside the page range and hides the left arrow.
		main.getMainHandler().sendEmptyMessage(1000);
		AppHost.idle();
		assertEquals(View.GONE, main.findViewById(R.id.toleft).getVisibility());
	}

	@Test
	public void backKeyMovesToBackAndSettingsAreSavedByPauseAndMenu() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		SharedPreferences preferences = main.getSharedPreferences("com.valletra", Context.MODE_PRIVATE);
		// Cleared first, so every key found after pause must have been written by pause.
		preferences.edit().clear().commit();
		controller.pause();
		assertEquals("45.0", preferences.getString("pitch", null));
		for (String key : new String[] { "soundSeekBar", "tempo", "wave", "modeType", "modeIsOn", "eqIsOn", EQActivity.eq[4] }) {
			assertTrue(key, preferences.contains(key));
		}
		// Cleared again, so finding eq[0] proves that building the options menu wrote it.
		preferences.edit().clear().commit();
		main.invalidateOptionsMenu();
		AppHost.idle();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertTrue(preferences.contains(EQActivity.eq[0]));
		// The Menu.FIRST item is quit: it finishes the activity and kills the process.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertEquals(main.getString(R.string.quit), menu.findItem(Menu.FIRST).getTitle());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void headsetUnplugPausesPlayback() {
		service.enqueue(songs, true, ValleTra.PLAYINGLOCAL);
		service.play(0);
		AppHost.idle();
		assertTrue(service.isPlaying());
		// A headset plug broadcast with state 0 means unplugged.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		AppHost.idle();
		assertFalse(service.isPlaying());
	}

	@Test
	public void playerButtonsPlayPauseSkipAndCycleTheMode() throws InterruptedException {
		service.enqueue(songs, true, ValleTra.PLAYINGLOCAL);
		// With nothing playing, the first click starts queue index 0, song A, and selects the
		// button.
		player().findViewById(R.id.btnPlay).performClick();
		AppHost.idle();
		assertTrue(service.isPlaying());
		assertEquals("A", ((TextView) player().findViewById(R.id.textView2)).getText().toString());
		assertTrue(player().findViewById(R.id.btnPlay).isSelected());
		player().findViewById(R.id.btnPlay).performClick();
		AppHost.idle();
		assertFalse(service.isPlaying());
		// From index 0 of a two-song queue, previous wraps to index 1 and next wraps back to 0.
		clickAndWait(R.id.btnPre);
		assertEquals(1, service.getQueuePosition());
		clickAndWait(R.id.btnNext);
		assertEquals(0, service.getQueuePosition());
		SharedPreferences preferences = main.getSharedPreferences("com.valletra", Context.MODE_PRIVATE);
		assertEquals("A", preferences.getString("lastSongName", null));
		// Three clicks of the replay button must step through these modes in this order, saving
		// each as Play_mode.
		int[] cycle = { MusicService.MODE_LOOP_ONE, MusicService.MODE_RANDOM, MusicService.MODE_LOOP_ALL };
		for (int mode : cycle) {
			player().findViewById(R.id.btnReplay).performClick();
			assertEquals(mode, service.getMediaPlayMode());
			assertEquals(mode, preferences.getInt("Play_mode", -1));
		}
		assertEquals(main.getString(R.string.mode_loop_all), ShadowToast.getTextOfLatestToast());
		// Counts threads whose stack mentions UIUpdateThread; after PlayActivity is destroyed, at
		// least one of them must end within waitFor's ten seconds.
		long lyricThreads = AppHost.threads("UIUpdateThread");
		MainActivity.manager.destroyActivity("PlayActivity", true);
		AppHost.waitFor(() -> AppHost.threads("UIUpdateThread") < lyricThreads);
	}

	@Test
	public void pauseAndPlayWhilePreparingOrPlayAfterStopStartTheSong() {
		service.enqueue(songs, true, ValleTra.PLAYINGLOCAL);
		service.play(0);
		MediaPlayer player = MusicService.mMediaPlayer;
		// EMULATE makes the shadow player react to calls in a wrong state as a device player
		// would, so a pause and play issued while preparing must still end in playing.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		service.pause();
		service.play();
		AppHost.idle();
		assertTrue(player.isPlaying());
		service.stop();
		service.play();
		AppHost.idle();
		assertTrue(player.isPlaying());
	}

	@Test
	public void serviceQueuesPerPageTogglesTheSameSongAndFollowsBroadcasts() {
		// Enqueueing with replace records the page as the playing page.
		service.enqueue(songs, true, ValleTra.PLAYINGSEARCH);
		assertEquals(ValleTra.PLAYINGSEARCH, ValleTra.PLAYING_PAGE);
		// Without replace the songs are appended, so 2 + 2 gives 4.
		service.enqueue(songs, false, ValleTra.PLAYINGDOWNLOAD);
		assertEquals(4, service.getPlayList().size());
		// Song A, already in the list, enqueued again from another page leaves the list at four.
		service.enqueue(songs.subList(0, 1), false, ValleTra.PLAYINGFAVORITE);
		assertEquals(4, service.getPlayList().size());
		service.play(1);
		AppHost.idle();
		assertTrue(service.isPlaying());
		// Playing the index that is already current toggles pause and play.
		service.play(1);
		assertFalse(service.isPlaying());
		service.play(1);
		assertTrue(service.isPlaying());
		main.sendBroadcast(new Intent(MusicService.PLAY_BACK_PAUSE));
		// The pause broadcast is sent first, then next moves from 1 to 2, and prev returns to 1.
		main.sendBroadcast(new Intent(MusicService.PLAY_BACK_NEXT));
		AppHost.idle();
		assertEquals(2, service.getQueuePosition());
		main.sendBroadcast(new Intent(MusicService.PLAY_BACK_PREV));
		AppHost.idle();
		assertEquals(1, service.getQueuePosition());
	}

	@Test
	public void serviceRandomStaysInTheQueueAndLoopAllStopsAfterTheLast() {
		service.enqueue(songs, true, ValleTra.PLAYINGLOCAL);
		service.setMediaPlayMode(MusicService.MODE_RANDOM);
		service.play(0);
		for (int i = 0; i < 5; i++) {
			service.next();
			assertTrue(service.getQueuePosition() >= 0 && service.getQueuePosition() < songs.size());
		}
		service.setMediaPlayMode(MusicService.MODE_LOOP_ALL);
		// Makes the other song current so that play(1) starts index 1 instead of toggling it; for
		// example, from position 1 this plays 0 first.
		service.play(1 - service.getQueuePosition());
		service.play(1);
		AppHost.idle();
		assertEquals(1, service.getQueuePosition());
		// Runs past the end of the 200000 ms track: in loop-all the last song ends without moving
		// on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.SONG_MS + 1000));
		assertEquals(1, service.getQueuePosition());
		assertFalse(service.isPlaying());
	}

	@Test
	public void serviceSkipsASongThatFailsAfterTwoSeconds() {
		// Preparing a.mp3 now throws, so song A fails at once.
		ShadowMediaPlayer.addException(DataSource.toDataSource("a.mp3"), new IOException("broken"));
		service.enqueue(songs, true, ValleTra.PLAYINGLOCAL);
		service.play(0);
		AppHost.idle();
		assertEquals(main.getString(R.string.failtoplay), ShadowToast.getTextOfLatestToast());
		assertEquals(0, service.getQueuePosition());
		// Two seconds after the failure the service moves on to index 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, service.getQueuePosition());
		// A destroyed service releases its player and skips no more.
		service.play(0);
		MediaPlayer player = MusicService.mMediaPlayer;
		// After onDestroy the pending skip no longer fires, and the old player has been released
		// to END.
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, service.getQueuePosition());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
