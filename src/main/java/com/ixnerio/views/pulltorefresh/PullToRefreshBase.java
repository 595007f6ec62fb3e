package com.ixnerio.views.pulltorefresh;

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
 * 拉动刷新的基类: a vertical LinearLayout holding a header, the refreshable view and a footer.
 * A vertical drag past a threshold while the content is at its start (top) or end (bottom)
 * fires {@link OnRefreshListener2#onPullDownToRefresh} or {@link OnRefreshListener2#onPullUpToRefresh},
 * as the {@link Mode} allows; the header or footer then shows the refreshing state until
 * {@link #onRefreshComplete()}.
 *
 * The attributes of the XML element are also handed to the refreshable view (so that, for
 * example, android:numColumns or android:divider reach it), except its id and visibility.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动方向 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
	}

	/** 刷新监听: 下拉 (从开始处) 与上拉 (从结尾处) */
	public static interface OnRefreshListener2<V extends View> {

		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pull distance (after friction) that refreshes on release, in dp. */
	private static final int THRESHOLD_DP = 50;
	/** The indicator follows the finger at this fraction of the drag. */
	private static final float FRICTION = 2f;

	private final T mRefreshableView;
	private final LinearLayout mHeader;
	private final LinearLayout mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	private boolean mPullFromStart = true;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mHeader = createIndicator(context);
		mFooter = createIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Builds the view that is pulled; called from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the content shows its start, so that a drag down may pull. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the content shows its end, so that a drag up may pull. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Shows the refreshing state in the header and, unless a refresh is already running, calls
	 * onPullDownToRefresh as a pull from the start would (whatever the mode). Callers call this
	 * inside their own refresh callbacks too: there a refresh is running and nothing happens.
	 *
	 * @param doScroll accepted for the callers' form; the header shows either way
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing(true);
		}
	}

	/** Ends the refreshing state and hides the header and footer. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		hideIndicators();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isPullEnabled()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfReady(ev.getY() - mDownY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullEnabled()) {
			return false;
		}
		float distance = Math.abs(ev.getY() - mDownY) / FRICTION;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing below took the touch: keep the gesture so that it can still pull.
			mDownY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfReady(ev.getY() - mDownY);
			if (mBeingDragged) {
				showIndicator(mPullFromStart ? mHeader : mFooter, (int) distance,
						distance >= mThreshold ? R.string.ptr_release_label
								: (mPullFromStart ? R.string.ptr_pull_down_label : R.string.ptr_pull_up_label),
						false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (distance >= mThreshold) {
					startRefreshing(mPullFromStart);
				} else {
					hideIndicators();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				hideIndicators();
			}
			return true;
		}
		return false;
	}

	private boolean isPullEnabled() {
		return !mRefreshing && (canPullStart() || canPullEnd());
	}

	private boolean canPullStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean canPullEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	private void startDragIfReady(float dy) {
		if (mBeingDragged || Math.abs(dy) <= mTouchSlop) {
			return;
		}
		if (dy > 0 && canPullStart() && isReadyForPullStart()) {
			mBeingDragged = true;
			mPullFromStart = true;
		} else if (dy < 0 && canPullEnd() && isReadyForPullEnd()) {
			mBeingDragged = true;
			mPullFromStart = false;
		}
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		mPullFromStart = fromStart;
		hideIndicators();
		showIndicator(fromStart ? mHeader : mFooter, LayoutParams.WRAP_CONTENT,
				R.string.ptr_refreshing_label, true);
		if (mOnRefreshListener != null) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private static LinearLayout createIndicator(Context context) {
		LinearLayout indicator = new LinearLayout(context);
		indicator.setOrientation(HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		indicator.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		indicator.addView(new TextView(context));
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	private static void showIndicator(LinearLayout indicator, int height, int labelRes, boolean spinning) {
		indicator.getChildAt(0).setVisibility(spinning ? View.VISIBLE : View.GONE);
		((TextView) indicator.getChildAt(1)).setText(labelRes);
		indicator.getLayoutParams().height = height;
		indicator.setVisibility(View.VISIBLE);
		indicator.requestLayout();
	}

	private void hideIndicators() {
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}
}
