package com.valletra.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.valletra.interfaces.IMediaPlaybackService;
import com.valletra.service.MusicService;

import valletra.MainActivity;
import valletra.ValleTra;

/**
 * The base of the main window and its tab pages. Each binds MusicService when created; once bound,
 * mediaPlaybackService is set and onInitEnd() is called.
 */
public abstract class BaseActivity extends FragmentActivity {

	public static IMediaPlaybackService mediaPlaybackService;

	/**
	 * The refresh broadcasts of the local, search, favourite and download lists, indexed by
	 * PLAYING_PAGE - PLAYINGLOCAL.
	 */
	public static final String[] REFRESH_ACTIONS = new String[] {
			"com.valletra.refresh.local_list",
			"com.valletra.refresh.search_list",
			"com.valletra.refresh.favorite_list",
			"com.valletra.refresh.download_list" };

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mediaPlaybackService = ((MusicService.MediaBinder) service).getMediaPlaybackService();
			onInitEnd();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	public void setMainHandler(MainActivity.MainHandler mainHandler) {
		ValleTra.getInstance().setMainhandler(mainHandler);
	}

	public MainActivity.MainHandler getMainHandler() {
		return ValleTra.getInstance().getMainhandler();
	}

	/**
	 * Called once the service is bound and mediaPlaybackService is set.
	 */
	protected abstract void onInitEnd();

	/**
	 * Called when this tab page is shown.
	 */
	public abstract void onVisible();

	/**
	 * Called when this tab page is left.
	 */
	public abstract void onInvisible();
}
