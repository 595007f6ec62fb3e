/*
 * Shows growth-diary entries for a month as a pull-to-refresh list, paged 20 rows at a time.
 * onCreate reads the year and month from the intent, loads the first page with initData, and
 * registers an observer that reloads that page on any notification. Pulling up continues from the
 * end of the list through initData, and pulling down asks a separate endpoint for earlier rows
 * through getDataUp. Every reply goes through handleGetGrownthSetBack, which merges the rows into
 * the shared list and uses pluseMode and minusMode to turn each pull direction on or off depending
 * on whether more rows exist.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.adapter.GrownthSetAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.observer.MyObservable;
import com.ixnerio.observer.MyObserver;
import com.ixnerio.pojo.GrownthSetInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 成长日记月份分组
 * 
 */
public class GrownthSetActivity extends BaseActivity {
	private ArrayList<GrownthSetInfo> mGrownthSetInfoList = new ArrayList<GrownthSetInfo>();// 动态列表数据
	private PullToRefreshListView mPullToRefreshListView;// 刷新控件
	private ListView mListView;
	private GrownthSetAdapter mGrownAdapter;
	private RelativeLayout mRlTop;
	private int mYear = 2016;
	private int mMonth = 1;
	/**
	 * Offset sent by initData; it is reset to 0 for a full reload and copied from
	 * mCurrentStartIndex before a pull-up.
	 */
	private int mRequestStartIndex = 0;// 请求要显示数据的起始位置
	/**
	 * Replaced by the list size after each successful load; until then it holds its initial 1.
	 */
	private int mCurrentStartIndex = 1;// 刷新时标记要显示数据的起始位置

	/**
	 * 要加载第1页信息
	 */
	private static final int GET_TYPE_DEFAULT = 0;
	/**
	 * 下拉刷新，向前加载
	 */
	private static final int GET_TYPE_UP = 1;
	/**
	 * 上拉刷新，向后加载
	 */
	private static final int GET_TYPE_DOWN = 2;
	private ImageView mIvAdd;

	/**
	 * Registered in onCreate and removed in onDestroy. Any notification resets the offset and
	 * reloads the first page, which replaces the whole list.
	 */
	private MyObserver mObserver = new MyObserver("GrownthSetActivity") {

		@Override
		public void update(Observable observable, Object data) {
			/* 更新界面数据 */
			mRequestStartIndex = 0;
			initData(GET_TYPE_DEFAULT);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grownth_set);
		getIntentData();
		initView();
		initListener();
		LoadingDialog.showLoadingDialog(this, true);
		initData(GET_TYPE_DEFAULT);
		MyObservable.getInstance().addObserver(mObserver);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// A missing extra gives 0, which replaces the field defaults; initData then leaves that
		// key out of the request.
		mMonth = intent.getIntExtra("month", 0);
		mYear = intent.getIntExtra("year", 0);
	}

	// handle 获取数据回调
	private void handleGetGrownthSetBack(int iBackCode, String strMsg,
			JSONObject paramData, int paramType) {
		// The loading dialog and the refresh animation are closed on success and on failure alike.
		// paramData is null on failure but is only read when iBackCode is 0.
		LoadingDialog.closeLoadingDialog();
		/* 取消访问网络的动画 */
		mPullToRefreshListView.onRefreshComplete();
		if (iBackCode != 0) {
			BaseToast.makeText(this, strMsg, BaseToast.LENGTH_SHORT).show();
		} else {
			try {

				List<GrownthSetInfo> tempListData = JSONObject.parseArray(
						paramData.getString("list"), GrownthSetInfo.class);
				if (tempListData != null) {
					final int size = tempListData.size();
					for (GrownthSetInfo tempInfo : tempListData) {
						tempInfo.setDate();
					}
					PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
					if (paramType == GET_TYPE_UP) {
						// Each request asks for 21 rows, so getting more than 20 means further
						// rows exist: this direction stays enabled and the extra row is dropped.
						// For example, 21 rows keep 20 and add PULL_FROM_START, while 12 rows
						// remove it.
						if (size > 20) {
							mode = pluseMode(PullToRefreshBase.Mode.PULL_FROM_START);
							tempListData.remove((size - 1));// 去掉多余的一个记录
						} else {
							mode = minusMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mGrownthSetInfoList.addAll(0, tempListData);
						mGrownAdapter.notifyDataSetChanged();

						// Rows were inserted above the visible ones, so the list is moved down by
						// the returned count. The move is posted with a 30 ms delay instead of
						// running at once after the adapter change.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								scrollToAppointPos(size);
							}
						}, 30);
					} else if (paramType == GET_TYPE_DOWN) {
						mListView.setStackFromBottom(false);

						if (size > 20) {
							mode = pluseMode(PullToRefreshBase.Mode.PULL_FROM_END);

							tempListData.remove((size - 1));// 去掉多余的一个记录
						} else {
							mode = minusMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}

						mGrownthSetInfoList.addAll(tempListData);
					} else if (paramType == GET_TYPE_DEFAULT) {
						mListView.setStackFromBottom(false);

						// A default load replaces the list instead of appending to it.
						mGrownthSetInfoList.clear();
						int currentYear = CommonTools.getCurrentYear();
						int currentMonth = CommonTools.getCurrentMounth();
						// Pulling down is offered only when a year or month was given and it
						// differs from the current month; both zero, or the current month, leave
						// it disabled.
						if ((mYear != currentYear || mMonth != currentMonth)
								&& (mYear != 0 || mMonth != 0)) {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView
									.setMode(PullToRefreshBase.Mode.DISABLED);
						}

						// The setMode above must come before pluseMode or minusMode, which read
						// the current mode. For a month other than the current one, 21 rows turn
						// PULL_FROM_START plus PULL_FROM_END into BOTH, while 12 rows keep
						// PULL_FROM_START.
						if (size > 20) {
							mode = pluseMode(PullToRefreshBase.Mode.PULL_FROM_END);

							tempListData.remove((size - 1));// 去掉多余的一个记录
						} else {
							mode = minusMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
						mGrownthSetInfoList.addAll(tempListData);
					}

					mPullToRefreshListView.setMode(mode);
					// Next page offset: after 20 rows have been loaded, the next pull-up requests
					// from index 20, the 21st row.
					mCurrentStartIndex = mGrownthSetInfoList.size();

				} else {
					LogUtils.e("tempListData is null!");
				}
				// Any exception in this block, including a parse failure, is printed and otherwise
				// ignored.
				mGrownAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void initView() {
		super.initTopView();
		mTvTitle.setText(getResources().getString(R.string.grownth_set));
		mRlTop = (RelativeLayout) findViewById(R.id.il_top);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_prl_grownth_set);
		mListView = mPullToRefreshListView.getRefreshableView();
		/* 数据列表适配器 */
		mGrownAdapter = new GrownthSetAdapter(this, mGrownthSetInfoList);
		mListView.setAdapter(mGrownAdapter);/* 设置Adapter */
		mListView.setDividerHeight(0);
		mPullToRefreshListView
				.setMode(PullToRefreshBase.Mode.DISABLED);

		mIvAdd = (ImageView) findViewById(R.id.id_grown_set_add);
	}

	private void initListener() {
		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRlTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the top bar returns the list to its first row.
				scrollToAppointPos(0);
			}
		});
		mGrownAdapter
				.setmItemClickListener(new GrownthSetAdapter.ItemClickListener() {

					// Opens the picture screen with the arguments 2 and 0L and a label that joins
					// the item's month-year and day with a dot.
					@Override
					public void onClick(GrownthSetInfo itemInfo, int position) {
						// 点击每个日期查看图片
						GrowthPicManagerActivity.startThisActivity(
								GrownthSetActivity.this,
								2,
								0L,
								itemInfo.getmMonthYear() + "."
										+ itemInfo.getmDay());
					}
				});
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// If the list is empty, year and month stay 0 and getDataUp sends neither.
						int month = 0;
						int year = 0;
						if (mGrownthSetInfoList != null
								&& mGrownthSetInfoList.size() > 0) {
							month = CommonTools.getIntFromString(mGrownthSetInfoList
									.get(0).getmMonth());
							year = CommonTools.getIntFromString(mGrownthSetInfoList
									.get(0).getmYear());
						}

						getDataUp(year, month);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Copies the offset saved by the last successful load, so initData asks
						// for the rows after those shown.
						mRequestStartIndex = mCurrentStartIndex;
						initData(GET_TYPE_DOWN);
					}
				});
		mListView.setOnScrollListener(ImageLoaderUtils
				.getPauseOnScrollListener());
		mIvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the phone-import screen with an upload descriptor of type 2, an empty id
				// and name and no target screen, passed as the serializable "data" extra.
				Intent intent = new Intent();
				intent.setClass(GrownthSetActivity.this,
						ImportPicFromPhoneActivity.class);
				Bundle bundle = new Bundle();
				UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
				upPhotoGroupInfo.setToActivity(null);
				upPhotoGroupInfo
						.setType(2);
				upPhotoGroupInfo.setId("");
				upPhotoGroupInfo.setName("");
				upPhotoGroupInfo
						.setNeedFinishActivityName("ImportPicFromPhoneActivity");
				bundle.putSerializable("data", upPhotoGroupInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获得要显示的数据
	 * 
	 * 
	 * @param paramGetType
	 *            获取数据类别，加载第1页，向上加载，向下加载
	 */
	private void initData(final int paramGetType) {

		// startIndex comes from mRequestStartIndex, and 21 rows are requested so the handler can
		// tell whether a 21st exists. Both outcomes report to handleGetGrownthSetBack with the
		// caller's load type.
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("startIndex", mRequestStartIndex);
		requestData.put("pageSize", 21);
		if (mMonth > 0) {
			requestData.put("month", mMonth);
		}
		if (mYear > 0) {
			requestData.put("year", mYear);
		}
		HttpUtil.post(Constants.ServerURL.grownupdiary, requestData, loginuser,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetGrownthSetBack(0, "", paramData, paramGetType);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetGrownthSetBack(paramFailCode,
								paramFailMessage, null, paramGetType);
					}

				});
	}

	/**
	 * 成长日记
	 * 
	 */
	private void getDataUp(final int paramYear, final int paramMonth) {
		// Always starts at offset 0 on the earlier-rows endpoint, filtered by the year and month
		// of the first shown row, and reports its result as GET_TYPE_UP.
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("startIndex", 0);
		requestData.put("pageSize", 21);
		if (paramMonth > 0) {
			requestData.put("month", paramMonth);
		}
		if (paramYear > 0) {
			requestData.put("year", paramYear);
		}
		HttpUtil.post(Constants.ServerURL.grownupdiaryfront, requestData,
				loginuser, new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetGrownthSetBack(0, "", paramData, GET_TYPE_UP);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetGrownthSetBack(paramFailCode,
								paramFailMessage, null, GET_TYPE_UP);
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mObserver != null) {
			/* 删除观察者 */
			MyObservable.getInstance().deleteObserver(mObserver);
		}
	}

	/**
	 * 滑到相应的位置
	 * 
	 * @param position
	 */
	private void scrollToAppointPos(int position) {
		if (mListView != null && mGrownAdapter != null) {
			// Places the row 10 pixels below the list's top edge, and does nothing until initView
			// has created the list and the adapter.
			mListView.setSelectionFromTop(position, 10);
		}
	}

	/**
	 * 根据当前的ListView状态加上要添加的参数 得到相应的正确Mode
	 * 
	 * @param paramMode
	 * @return
	 */
	private PullToRefreshBase.Mode pluseMode(
			PullToRefreshBase.Mode paramMode) {
		// Adds paramMode to the current mode: a different enabled mode becomes BOTH, and a
		// disabled or identical mode gives paramMode. BOTH plus any direction stays BOTH.
		PullToRefreshBase.Mode tempMode = mPullToRefreshListView.getMode();
		if ((tempMode != PullToRefreshBase.Mode.DISABLED)
				&& (!paramMode.equals(tempMode))) {
			tempMode = PullToRefreshBase.Mode.BOTH;
		} else {
			tempMode = paramMode;
		}
		return tempMode;
	}

	/**
	 * 根据当前的ListView状态减上要删除的参数 得到相应的正确Mode
	 * 
	 * @param paramMode
	 * @return
	 */
	private PullToRefreshBase.Mode minusMode(
			PullToRefreshBase.Mode paramMode) {
		// Turns pulling off only when the current mode is exactly the given direction.
		// PULL_FROM_END minus PULL_FROM_END gives DISABLED, while BOTH keeps the other direction.
		PullToRefreshBase.Mode tempMode = mPullToRefreshListView.getMode();
		if (tempMode == PullToRefreshBase.Mode.BOTH) {
			tempMode = PullToRefreshBase.Mode.PULL_FROM_START.equals(paramMode) ? PullToRefreshBase.Mode.PULL_FROM_END
					: PullToRefreshBase.Mode.PULL_FROM_START;
		} else if ((tempMode != PullToRefreshBase.Mode.DISABLED)
				&& (paramMode.equals(tempMode))) {
			tempMode = PullToRefreshBase.Mode.DISABLED;
		}
		// Any other mode, such as DISABLED or the other single direction, comes back unchanged.
		return tempMode;
	}

}
