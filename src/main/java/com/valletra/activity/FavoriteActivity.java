package com.valletra.activity;

/**
 * A tab page of the main window.
 */
public class FavoriteActivity extends BaseActivity {

	@Override
	protected void onInitEnd() {
	}

	@Override
	public void onVisible() {
	}

	@Override
	public void onInvisible() {
	}
}
