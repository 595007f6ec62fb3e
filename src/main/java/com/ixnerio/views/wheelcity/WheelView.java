package com.ixnerio.views.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnerio.R;
import com.ixnerio.views.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel whose rows are the views of a WheelViewAdapter. The current item sits in the
 * middle; a drag moves the rows and, when the finger lifts, the wheel settles on the nearest row.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem;
	private int itemHeight;
	// pixels the rows are dragged by, positive downwards
	private float scrollOffset;
	private float lastY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	// row views handed back to the adapter for reuse, one per drawn slot
	private List<View> rowViews = new ArrayList<View>();
	private Paint dividerPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dividerPaint.setColor(getResources().getColor(R.color.pickerview_wheelview_textcolor_divider));
		dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/** Rows shown when the height is not fixed by the layout. */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemHeight = 0;
		rowViews.clear();
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects the item (kept within the adapter's range) and tells every changing listener. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int old = currentItem;
		currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollOffset = 0;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View row = getRow(0, null);
			row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = row.getMeasuredHeight();
		}
		return itemHeight;
	}

	private View getRow(int index, View convertView) {
		View row = viewAdapter.getItem(index, convertView, null);
		// rows have no parent, and a TextView laid out once needs layout params to take new text
		if (row.getLayoutParams() == null) {
			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return row;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = getItemHeight();
		if (h == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		float centerTop = (getHeight() - h) / 2f;
		int shift = (int) (scrollOffset / h);
		int half = getHeight() / h / 2 + 2;
		int slot = 0;
		for (int i = -half - shift; i <= half - shift; i++, slot++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				continue;
			}
			while (rowViews.size() <= slot) {
				rowViews.add(null);
			}
			View row = getRow(index, rowViews.get(slot));
			rowViews.set(slot, row);
			row.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			row.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, centerTop + i * h + scrollOffset);
			row.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, dividerPaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, dividerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = getItemHeight();
		if (!isEnabled() || h == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// the first row may not pass below the middle, nor the last one above it
			scrollOffset += event.getY() - lastY;
			scrollOffset = Math.max(-(viewAdapter.getItemsCount() - 1 - currentItem) * h,
					Math.min(scrollOffset, currentItem * h));
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = currentItem - Math.round(scrollOffset / h);
			scrollOffset = 0;
			if (target != currentItem) {
				setCurrentItem(target);
			} else {
				invalidate();
			}
			break;
		}
		return true;
	}
}
