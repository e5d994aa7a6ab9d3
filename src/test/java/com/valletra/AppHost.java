package com.valletra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.valletra.activity.BaseActivity;
import com.valletra.domain.MyMusic;
import com.valletra.domain.serial.MusicInterface_Util;
import com.valletra.service.MusicService;

import musicserver.MusicServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import valletra.MainActivity;
import valletra.ValleTra;

/**
 * The host's part of the start, for the tests and AppRunner: the phone's media store and bound
 * service, a media player that plays any path, then the launcher activity.
 */
public class AppHost {

	public static final int SONG_MS = 200000;

	public static MusicService service;

	public static ActivityController<MainActivity> start() {
		// A new process starts with nothing playing.
		BaseActivity.mediaPlaybackService = null;
		MusicService.playIndex = -1;
		MusicService.mMediaPlayer = null;
		ValleTra.PLAYING_PAGE = -1;
		ValleTra.PLAYING_LOCAL_ID = -1;
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(path -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main;
	}

	/**
	 * Empties the app's Music folder, then writes an empty file of each name there for the media
	 * store stand-in to list.
	 */
	public static void songs(String... names) throws IOException {
		File folder = new File(ValleTra.Music);
		folder.mkdirs();
		for (File f : folder.listFiles()) {
			f.delete();
		}
		for (String name : names) {
			new File(folder, name).createNewFile();
		}
	}

	/**
	 * A song with the given name, singer and path.
	 */
	public static MyMusic song(int id, String name, String singer, String path) {
		MyMusic music = new MyMusic();
		music.setLocal_id(id);
		music.setSong_name(name);
		music.setArtist_name(singer);
		music.setSong_location(path);
		return music;
	}

	/**
	 * Lets the main looper run until condition holds, for up to ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Starts the music server's stand-in on a free port and points the app at it.
	 */
	public static MusicServer startServer() {
		MusicServer server = new MusicServer(0, new File(System.getProperty("basedir", ".."), "stubs/musicserver"));
		server.start();
		MusicInterface_Util.host = "localhost:" + server.getPort();
		return server;
	}

	/**
	 * The background colour of a list row, which marks the song playing.
	 */
	public static int color(View row) {
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	/**
	 * The number of live threads running code whose class name holds the given part.
	 */
	public static long threads(String part) {
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains(part)).count();
	}

		public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
