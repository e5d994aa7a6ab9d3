package com.valletra.activity;

import android.os.Handler;

/**
 * The download tab page of the main window.
 */
public class DownloadActivity extends BaseActivity {

	@Override
	protected void onInitEnd() {
	}

	@Override
	public void onVisible() {
	}

	@Override
	public void onInvisible() {
	}

	/**
	 * The download page's handler, which ValleTra keeps.
	 */
	public class MyHandler extends Handler {
	}
}
