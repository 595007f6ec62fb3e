/*
 * Builds one text tab per ViewPager page and draws an indicator bar under the current page's tab.
 * setViewPager fills the tabs and hooks the pager: scroll callbacks store mCurrent and mOffset,
 * which onDraw reads to place the bar, and the selection callback recolours the titles. Tab clicks
 * go the other way, calling setCurrentItem on the pager. No bar is drawn until setViewPager has
 * added tabs.
 */
package com.ixnerio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width tabs for a ViewPager, titled by the adapter's getPageTitle, with a line
 * under the current tab that follows the paging. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFF4CAF50;
	private static final int NORMAL_COLOR = 0xFF666666;
	private static final int INDICATOR_HEIGHT_DP = 3;

	private final LinearLayout mTabs;
	private final Paint mIndicatorPaint = new Paint();
	private int mCurrent;
	private float mOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width, so the weight-1 tabs split it equally
		// instead of wrapping their text.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this flag is cleared, and the bar is painted there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mIndicatorPaint.setColor(SELECTED_COLOR);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(final ViewPager pager) {
		// mCurrent is the left page of the pair on screen and mOffset how far (0 to 1) the next
		// page has come in.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrent = position;
				mOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				updateTabColors(position);
			}
		});
		// Clearing first lets setViewPager be called again; the tabs show the adapter's count and
		// titles as of this call only.
		mTabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		mCurrent = pager.getCurrentItem();
		mOffset = 0;
		updateTabColors(mCurrent);
	}

	private void updateTabColors(int selected) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Returns before any tabs exist, when mCurrent is 0 and there are no children.
		if (mCurrent >= mTabs.getChildCount()) {
			return;
		}
		View tab = mTabs.getChildAt(mCurrent);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Between two pages the line slides toward the next tab.
		if (mOffset > 0 && mCurrent + 1 < mTabs.getChildCount()) {
			View next = mTabs.getChildAt(mCurrent + 1);
			// Example: tabs at 0-100 and 100-200 with mOffset 0.25 give a bar from 25 to 125.
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		// At density 2 the bar is 6 px tall, drawn along the bottom edge.
		float height = INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), mIndicatorPaint);
	}
}
