package com.valletra.lrc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.valletra.activity.PlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the lyric one sentence per line with the current sentence highlighted in the middle.
 * Dragging scrolls the lines; on release the sentence at the centre is handed to the
 * OnSeekLyricViewListener. A tap without a drag is a normal click.
 */
public class LyricView extends View {

	/** newPosition is the index of s in the sentence list. */
	public interface OnSeekLyricViewListener {
		void onLrcSeeked(int newPosition, Sentence s);
	}

	private volatile List<Sentence> sentences = new ArrayList<Sentence>();
	private volatile int index = -1;
	private volatile boolean dragging = false;
	private Lyric mLyric;
	private OnSeekLyricViewListener listener;
	private final Paint normalPaint;
	private final Paint currentPaint;
	private final float lineHeight;
	private final int touchSlop;
	private float downY, lastY, offset;

	public LyricView(Context context) {
		this(context, null);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		normalPaint = paint(textSize, 0x99FFFFFF);
		currentPaint = paint(textSize, 0xFF33B5E5);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		lineHeight = textSize * 1.8f;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private static Paint paint(float textSize, int color) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(textSize);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(color);
		return p;
	}

	public void setOnSeekLyricViewListener(OnSeekLyricViewListener l) {
		listener = l;
	}

	public void setmLyric(Lyric lyric) {
		mLyric = lyric;
		index = -1;
		postInvalidate();
	}

	/** Sets the sentences to draw (null means none); resets the current index and the scroll. */
	public void setSentencelist(List<Sentence> list) {
		sentences = list == null ? new ArrayList<Sentence>() : list;
		index = -1;
		offset = 0;
		postInvalidate();
	}

	/** True while the user drags the lyric. */
	public boolean isDragLyric() {
		return dragging;
	}

	/**
	 * Makes the last sentence starting at or before position (ms) current; -1 before the first.
	 * May be called from a background thread; the caller redraws the view.
	 */
	public int updateIndex(long position) {
		List<Sentence> list = sentences;
		int i = -1;
		while (i + 1 < list.size() && list.get(i + 1).getFromTime() <= position) {
			i++;
		}
		setIndex(i, list);
		return i;
	}

	/**
	 * Sets the current index and, when it changes, broadcasts the current sentence's text
	 * ("" before the first sentence) as the "lrccurr" extra of PlayActivity.intent.
	 */
	private void setIndex(int i, List<Sentence> list) {
		if (i == index) return;
		index = i;
		if (PlayActivity.intent != null) {
			String text = i >= 0 && i < list.size() ? list.get(i).getContent() : "";
			getContext().sendBroadcast(new Intent(PlayActivity.intent).putExtra("lrccurr", text));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<Sentence> list = sentences;
		if (list.isEmpty()) return;
		int current = index;
		int centre = Math.max(current, 0);
		float cx = getWidth() / 2f;
		// The baseline that puts a line's text vertically centred on the view's middle.
		float cy = getHeight() / 2f + offset - (normalPaint.ascent() + normalPaint.descent()) / 2f;
		for (int i = 0; i < list.size(); i++) {
			float y = cy + (i - centre) * lineHeight;
			if (y < -lineHeight || y > getHeight() + lineHeight) {
				continue;
			}
			canvas.drawText(list.get(i).getContent(), cx, y, i == current ? currentPaint : normalPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Sentence> list = sentences;
		int centre = Math.max(index, 0);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			lastY = downY;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = event.getY();
				if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				offset += event.getY() - lastY;
				lastY = event.getY();
				// Keep the first and the last sentence within reach of the centre.
				offset = Math.max((centre - list.size() + 1) * lineHeight, Math.min(centre * lineHeight, offset));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				if (!list.isEmpty()) {
					int target = centre - Math.round(offset / lineHeight);
					target = Math.max(0, Math.min(list.size() - 1, target));
					if (listener != null) listener.onLrcSeeked(target, list.get(target));
					setIndex(target, list);
				}
				dragging = false;
				offset = 0;
				invalidate();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
