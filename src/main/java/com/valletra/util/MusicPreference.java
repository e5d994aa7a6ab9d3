/*
 * Opens the private shared preferences named com.valletra through the given Context and holds them
 * for later reads and writes.
 */
package com.valletra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, "com.valletra".
 */
public class MusicPreference {

	private SharedPreferences preferences;

	public MusicPreference(Context context) {
		preferences = context.getSharedPreferences("com.valletra", Context.MODE_PRIVATE);
	}
}
