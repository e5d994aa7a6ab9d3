package com.valletra.interfaces;

import com.valletra.domain.MyMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens ask of the playback service. MusicService implements it and hands itself out
 * through its binder.
 */
public interface IMediaPlaybackService {

	void enqueue(List<MyMusic> list, boolean isReplace, int playPage);

	int percent();

	int getQueuePosition();

	boolean isPlaying();

	boolean isPrepared();

	void stop();

	void pause();

	void play();

	void play(int index);

	void prev();

	void next();

	long duration();

	long position();

	void seek(long pos);

	ArrayList<MyMusic> getQueue();

	int getMediaPlayMode();

	void setMediaPlayMode(int playMode);

	int getAudioSessionId();

	MyMusic getPlayMediaFile();

	String getSong_name();

	String getSong_singer();

	ArrayList<MyMusic> getPlayList();
}
