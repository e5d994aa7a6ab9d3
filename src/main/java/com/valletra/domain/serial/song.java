package com.valletra.domain.serial;

/**
 * One search hit of the music server.
 */
public class song {

	private int song_id;

	public int getSong_id() {
		return song_id;
	}
}
