/*
 * Runs the growth-record screen: a header holding a year button, an import button and a 12-month
 * grid, above a paged list of photo upload records. onResume fires three server requests (first
 * record page, month totals for mCurrentYear, year list), and each reply lands in a handleGet…Back
 * method that updates the shared vectors in place and notifies their adapter. Upload progress
 * arrives as broadcasts, is relayed through mHandler to updateProgress, and is merged into the
 * visible rows by changeDbDataToAdapter. The same merge runs against database rows whenever a
 * record page arrives.
 */
package com.ixnerio.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.activity.GrownthSetActivity;
import com.ixnerio.activity.GrowthPicManagerActivity;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.adapter.GrowUpMonthAdapter;
import com.ixnerio.adapter.GrowUpUploadNoteAdapter;
import com.ixnerio.base.BaseFragment;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.pojo.UpPhotoMonthRecordInfo;
import com.ixnerio.pojo.UploadRecordInfo;
import com.ixnerio.pojo.YearInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.utils.db.DatabaseHelperUtil;
import com.ixnerio.views.ExAbPullToRefresh.AbPullToRefresh.AbPullToRefreshView;
import com.ixnerio.views.InnerGridView;
import com.ixnerio.views.timepicker.NumericWheelAdapter;
import com.ixnerio.views.timepicker.TimePickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 成长档案/生长记录 类
 */
public class GrowthFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnFooterLoadListener {
	private View mainView;
	// 上拉刷新控件
	private AbPullToRefreshView mPullRefreshView;
	// 选择年份
	private TextView mBtnChooseYear = null;
	// 显示滚动时间控件对象
	private TimePickerView pvTime;
	// 上传图片
	private TextView mBtnImportPhoto = null;
	/**
	 * Grid of twelve month cells in the list header, backed by mMonthRecordInfos.
	 */
	private InnerGridView mGrowUpGV = null;
	/**
	 * Outer list of upload records; the year controls and month grid are added to it as a header
	 * view.
	 */
	private ListView mGrowUpLV = null;
	// 月份信息数据适配器
	private GrowUpMonthAdapter mGrowUpMonthListAdapter = null;
	// 上传图片记录数据适配器
	private GrowUpUploadNoteAdapter mGrowUpUploadNoteAdapter = null;
	/**
	 * Always twelve entries, months 1 to 12 in order; the month adapter holds this same vector, so
	 * it is refilled in place and never replaced.
	 */
	private Vector<UpPhotoMonthRecordInfo> mMonthRecordInfos = null;
	/**
	 * Shared with the upload-note adapter, so it is only cleared or appended to, never reassigned.
	 */
	private Vector<UploadRecordInfo> mUploadRecordList = null;
	// 年份记录
	private Vector<Integer> mYearList = new Vector<Integer>();
	/**
	 * Wraps mYearList itself, so refilling mYearList in place changes what the picker wheel shows.
	 */
	private NumericWheelAdapter wheelAdapter = null;
	// 当前年份在年份列表中的位置
	private int mCurrentYearIndex = 0;
	/**
	 * Year whose month totals are shown; starts at the current calendar year and changes only when
	 * a year is picked.
	 */
	private int mCurrentYear = 0;
	// 上传图片记录请求起始位置
	private int mRequestStartIndex = 0;
	private boolean isCilckGetYearList = false;

	/**
	 * Builds the views first, then data that needs them (adapters bound to the grid and list),
	 * then listeners that need the adapters.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.i("GrowUpFragment-------onCreateView--------->");
		mainView = inflater.inflate(R.layout.fragment_grow_up, null);
		initView(mainView);
		initData();
		initListener();
		return mainView;
	}

	// 初始化view
	private void initView(View contentView) {
		// 上拉刷新
		mPullRefreshView = (AbPullToRefreshView) contentView
				.findViewById(R.id.frm_grow_up_refresh_PullToRefreshView);
		mGrowUpLV = (ListView) contentView.findViewById(R.id.frm_grow_up_refresh_lv);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.frm_grow_up_grid_view_lay, null);
		mBtnChooseYear = (TextView) headView.findViewById(R.id.item_frm_groupup_refresh_lv_choose_year_btn);
		mBtnImportPhoto = (TextView) headView.findViewById(R.id.item_frm_groupup_refresh_lv_import_photo);
		mGrowUpGV = (InnerGridView) headView.findViewById(R.id.frm_grow_up_refresh_grid_view);
		// The header must be added before the list's adapter is set in initData.
		mGrowUpLV.addHeaderView(headView);
		// Pull-down refresh stays off for good; load-more is enabled later only when a record page
		// shows that more rows exist.
		mPullRefreshView.setPullRefreshEnable(false);
		mPullRefreshView.setLoadMoreEnable(false);
	}

	// 初始化数据
	private void initData() {
		// Registering here and unregistering in onDestroy ties upload broadcasts to the fragment's
		// whole lifetime, not just while it is resumed.
		registReceiver();
		// 默认记录当前年份
		mCurrentYear = CommonTools.getCurrentYear();
		mBtnChooseYear.setText(new StringBuilder(String.valueOf(mCurrentYear)).append("年 ").toString());
		mUploadRecordList = new Vector<UploadRecordInfo>();
		// Must run before the month adapter is built, because that adapter takes mMonthRecordInfos
		// directly.
		initMonthData();
		mGrowUpMonthListAdapter = new GrowUpMonthAdapter(getActivity(), mMonthRecordInfos);
		mGrowUpUploadNoteAdapter = new GrowUpUploadNoteAdapter(getActivity(), mUploadRecordList);
		mGrowUpGV.setAdapter(mGrowUpMonthListAdapter);
		mGrowUpLV.setAdapter(mGrowUpUploadNoteAdapter);
		initTimePicker();
	}

	private void initListener() {
		mBtnChooseYear.setOnClickListener(this);
		mBtnImportPhoto.setOnClickListener(this);
		mGrowUpGV.setOnItemClickListener(this);
		mGrowUpLV.setOnItemClickListener(this);
		// 设置上拉刷新事件监听
		mPullRefreshView.setOnFooterLoadListener(this);
		if (mGrowUpLV != null) {
			// Pauses image loading while the list scrolls, using the listener from
			// ImageLoaderUtils.
			mGrowUpLV.setOnScrollListener(ImageLoaderUtils.getPauseOnScrollListener());
		}
		// 设置上传图片适配的点击事件
		mGrowUpUploadNoteAdapter.setUploadClickListener(new GrowUpUploadNoteAdapter.UploadClickListener() {

			// Starts the upload from the locally stored group that matches the record id; the row
			// gets state 2 if such a group exists and state 0 if it does not, and the list is
			// redrawn at once.
			@Override
			public synchronized void onUploadCilck(UploadRecordInfo itemInfo) {
				int status = 0;
				if (uploadByRecordId(itemInfo.getId())) {
					status = 2;
				} else {
					status = 0;
				}
				itemInfo.setState(status);
				mGrowUpUploadNoteAdapter.notifyDataSetChanged();
			}

			// Opens the picture manager for this record, passing its id and a label made from
			// upload year-month, a dot and the day.
			@Override
			public void onItemClick(UploadRecordInfo itemInfo) {
				GrowthPicManagerActivity.startThisActivity(getActivity(), 1, itemInfo.getId(), new StringBuilder(
						String.valueOf(itemInfo.getUploadYearMonth())).append(".").append(itemInfo.getUploadDay())
						.toString());
			}
		});
	}

	// 初始化月份数据
	private void initMonthData() {
		// Clearing the existing vector, rather than making a new one, keeps the grid adapter
		// pointing at the same data.
		if (mMonthRecordInfos == null) {
			mMonthRecordInfos = new Vector<UpPhotoMonthRecordInfo>();
		}
		mMonthRecordInfos.clear();
		for (int i = 1; i < 13; i++) {
			UpPhotoMonthRecordInfo recordInfo = new UpPhotoMonthRecordInfo();
			recordInfo.setMonth(i);
			recordInfo.setSumTotal(0);
			recordInfo.setYear(mCurrentYear);
			mMonthRecordInfos.add(recordInfo);
		}
	}

	// 初始化滚动式时间选择器
	private void initTimePicker() {
		// The picker shares mYearList through wheelAdapter; mCurrentYearIndex sets the wheel's
		// first position.
		wheelAdapter = new NumericWheelAdapter(mYearList);
		pvTime = new TimePickerView(getActivity(), wheelAdapter, mCurrentYearIndex);
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onYearSelect(String year) {
				// Selections that are null or not above 1 are ignored. A valid pick updates the
				// button text and current year, requests that year's month totals, and stores the
				// year's last position in mYearList so reopening the picker lands on it.
				if (year != null && (Integer.valueOf(year.trim()).intValue() > 1)) {
					mBtnChooseYear.setText(new StringBuilder(String.valueOf(year)).append("年 ").toString());
					mCurrentYear = Integer.valueOf(year.trim());
					getMonthList(mCurrentYear);
					mCurrentYearIndex = mYearList.lastIndexOf(Integer.valueOf(mCurrentYear));
				}
			}
		});
	}

	/**
	 * Posts an empty body; the reply is handled by handleGetYearListBack with code 0 on success,
	 * or the failure code and message.
	 */
	private void getYearList() {
		Map<String, Object> requestData = new HashMap<String, Object>();
		HttpUtil.post(Constants.ServerURL.growcalendaryear, requestData, loginuser,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetYearListBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode, String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetYearListBack(paramFailCode, paramFailMessage, null);
					}
				});
	}

	/**
	 * 获取月份数据
	 * 
	 * @param paramYear
	 */
	private void getMonthList(int paramYear) {
		// Asks for per-month photo totals of paramYear; handleGetMonthBack tags each month with
		// mCurrentYear at the time the reply arrives.
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("year", paramYear);
		HttpUtil.post(Constants.ServerURL.growcalendarmonth, requestData, loginuser,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetMonthBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode, String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetMonthBack(paramFailCode, paramFailMessage, null);
					}
				});
	}

	/**
	 * 获取上传图片记录列表详情
	 * 
	 * @param paramStartIndex
	 * @param paramPageSize
	 */
	private void getUploadNoteList(int paramStartIndex, int paramPageSize) {
		// Remembered so the reply handler can tell a first-page load (0), which replaces the rows,
		// from a load-more, which appends.
		mRequestStartIndex = paramStartIndex;
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("startIndex", paramStartIndex);
		// Example: a page size of 20 asks for 21 rows.
		requestData.put("pageSize", paramPageSize + 1);
		HttpUtil.post(Constants.ServerURL.uploadnote, requestData, loginuser, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				handleGetUploadNoteBack(0, "", paramData);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleGetUploadNoteBack(paramFailCode, paramFailMessage, null);
			}
		});
	}

	/**
	 * Stops the footer spinner first on every path, so a failed or empty load never leaves it
	 * spinning.
	 */
	private void handleGetUploadNoteBack(int paramCode, String paramMsg, JSONObject paramData) {
		mPullRefreshView.onFooterLoadFinish();
		if (paramCode != 0) {
			// On failure an empty list is filled with the example rows.
			BaseToast.makeText(getActivity(), paramMsg, BaseToast.LENGTH_SHORT).show();
			if (!CommonTools.isListAvailable(mUploadRecordList)) {
				showExamplePic();
			}
		} else {
			try {
				List<UploadRecordInfo> tempListData = JSONObject.parseArray(paramData.getString("list"),
						UploadRecordInfo.class);
				if (tempListData == null || tempListData.size() == 0) {
					LogUtils.e("tempListData is null!");
					// An empty reply to a request from index 0 clears the rows shown before.
					if (mRequestStartIndex == 0) {
						mUploadRecordList.clear();
					}
					if (!CommonTools.isListAvailable(mUploadRecordList)) {
						showExamplePic();
						return;
					}
				} else {
					// Size is read before any row is removed, so iSize - 1 is the index of the
					// extra row.
					int iSize = tempListData.size();
					for (UploadRecordInfo tempMothInfo : tempListData) {
						tempMothInfo.formateUploadDate();
					}
					if (mRequestStartIndex == 0) {
						mUploadRecordList.clear();
					}
					// 多请求一条用于判断是否还有下一页
					if (tempListData.size() > 20) {
						// Example: 21 rows back means another page exists, so load-more is turned
						// on and row 21 is dropped, leaving 20; 15 rows back turns load-more off
						// and keeps all 15.
						mPullRefreshView.setLoadMoreEnable(true);
						tempListData.remove(iSize - 1);
					} else {
						mPullRefreshView.setLoadMoreEnable(false);
					}
					// Local upload progress from the database is merged into the new rows before
					// they become visible.
					synchUploadInfo(tempListData);
					mUploadRecordList.addAll(tempListData);
				}
				mGrowUpUploadNoteAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On failure the grid keeps its previous totals. A null list leaves the grid unchanged; any
	 * other list resets all twelve months to zero before filling them.
	 */
	private void handleGetMonthBack(int paramCode, String paramMsg, JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(getActivity(), paramMsg, BaseToast.LENGTH_SHORT).show();
		} else {
			try {
				List<UpPhotoMonthRecordInfo> tempListData = JSONObject.parseArray(paramData.getString("list"),
						UpPhotoMonthRecordInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					initMonthData();
					// Each month takes the total of any reply entry with the same month number;
					// with duplicates the last one wins. Entries outside 1 to 12 match no cell and
					// are ignored.
					for (int i = 0; i < 12; i++) {
						for (UpPhotoMonthRecordInfo tempMothInfo : tempListData) {
							if (tempMothInfo.getMonth() == (i + 1)) {
								mMonthRecordInfos.get(i).setSumTotal(tempMothInfo.getSumTotal());
							}
						}
						mMonthRecordInfos.get(i).setYear(mCurrentYear);
					}
				}
				mGrowUpMonthListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refills mYearList in reply order and points mCurrentYearIndex at the entry equal to
	 * mCurrentYear. If that year is missing, the old index is kept.
	 */
	private void handleGetYearListBack(int paramCode, String paramMsg, JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(getActivity(), paramMsg, BaseToast.LENGTH_SHORT).show();
		} else {
			try {
				List<YearInfo> tempListData = JSONObject.parseArray(paramData.getString("list"),
						YearInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					if (mYearList == null) {
						mYearList = new Vector<>();
					}
					mYearList.clear();
					for (int i = 0; i < tempListData.size(); i++) {
						mYearList.add(Integer.valueOf(tempListData.get(i).getYear()));
						// With duplicate years the later position wins, matching the lastIndexOf
						// used when a year is picked.
						if (mCurrentYear == tempListData.get(i).getYear()) {
							mCurrentYearIndex = i;
						}
					}
					// Rebuilds the picker only if its adapter was never made; otherwise the
					// existing wheel is refreshed with the new years and position.
					if (wheelAdapter == null) {
						initTimePicker();
					}
					pvTime.notifyDataSetChanged(wheelAdapter, mCurrentYearIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the upload broadcast receiver registered in initData.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.item_frm_groupup_refresh_lv_choose_year_btn:
				// 如果年份list为空，先请求年份，否则直接显示
				if (mYearList == null || mYearList.size() <= 0) {
					// This click only starts the year request and returns; the picker is not shown
					// during this click.
					isCilckGetYearList = true;
					getYearList();
					return;
				} else {
					// Re-centres the wheel on the selected year before showing it.
					pvTime.setItemPos(mCurrentYearIndex);
					pvTime.show();
				}
				break;
			case R.id.item_frm_groupup_refresh_lv_import_photo:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ImportPicFromPhoneActivity.class);
				Bundle bundle = new Bundle();
				// Describes the import for ImportPicFromPhoneActivity: type 2, empty id and name,
				// and that activity's name passed as the one to finish. It is sent as the
				// serializable extra "data".
				UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
				upPhotoGroupInfo.setToActivity(null);
				upPhotoGroupInfo.setType(2);
				upPhotoGroupInfo.setId("");
				upPhotoGroupInfo.setName("");
				upPhotoGroupInfo.setNeedFinishActivityName("ImportPicFromPhoneActivity");
				bundle.putSerializable("data", upPhotoGroupInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		switch (adapterView.getId()) {
			case R.id.frm_grow_up_refresh_grid_view:
				// Only grid taps are handled. In the current year, months after the current month
				// are ignored; for example, if it is May, tapping June (position 5 gives month 6,
				// and 6 > 5) does nothing. In any other year every month passes.
				if (getActivity() != null
						&& (CommonTools.getCurrentYear() != mCurrentYear || (position + 1) <= CommonTools
								.getCurrentMounth())) {
					if (mMonthRecordInfos != null && mMonthRecordInfos.size() > position) {
						UpPhotoMonthRecordInfo monthRecordInfo = mMonthRecordInfos.get(position);
						if (monthRecordInfo != null) {
							// A month with photos opens the set screen for that year and month
							// (position + 1); an empty month shows a toast asking the user to
							// import photos.
							if (monthRecordInfo.getSumTotal() > 0) {
								Intent intent = new Intent();
								intent.setClass(getActivity(), GrownthSetActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("year", mCurrentYear);
								bundle.putInt("month", position + 1);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								BaseToast.showTextShort(getActivity(), "没有照片，请导入照片");
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The next page starts at the number of rows already held and asks for 20 (21 are requested,
	 * see getUploadNoteList).
	 */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		int startIndex;
		if (mUploadRecordList == null) {
			startIndex = 0;
		} else {
			startIndex = mUploadRecordList.size();
		}
		getUploadNoteList(startIndex, 20);
	}

	/**
	 * Runs on every resume, so returning from import or picture screens reloads the first record
	 * page, the month totals and the year list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUploadNoteList(0, 20);
		getMonthList(mCurrentYear);
		getYearList();
	}

	/**
	 * 接收上传图片广播
	 */
	private class UpPhotoGroupBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Turns the two upload actions into handler messages carrying the intent's extras, so the
		 * list is updated in handleMessage.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("UP_PHOTO_SUCCESS_ACTION")) {
				Message msg = Message.obtain();
				msg.what = ConstMessage.UP_PHOTO_SUCCESS_MSG;
				msg.setData(intent.getExtras());
				mHandler.sendMessage(msg);
			} else if (action.equals("UP_PHOTO_FAIL_ACTION")) {
				Message msg = Message.obtain();
				msg.what = ConstMessage.UP_PHOTO_FAIL_MSG;
				msg.setData(intent.getExtras());
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Exceptions from unregistering, such as for a receiver that is not currently registered, are
	 * caught and only printed.
	 */
	public void unregisterReceiver() {
		if (mUpPhotoGroupBroadcastReceiver != null) {
			try {
				getActivity().unregisterReceiver(mUpPhotoGroupBroadcastReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private UpPhotoGroupBroadcastReceiver mUpPhotoGroupBroadcastReceiver = null;

	/**
	 * Unregisters any earlier receiver first, so calling this again does not leave two receivers
	 * delivering the same events.
	 */
	private void registReceiver() {
		unregisterReceiver();
		mUpPhotoGroupBroadcastReceiver = new UpPhotoGroupBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UP_PHOTO_SUCCESS_ACTION");
		filter.addAction("UP_PHOTO_FAIL_ACTION");
		UpPhotoUtil.registerReceiver(getActivity(), mUpPhotoGroupBroadcastReceiver, filter);
	}

	/**
	 * The extras hold the group under a key equal to the action name, plus an "id" string used
	 * when that group is absent.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String idStr = bundle.getString("id");

			switch (msg.what) {
				case ConstMessage.UP_PHOTO_SUCCESS_MSG:
					UpPhotoGroupInfo photoGroupInfo = (UpPhotoGroupInfo) bundle
							.getSerializable("UP_PHOTO_SUCCESS_ACTION");
					if (photoGroupInfo != null) {
						LogUtils.e("ConstMessage.UP_PHOTO_SUCCESS_MSG: UpPhotoGroupInfo: GroupId:"
								+ photoGroupInfo.getGroupId() + "FailNum:" + photoGroupInfo.getUpFailNum()
								+ "UploadStatus:" + photoGroupInfo.getUploadStatus() + "UpSum:"
								+ photoGroupInfo.getUpSum() + "SuccessNum:"
								+ photoGroupInfo.getUpSuccessNum());
						updateProgress(photoGroupInfo);
					} else {
						// With no group in the extras, a placeholder holding only the id and
						// upload status -1 is still applied, so the matching row is updated.
						UpPhotoGroupInfo tempPhotoGroupInfo = new UpPhotoGroupInfo();
						tempPhotoGroupInfo.setGroupId(idStr);
						tempPhotoGroupInfo.setUploadStatus(-1);
						updateProgress(tempPhotoGroupInfo);
					}
					break;
				case ConstMessage.UP_PHOTO_FAIL_MSG:
					UpPhotoGroupInfo photoGroupInfoFail = (UpPhotoGroupInfo) bundle
							.getSerializable("UP_PHOTO_FAIL_ACTION");
					if (photoGroupInfoFail != null) {
						LogUtils.e("ConstMessage.UP_PHOTO_FAIL_MSG: UpPhotoGroupInfo: GroupId:"
								+ photoGroupInfoFail.getGroupId() + "FailNum:"
								+ photoGroupInfoFail.getUpFailNum() + "UploadStatus:"
								+ photoGroupInfoFail.getUploadStatus() + "UpSum:"
								+ photoGroupInfoFail.getUpSum() + "SuccessNum:"
								+ photoGroupInfoFail.getUpSuccessNum());
						updateProgress(photoGroupInfoFail);
					} else {
						UpPhotoGroupInfo tempPhotoGroupInfo = new UpPhotoGroupInfo();
						tempPhotoGroupInfo.setGroupId(idStr);
						tempPhotoGroupInfo.setUploadStatus(-1);
						updateProgress(tempPhotoGroupInfo);
					}
					break;
			}
		}
	};

	/**
	 * 初始化上传图片相关数据
	 * 
	 * @param paramInfo
	 */
	private void synchUploadInfo(List<UploadRecordInfo> paramInfo) {
		// Nothing to merge for an empty page.
		if (paramInfo == null || paramInfo.size() == 0) {
			LogUtils.e("paramInfo is null>error!");
			return;
		}
		List<UpPhotoGroupInfo> unloadInfoList = DatabaseHelperUtil.getAllUpPhotoGroupInfo();
		if (unloadInfoList == null || unloadInfoList.size() == 0) {
			LogUtils.e("no upload record in db!");
		} else {
			// Every stored upload group is checked against every new row; changeDbDataToAdapter
			// changes only a row whose id equals the group's parsed id.
			for (UpPhotoGroupInfo tempDaData : unloadInfoList) {
				for (UploadRecordInfo tempRecord : paramInfo) {
					changeDbDataToAdapter(tempDaData, tempRecord);
				}
			}
		}
	}

	/**
	 * Applies one group's progress to every held row (only the id match changes anything) and then
	 * redraws the list once.
	 */
	private void updateProgress(UpPhotoGroupInfo paramUpdateInfo) {
		if (paramUpdateInfo == null) {
			LogUtils.e("paramUpdateInfo is null>error!");
			return;
		}
		if (mUploadRecordList == null || mUploadRecordList.size() == 0) {
			LogUtils.e("mUploadRecordList is null>error!");
			return;
		}
		for (UploadRecordInfo tmpInfo : mUploadRecordList) {
			changeDbDataToAdapter(paramUpdateInfo, tmpInfo);
		}
		mGrowUpUploadNoteAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置数据库和列表 数据对接 UpPhotoGroupInfo：数据库表格数据 UploadRecordInfo：adapter 界面显示数据
	 */
	private boolean changeDbDataToAdapter(UpPhotoGroupInfo paramDbUpdateInfo, UploadRecordInfo paramRecord) {
		// Rows are compared by numeric id: the group's string id is parsed to a long and checked
		// against the record id.
		if (paramRecord == null) {
			LogUtils.e("input is null>error!");
			return false;
		}
		if (paramRecord.getId() == CommonTools.getlongFromString(paramDbUpdateInfo.getGroupId())) {
			int totalNum = paramDbUpdateInfo.getUpSum();
			int successNum = paramDbUpdateInfo.getUpSuccessNum();
			int failNum = paramDbUpdateInfo.getUpFailNum();
			// Percentage is rounded down and left unchanged when the total is 0. Example: 5 of 8
			// succeeded gives 500 / 8 = 62.5, stored as 62.
			if (totalNum > 0) {
				paramRecord.setRatio((int) ((successNum * 100.0) / (1.0 * totalNum)));
			}
			// State is picked in this order. Any failure with every photo accounted for gives 1 (5
			// ok + 3 failed of 8). All photos succeeded gives 0, which includes 0 of 0. Otherwise
			// the stored upload status is converted.
			if (failNum > 0 && ((totalNum == (successNum + failNum)))) {
				paramRecord.setState(1);
			} else if (totalNum == successNum) {
				paramRecord.setState(0);
			} else {
				int status = convertStatusToAdapter(paramDbUpdateInfo.getUploadStatus());
				paramRecord.setState(status);
			}
			// Only a row with no picture takes the first local photo path, and it is flagged as
			// local.
			if (StringUtils.isBlank(paramRecord.getPic())) {
				List<UpPhotoInfo> tempPicInfoList = paramDbUpdateInfo.getPhotoInfoList();
				if (tempPicInfoList != null && tempPicInfoList.size() > 0) {
					paramRecord.setPicLoacal(true);
					paramRecord.setPic(tempPicInfoList.get(0).getPath());
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 状态转换
	 */
	private int convertStatusToAdapter(int paramDbStatus) {
		int iStatus = 0;
		// Maps stored status 0 to 1, 1 to 3 and 2 to 2; any other value, such as the -1
		// placeholder, falls through to 0.
		switch (paramDbStatus) {
			case 0:
				iStatus = 1;
				break;
			case 1:
				iStatus = 3;
				break;
			case 2:
				iStatus = 2;
				break;
		}
		return iStatus;
	}

	/**
	 * 根据记录ID上传图片
	 */
	private boolean uploadByRecordId(long recordId) {
		// Looks up the stored group by the record id in decimal text; when none exists nothing is
		// uploaded and false is returned.
		UpPhotoGroupInfo tempRecordInfo = UpPhotoUtil.getUpPhotoGroupInfo(new StringBuilder(String.valueOf(
				recordId)).toString());
		if (tempRecordInfo == null) {
			LogUtils.e("record is not in DB>error!");
			return false;
		} else {
			UpPhotoUtil.upLoadPic(tempRecordInfo);
			return true;
		}
	}

	/**
	 * 当数据为空时，显示示例图片，告知数据显示区域
	 */
	private void showExamplePic() {
		// Builds two example rows that carry only a drawable resource id and the example flag.
		List<UploadRecordInfo> tempListData = new ArrayList<UploadRecordInfo>();
		UploadRecordInfo tempInfo = new UploadRecordInfo();
		tempInfo.setExample(true);
		tempInfo.setPicResId(2130838599L);
		tempListData.add(tempInfo);

		UploadRecordInfo tempInfo2 = new UploadRecordInfo();
		tempInfo2.setExample(true);
		tempInfo2.setPicResId(2130838598L);
		tempListData.add(tempInfo2);

		// Appended rather than replacing the rows; both callers reach this only when the list
		// holds no usable rows.
		mUploadRecordList.addAll(tempListData);
		// 屏蔽上拉刷新
		mPullRefreshView.setLoadMoreEnable(false);
		mGrowUpUploadNoteAdapter.notifyDataSetChanged();
	}
}
