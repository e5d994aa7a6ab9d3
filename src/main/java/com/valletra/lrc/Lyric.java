package com.valletra.lrc;

import com.valletra.domain.MyMusic;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valletra.ValleTra;

/**
 * The lyric of a song, read from ValleTra.Lyric + song name + ".lrc" (UTF-8, LRC format).
 */
public class Lyric {

	/**
	 * A time tag at the start of the remaining text: [mm:ss], [mm:ss.xx] or [mm:ss.xxx].
	 */
	private static final Pattern TIME_TAG = Pattern.compile("^\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

	/**
	 * The sentences sorted by start time. Empty, never null, when the file is missing or
	 * unreadable.
	 */
	public List<Sentence> list = new ArrayList<Sentence>();

	public Lyric(MyMusic music) {
		String path = ValleTra.Lyric + music.getSong_name() + ".lrc";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
		} catch (IOException e) {
			// Missing or unreadable: keep what was read so far.
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Collections.sort is stable, so lines with the same time keep their file order.
		Collections.sort(list, new Comparator<Sentence>() {
			@Override
			public int compare(Sentence a, Sentence b) {
				return a.getFromTime() < b.getFromTime() ? -1 : (a.getFromTime() == b.getFromTime() ? 0 : 1);
			}
		});
	}

	/**
	 * Adds one sentence per leading time tag of the line. Lines without a time tag (including
	 * [ti:], [ar:], [al:], [by:] and [offset:] tags) add nothing.
	 */
	private void parseLine(String line) {
		String rest = line.trim();
		if (rest.length() > 0 && rest.charAt(0) == '\uFEFF') {
			rest = rest.substring(1).trim();
		}
		List<Long> times = new ArrayList<Long>();
		Matcher m = TIME_TAG.matcher(rest);
		while (m.find()) {
			long time = Long.parseLong(m.group(1)) * 60000L + Long.parseLong(m.group(2)) * 1000L;
			String frac = m.group(3);
			if (frac != null) {
				// "5" is tenths, "50" hundredths, "500" milliseconds.
				int ms = Integer.parseInt(frac);
				time += frac.length() == 1 ? ms * 100 : (frac.length() == 2 ? ms * 10 : ms);
			}
			times.add(time);
			rest = rest.substring(m.end());
			m = TIME_TAG.matcher(rest);
		}
		String text = rest.trim();
		for (Long time : times) {
			list.add(new Sentence(text, time));
		}
	}
}
