package com.ixnerio.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拉动刷新的ListView.
 * The list holds one empty, unselectable header row, so item positions start at 1: callers map
 * a position to their data with position - 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}
}
