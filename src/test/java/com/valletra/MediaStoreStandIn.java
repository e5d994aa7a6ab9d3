package com.valletra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valletra.ValleTra;

/**
 * Stand-in for the device's media store: its audio list holds the audio files of the app's Music
 * folder (mnt/sdcard/ValleTra/Music under the working folder). A file named "Singer - Title.mp3"
 * gives that singer and title, any other file its name as title and "<unknown>" as singer.
 */
public class MediaStoreStandIn extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File[] files = new File(ValleTra.Music).listFiles();
		List<File> songs = new ArrayList<File>();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().matches("(?i).+\\.(mp3|wav|ogg|m4a|flac)")) {
				songs.add(f);
			}
		}
		songs.sort((a, b) -> a.getName().compareTo(b.getName()));
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < songs.size(); i++) {
			File f = songs.get(i);
			String name = f.getName().substring(0, f.getName().lastIndexOf('.'));
			String[] singerTitle = name.contains(" - ") ? name.split(" - ", 2) : new String[] { "<unknown>", name };
			List<String> columns = Arrays.asList(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE);
			Object[] values = { i + 1, singerTitle[1], singerTitle[0], "<unknown>", f.getName(), f.getAbsolutePath(), f.length() };
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				row[c] = values[columns.indexOf(projection[c])];
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
