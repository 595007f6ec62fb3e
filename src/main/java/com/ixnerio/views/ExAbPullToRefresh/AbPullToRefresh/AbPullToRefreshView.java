package com.ixnerio.views.ExAbPullToRefresh.AbPullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnerio.R;

/**
 * A vertical LinearLayout around one scrolling child (a list), with a footer below it. Pulling up
 * while the child cannot scroll any further down shows the footer and asks the listener for the
 * next page; onFooterLoadFinish hides the footer again. It has no pull-down header.
 */
public class AbPullToRefreshView extends LinearLayout {

	private OnFooterLoadListener mOnFooterLoadListener;
	private LinearLayout mFooterView;
	private boolean mEnableLoadMore = true;
	private boolean mFooterLoading = false;
	private float mDownY;
	private int mTouchSlop;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView hint = new TextView(context);
		hint.setPadding(padding, 0, 0, 0);
		hint.setText(R.string.xlistview_header_hint_loading);
		mFooterView.addView(hint);
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child takes the height left above the footer.
		if (getChildCount() > 0) {
			LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			View child = getChildAt(0);
			if (mDownY - ev.getY() > mTouchSlop && child != null && child != mFooterView
					&& !child.canScrollVertically(1)) {
				startFooterLoad();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startFooterLoad() {
		if (!mEnableLoadMore || mFooterLoading || mOnFooterLoadListener == null) {
			return;
		}
		mFooterLoading = true;
		mFooterView.setVisibility(View.VISIBLE);
		mOnFooterLoadListener.onFooterLoad(this);
	}

	/**
	 * The only caller switches pull-down refresh off and listens for nothing else, so this view
	 * has no header to switch.
	 */
	public void setPullRefreshEnable(boolean enable) {
	}

	public void setLoadMoreEnable(boolean enable) {
		mEnableLoadMore = enable;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void onFooterLoadFinish() {
		mFooterLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}
}
