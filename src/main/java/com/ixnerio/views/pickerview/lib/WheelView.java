/*
 * Draws a vertical picker with currentItem in its middle slot and turns drags into a new
 * selection. Touch moves add up in scrollOffset, and onDraw adds that offset to every row's
 * position so the texts follow the finger. On release the offset is rounded to whole rows and
 * passed to setCurrentItem. That method clamps the index, zeroes the offset and notifies the
 * changing listeners. Until an adapter is set, only the dividers are drawn and touches are not
 * taken.
 */
package com.ixnerio.views.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ixnerio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the texts of a WheelAdapter. The current item is drawn in the middle; a drag
 * moves the texts and, when the finger lifts, the wheel settles on the nearest one.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	private int itemHeight;
	// pixels the items are dragged by, positive downwards
	private float scrollOffset;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dividerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		// Each row is twice the 18sp text size, and onMeasure asks for VISIBLE_ITEMS such rows.
		itemHeight = (int) (textSize * 2);
		centerPaint.setTextSize(textSize);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
		// outPaint copies size, alignment and anti-aliasing from centerPaint, so only its colour
		// differs.
		outPaint.set(centerPaint);
		outPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
		dividerPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item (kept within the adapter's range); the changing listeners hear of a change. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int old = currentItem;
		// Clamp example: with 10 items, index 12 becomes 9 and -3 becomes 0.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		scrollOffset = 0;
		invalidate();
		// Listeners hear only of a real change, so clamping onto the same item stays silent.
		if (old != currentItem) {
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is five rows, and resolveSize lets an exact or smaller limit from the
		// parent win.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the top of the middle slot; for example, a height of 300 and rows of 60 give
		// 120.
		float centerTop = (getHeight() - itemHeight) / 2f;
		canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, dividerPaint);
		if (adapter == null) {
			return;
		}
		// shift counts the whole rows dragged, so the loop's range moves with the offset and new
		// rows keep entering at the edges. half covers the visible rows plus two spare rows on
		// each side.
		int shift = (int) (scrollOffset / itemHeight);
		int half = getHeight() / itemHeight / 2 + 2;
		// This puts the midpoint between ascent and descent at the middle of the row; ascent is
		// negative, so it adds to the height.
		float baseline = (itemHeight - centerPaint.ascent() - centerPaint.descent()) / 2f;
		for (int i = -half - shift; i <= half - shift; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float top = centerTop + i * itemHeight + scrollOffset;
			// Only a row within half a row of the middle slot gets the centre colour, so the
			// highlight passes on halfway through a row of drag.
			Paint paint = Math.abs(top - centerTop) < itemHeight / 2f ? centerPaint : outPaint;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, top + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// the first item may not pass below the middle, nor the last one above it
			scrollOffset += event.getY() - lastY;
			// Example: with currentItem 2 of 5 items and rows of 60, the offset stays between -120
			// and 120.
			scrollOffset = Math.max(-(adapter.getItemsCount() - 1 - currentItem) * itemHeight,
					Math.min(scrollOffset, currentItem * itemHeight));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Rounding picks the nearest row. An offset of 100 with rows of 60 gives round(1.67) =
			// 2, which is two items back, because a downward drag brings earlier items to the
			// middle.
			int target = currentItem - Math.round(scrollOffset / itemHeight);
			scrollOffset = 0;
			setCurrentItem(target);
			break;
		}
		// While enabled and with items, every event is consumed, so the whole gesture stays with
		// this view.
		return true;
	}
}
