/*
 * Holds one downloadable file of a song as the server's song look-up lists it. The class has
 * getters only, so the values come from reading the answer. returnBitrate_elt compares
 * file_bitrate and skips entries with an empty file_link.
 */
package com.valletra.domain.serial;

/**
 * One file of a song at one bitrate.
 */
public class bitrate_elt {

	private String file_link;
	private int file_size;
	private String file_extension;
	private int file_bitrate;

	public String getFile_link() {
		return file_link;
	}

	public int getFile_size() {
		return file_size;
	}

	public String getFile_extension() {
		return file_extension;
	}

	public int getFile_bitrate() {
		return file_bitrate;
	}
}
