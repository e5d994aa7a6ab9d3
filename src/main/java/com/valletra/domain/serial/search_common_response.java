package com.valletra.domain.serial;

import java.util.List;

/**
 * The music server's answer to a search, read by Gson.
 */
public class search_common_response {

	private List<song> song_list;

	public List<song> getSong_list() {
		return song_list;
	}
}
