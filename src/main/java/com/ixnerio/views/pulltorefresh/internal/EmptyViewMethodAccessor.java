package com.ixnerio.views.pulltorefresh.internal;

import android.view.View;

/**
 * 可以调用Empty View Methods的接口监听器
 */
public interface EmptyViewMethodAccessor {

	/**
	 * 帮助PullToRefreshListView.setEmptyView
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * 帮助将PullToRefreshBase.setEmptyView()委派给被拉取的实际对象
	 */
	public void setEmptyView(View emptyView);
}
