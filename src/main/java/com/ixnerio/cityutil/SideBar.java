/*
 * Draws the A–Z and "#" index in equal-height cells and maps a touch's y to a cell. While a finger
 * is down, each change of letter highlights it, calls the listener and shows the letter in the
 * optional overlay TextView. Lifting or cancelling clears the highlight and hides the overlay.
 */
package com.ixnerio.cityutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnerio.R;

/**
 * The letter index beside the city list: A to Z and "#" from top to bottom. Touching or sliding
 * over a letter reports it to the listener and shows it in the overlay TextView until the finger
 * lifts.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	/**
	 * Index of the highlighted cell; -1 means none is highlighted.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal share of the height, e.g. 540 px gives 20 px per
		// cell.
		float cell = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
		for (int i = 0; i < LETTERS.length; i++) {
			// The touched letter is drawn green and all others gray.
			mPaint.setColor(i == mChoose ? 0xFF4CAF50 : Color.GRAY);
			// Centres each letter horizontally by its measured width.
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// ascent is negative, so this baseline puts the middle of the glyph on the middle of
			// the cell.
			float y = cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a cell, e.g. y 250 of 540 gives 250 / 540 * 27 = 12.5, then 12, which is "M".
		// The cast truncates toward zero, so a y just above the top, such as -5, still gives 0,
		// which is "A".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			invalidate();
			break;
		default:
			// Reports only when the letter changes, so the listener hears each letter once per
			// slide. Indexes below or past the last cell are ignored.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps the later MOVE and UP events of the gesture coming
		// to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
