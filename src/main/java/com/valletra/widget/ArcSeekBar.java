package com.valletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The Pitch page's ratio bar. isOpen tells whether the pitch effect is switched on.
 */
public class ArcSeekBar extends SeekBar {

	public static boolean isOpen = false;

	public ArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
