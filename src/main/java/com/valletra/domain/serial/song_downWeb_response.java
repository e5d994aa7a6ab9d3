package com.valletra.domain.serial;

import java.util.List;

/**
 * The music server's answer to a song look-up: the song's info and its files by bitrate.
 */
public class song_downWeb_response {

	private List<bitrate_elt> bitrate;
	private songinfo songinfo;

	public List<bitrate_elt> getBitrate() {
		return bitrate;
	}

	public songinfo getSonginfo() {
		return songinfo;
	}
}
