/*
 * Wraps a ScrollView for pull-to-refresh. Children declared in the layout are moved into it after
 * inflation, and its scroll position tells when either end shows.
 */
package com.ixnerio.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可拉动刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	/** The layout's child goes into the ScrollView, after the header, the ScrollView and the footer. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Indices 0 to 2 hold what the constructor added. Removing index 3 each time moves the
		// next inflated child into that place, until none are left.
		while (getChildCount() > 3) {
			View child = getChildAt(3);
			removeViewAt(3);
			getRefreshableView().addView(child);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView view = getRefreshableView();
		View child = view.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Example: a child of 1000 with no padding and a height of 400 is at its end from scroll
		// 600. With no child, the end counts as reached.
		return view.getScrollY() >= child.getHeight() + view.getPaddingTop()
				+ view.getPaddingBottom() - view.getHeight();
	}
}
