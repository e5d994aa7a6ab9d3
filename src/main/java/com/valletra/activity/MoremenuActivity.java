package com.valletra.activity;

/**
 * A tab page of the main window.
 */
public class MoremenuActivity extends BaseActivity {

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
