package com.valletra.domain.serial;

import android.text.TextUtils;

import java.util.List;

/**
 * Addresses of the music server's search and song look-up, and the choice of the file to play.
 */
public class MusicInterface_Util {

	/**
	 * The music server's host and port. It can be set with the system property
	 * valletra.music.server.
	 */
	public static String host = System.getProperty("valletra.music.server", "localhost:8090");

	/**
	 * key must already be URL-encoded; page counts from 1.
	 */
	public static String getQueryMusicUrl(String key, int page, int size) {
		return "http://" + host + "/search?query=" + key + "&page_no=" + page + "&page_size=" + size;
	}

	public static String getQueryMusicDownloadUrl(int songId, String bit, int n) {
		return "http://" + host + "/song?songid=" + songId + "&bit=" + bit + "&n=" + n;
	}

	/**
	 * The file with the highest bitrate that has a link, or null when none has.
	 */
	public static bitrate_elt returnBitrate_elt(List<bitrate_elt> list) {
		bitrate_elt best = null;
		for (bitrate_elt be : list) {
			if (!TextUtils.isEmpty(be.getFile_link())
					&& (best == null || be.getFile_bitrate() > best.getFile_bitrate())) {
				best = be;
			}
		}
		return best;
	}
}
