package com.valletra.widget;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's visualizer. mVisualizer is the audio visualizer it draws from, null until one is
 * made; MusicService enables it again when a track completes.
 */
public class VisualizerView extends View {

	public static Visualizer mVisualizer;

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
