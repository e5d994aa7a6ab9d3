/*
 * Sends debug text to the Android log under one fixed tag.
 */
package MusicUtils;

import android.util.Log;

/**
 * Debug output.
 */
public class MusicUtils {

	private static final String TAG = "ValleTra";

	public static void println(String msg) {
		Log.d(TAG, msg);
	}
}
