package com.ixnerio.views.flowview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnerio.R;

/**
 * A two-column list with pull-down refresh and a "load more" footer.
 * The caller's adapter fills the cells left to right, two to a row, so item i sits in row i / 2.
 * A tapped cell is reported as position (header views + i) with the adapter's id for item i; the
 * built-in refresh header is position 0, so the first item is position 1 when no other header is
 * added.
 * Pulling down at the top past the header height and letting go refreshes. Pulling up while the
 * footer is on screen, or tapping the footer, loads more.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	private static final int COLUMNS = 2;
	private static final int HEADER_HEIGHT_DP = 60;
	/** View type recorded for the filler cell of an odd last row. */
	private static final int EMPTY_CELL = Integer.MIN_VALUE;

	private IXListViewListener mListener;
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	/** True while the current gesture is pulling the header down. */
	private boolean mPulling = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = newHintRow(context);
		mHeaderProgress = (ProgressBar) mHeaderContent.getChildAt(0);
		mHeaderHint = (TextView) mHeaderContent.getChildAt(1);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterContent = newHintRow(context);
		mFooterProgress = (ProgressBar) mFooterContent.getChildAt(0);
		mFooterHint = (TextView) mFooterContent.getChildAt(1);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		addFooterView(footer, null, false);
		updateHeaderHint();
	}

	/** A centred row holding a small spinner (hidden) and a hint text. */
	private LinearLayout newHintRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		row.addView(progress);
		TextView hint = new TextView(context);
		hint.setPadding(mHeaderHeight / 6, 0, 0, 0);
		row.addView(hint);
		return row;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new ColumnAdapter(adapter));
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the header in its refreshing state, as a pull-down would. It does not call
	 * onRefresh: every caller starts its own load next to this call.
	 */
	public void setHeardViewVisiblity() {
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		updateHeaderHint();
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		updateHeaderHint();
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				mPulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				updateHeaderHint();
				setSelection(0);
				return true;
			}
			if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The list saw none of a pull's moves and would take the release for a tap, so it
			// gets a copy that cancels the gesture.
			if (mPulling) {
				mPulling = false;
				ev = MotionEvent.obtain(ev);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && getHeaderHeight() >= mHeaderHeight) {
					setHeardViewVisiblity();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing || mListener == null) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		mListener.onLoadMore();
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHint() {
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.GONE);
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (getHeaderHeight() >= mHeaderHeight) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Lays the caller's items out two to a row. Each row is a horizontal LinearLayout whose cells
	 * are the caller's own views, recycled per cell when the view type matches. The caller's
	 * adapter notifies the list directly, because observers are registered with it.
	 */
	private class ColumnAdapter extends BaseAdapter {

		private final ListAdapter mItems;

		ColumnAdapter(ListAdapter items) {
			mItems = items;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mItems.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mItems.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return (mItems.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return mItems.getItem(row * COLUMNS);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout line = (LinearLayout) convertView;
			if (line == null) {
				line = new LinearLayout(getContext());
				line.setBaselineAligned(false);
				line.setTag(new int[COLUMNS]);
			}
			int[] types = (int[]) line.getTag();
			for (int column = 0; column < COLUMNS; column++) {
				final int index = row * COLUMNS + column;
				View old = column < line.getChildCount() ? line.getChildAt(column) : null;
				View cell;
				if (index < mItems.getCount()) {
					int type = mItems.getItemViewType(index);
					boolean reuse = old != null && type >= 0 && types[column] == type;
					cell = mItems.getView(index, reuse ? old : null, line);
					types[column] = type;
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dispatchItemClick(v, getHeaderViewsCount() + index, mItems.getItemId(index));
						}
					});
				} else {
					cell = old != null && types[column] == EMPTY_CELL ? old : new View(getContext());
					types[column] = EMPTY_CELL;
				}
				if (cell != old) {
					if (old != null) {
						line.removeViewAt(column);
					}
					line.addView(cell, column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
			}
			return line;
		}
	}
}
