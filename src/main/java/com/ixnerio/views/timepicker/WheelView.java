/*
 * Draws a picker wheel of adapter items, turned into text with String.valueOf, with the current
 * item in the middle slot. Drags add to scrollOffset, which onDraw applies to every row. On
 * release the offset is rounded to whole rows, and the result becomes current and is reported to
 * the listener. In cyclic mode, indices wrap around the item count both when drawing and when
 * settling, and the drag has no bound; otherwise the drag stops at the first and last items.
 */
package com.ixnerio.views.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnerio.R;

/**
 * Vertical wheel of the items of a WheelAdapter, shown as text. The current item is drawn in the
 * middle; a drag moves the items and, when the finger lifts, the wheel settles on the nearest one
 * and reports its index to the OnItemSelectedListener.
 */
@SuppressWarnings("rawtypes")
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int itemHeight;
	// pixels the items are dragged by, positive downwards
	private float scrollOffset;
	private float lastY;
	private OnItemSelectedListener onItemSelectedListener;
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dividerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_center));
		outPaint.setTextAlign(Paint.Align.CENTER);
		outPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_out));
		dividerPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
		// The row height is 0 until this runs, and onDraw divides the view height by it.
		setTextSize(16);
	}

	/** Text size in dp; an item is twice as high. */
	public void setTextSize(float size) {
		// Converts dp to pixels with the screen density; for example, 16 at density 2 gives 32px
		// text and 64px rows.
		float textSize = size * getResources().getDisplayMetrics().density;
		centerPaint.setTextSize(textSize);
		outPaint.setTextSize(textSize);
		itemHeight = (int) (textSize * 2);
		// The wanted height depends on the row height, so layout has to run again.
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	/** The index of the item in the middle. */
	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// The index is taken as given: nothing clamps or wraps it, and the listener is not called.
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerTop = (getHeight() - itemHeight) / 2f;
		canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, dividerPaint);
		// With no items, only the dividers are drawn.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// shift counts the whole rows dragged, so the drawn range follows the offset. half covers
		// the visible rows plus two spare rows on each side.
		int shift = (int) (scrollOffset / itemHeight);
		int half = getHeight() / itemHeight / 2 + 2;
		float baseline = (itemHeight - centerPaint.ascent() - centerPaint.descent()) / 2f;
		for (int i = -half - shift; i <= half - shift; i++) {
			// Example: with 12 items, currentItem 0 and i = -2 give ((-2 % 12) + 12) % 12 = 10.
			// Java's % keeps the sign of the dividend, so the count is added before the second %.
			int index = cyclic ? ((currentItem + i) % count + count) % count : currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float top = centerTop + i * itemHeight + scrollOffset;
			// Only a row within half a row of the middle slot gets the centre colour.
			Paint paint = Math.abs(top - centerTop) < itemHeight / 2f ? centerPaint : outPaint;
			canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, top + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (!isEnabled() || count == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops scrolling parents from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			// A cyclic drag has no bound, since any index wraps.
			if (!cyclic) {
				// the first item may not pass below the middle, nor the last one above it
				scrollOffset = Math.max(-(count - 1 - currentItem) * itemHeight,
						Math.min(scrollOffset, currentItem * itemHeight));
			}
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: an offset of -130 with rows of 60 rounds to -2, so the target is two items
			// further on.
			int target = currentItem - Math.round(scrollOffset / itemHeight);
			// Example: with 12 items, a cyclic target of -1 becomes 11. A non-cyclic target stays
			// in range whenever currentItem was, because the drag offset was clamped.
			setCurrentItem(cyclic ? (target % count + count) % count : target);
			if (onItemSelectedListener != null) {
				// The listener hears every release, even one that lands on the same item.
				onItemSelectedListener.onItemSelected(currentItem);
			}
			break;
		}
		// While enabled and with items, every event is consumed, so the gesture stays with this
		// view.
		return true;
	}
}
