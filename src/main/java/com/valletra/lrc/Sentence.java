package com.valletra.lrc;

/**
 * One lyric line: its text and the time, in milliseconds, at which it starts.
 */
public class Sentence {

	private final String content;
	private final long fromTime;

	public Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The start time in milliseconds from the beginning of the track.
	 */
	public long getFromTime() {
		return fromTime;
	}
}
