package com.valletra.util;

import com.valletra.service.MusicService;

public class StringUtil {

	/**
	 * The time as mm:ss, or h:mm:ss from one hour up.
	 */
	public static String makeTimeString(long duration) {
		return MusicService.makeTimeString(duration);
	}
}
