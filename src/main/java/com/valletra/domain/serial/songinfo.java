/*
 * Holds one song's details from the server's song look-up: the title, album, author, id, lyrics
 * link and five picture addresses. The class has only getters, so the fields are filled when the
 * answer is read, never through this class.
 */
package com.valletra.domain.serial;

/**
 * A song's details as the music server gives them. Picture addresses may be empty.
 */
public class songinfo {

	private String title;
	private String album_title;
	private String author;
	private int song_id;
	private String lrclink;
	private String pic_huge;
	private String pic_big;
	private String pic_premium;
	private String pic_radio;
	private String pic_small;

	public String getTitle() {
		return title;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public String getAuthor() {
		return author;
	}

	public int getSong_id() {
		return song_id;
	}

	public String getLrclink() {
		return lrclink;
	}

	public String getPic_huge() {
		return pic_huge;
	}

	public String getPic_big() {
		return pic_big;
	}

	public String getPic_premium() {
		return pic_premium;
	}

	public String getPic_radio() {
		return pic_radio;
	}

	public String getPic_small() {
		return pic_small;
	}
}
