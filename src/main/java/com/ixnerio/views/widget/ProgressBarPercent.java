/*
 * Draws the bar as ProgressBar does, then writes the whole-number percentage centred over it with
 * one reused Paint and Rect. The constructors chain down to the three-argument one, which sets a
 * dark grey colour and a 12sp text size scaled by the user's font setting.
 */
package com.ixnerio.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal ProgressBar with its percentage written in the middle, for example "40%".
 */
public class ProgressBarPercent extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();

	public ProgressBarPercent(Context context) {
		this(context, null);
	}

	public ProgressBarPercent(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressBarPercent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division truncates: progress 37 of max 90 gives 3700 / 90 = 41. A max of 0 gives
		// 0% instead of dividing by zero.
		int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
		String text = percent + "%";
		mPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		// The baseline sits at the middle plus half the text's height, which centres the glyphs
		// vertically.
		canvas.drawText(text, (getWidth() - mTextBounds.width()) / 2f,
				(getHeight() + mTextBounds.height()) / 2f, mPaint);
	}
}
