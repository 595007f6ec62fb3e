/*
 * Wraps a WebView for pull-to-refresh and compares its scroll position with the scaled content
 * height to tell when the page's top or bottom shows.
 */
package com.ixnerio.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可拉动刷新的WebView
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		WebView view = getRefreshableView();
		// The content height is scaled to screen pixels. For example, 2000 at scale 1.5 gives
		// 3000, and with a height of 800 the end is reached at scroll 2200.
		int contentBottom = (int) Math.floor(view.getContentHeight() * view.getScale());
		return view.getScrollY() >= contentBottom - view.getHeight();
	}
}
