/*
 * Holds one song's fields, filled by the media store reader for local songs. The adapters, the
 * playback queue and the playing marker read them. Some fields have only a setter and are never
 * read through this class.
 */
package com.valletra.domain;

/**
 * One song, local or online, as the lists and the playback queue hold it.
 */
public class MyMusic {

	private String song_name;
	private String artist_name;
	private String album_name;
	private String display_name;
	private String song_location;
	private String album_logo;
	private String lrc_path;
	private String type;
	/**
	 * The id is -1 until set. Local songs take their media store _ID, which songRow compares with
	 * ValleTra.PLAYING_LOCAL_ID.
	 */
	private int local_id = -1;
	private int song_id;
	private int size;
	private int bitrate;
	/**
	 * The value is an int, not a boolean.
	 */
	private int isFavorite;
	/**
	 * Songs read from the media store get ValleTra.LOCAL.
	 */
	private int islocal;

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public String getArtist_name() {
		return artist_name;
	}

	public void setArtist_name(String artist_name) {
		this.artist_name = artist_name;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public String getSong_location() {
		return song_location;
	}

	public void setSong_location(String song_location) {
		this.song_location = song_location;
	}

	public void setAlbum_logo(String album_logo) {
		this.album_logo = album_logo;
	}

	public String getLrc_path() {
		return lrc_path;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Used both to mark the playing row and to record the playing song in playSong.
	 */
	public int getLocal_id() {
		return local_id;
	}

	public void setLocal_id(int local_id) {
		this.local_id = local_id;
	}

	public int getSong_id() {
		return song_id;
	}

	public void setSong_id(int song_id) {
		this.song_id = song_id;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setIslocal(int islocal) {
		this.islocal = islocal;
	}
}
