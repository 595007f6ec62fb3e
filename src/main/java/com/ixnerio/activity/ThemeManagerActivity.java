/*
 * Lists theme classifications in a pull-to-refresh list: a "我的" group holds the user's own themes,
 * and further groups hold recommended themes. The title bar opens ThemeCreateActivity in create
 * mode. Every onResume and every pull-down restarts from index 0, while a pull-up asks for the
 * next page; both send getThemeClassifyList through mDataHepler with mHandler. MyHandler passes
 * each successful reply to updateData, which has analysisThemeData rebuild mThemeClassifyInfos and
 * then refreshes the adapter that shows that same list object. mRefreshPending stops a pull-up
 * from being sent while a refresh reply is outstanding.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.adapter.ThemeClassifyLvAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.ThemeClassifyInfo;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 主题管理
 *
 */
public class ThemeManagerActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

	// 下拉刷新控件
	private PullToRefreshListView mThemeClassifyLv = null;
	private RelativeLayout mLoadingView = null;
	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place and
	 * never reassigned.
	 */
	private List<ThemeClassifyInfo> mThemeClassifyInfos = new ArrayList<ThemeClassifyInfo>();
	private ThemeClassifyLvAdapter mThemeClassifyLvAdapter = null;
	// 刷新请求尚未返回
	private boolean mRefreshPending = false;

	// / --- Activity override methods --- ///

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_manager);
		super.initTopView();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 发起下拉刷新
		pullRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
	}

	// / --- Init methods --- ///

	private void initView() {
		mThemeClassifyLv = (PullToRefreshListView)findViewById(R.id.activity_theme_manager_theme_classify_lv);
		mLoadingView = (RelativeLayout)findViewById(R.id.loading_view);
		mThemeClassifyLv.setMode(PullToRefreshBase.Mode.BOTH);
		mIbBack.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setTextColor(getResources().getColor(R.color.black));
		mTvTitle.setText("主题管理");
		mTvRight.setText("新建");

		mIbBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mThemeClassifyLv.setOnRefreshListener(this);
		mLoadingView.setOnClickListener(this);
	}

	private void initData() {
		mThemeClassifyLvAdapter = new ThemeClassifyLvAdapter(this, mThemeClassifyInfos);
		mThemeClassifyLv.setAdapter(mThemeClassifyLvAdapter);
	}

	// / --- Request data methods --- ///
	// 下拉刷新
	private void pullRefresh() {
		// A startIndex of 0 also tells analysisThemeData to discard the current list instead of
		// adding to it.
		startIndex = 0L;
		mRefreshPending = true;
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		paramRequest.put("startIndex", startIndex);
		paramRequest.put("pageSize", pageSize);
		mDataHepler.getThemeClassifyList(mHandler, paramRequest);
	}

	// 上拉加载更多
	private void loadMore() {
		if (mRefreshPending) {
			return;
		}
		// The next page starts at the last current entry: with 6 classifications listed,
		// startIndex becomes 5. That count includes the "我的" group when it is present.
		startIndex = mThemeClassifyInfos.size() - 1;
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		paramRequest.put("startIndex", startIndex);
		paramRequest.put("pageSize", pageSize);
		mDataHepler.getThemeClassifyList(mHandler, paramRequest);
	}
	// / --- Activity click and return data methods--- ///

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_back:
			finish();
			break;
		case R.id.id_tv_right:
			Intent intent = new Intent();
			// No extras are passed, so ThemeCreateActivity opens in create mode.
			intent.setClass(this, ThemeCreateActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	private void updateData(String datas) {
		// Nothing on screen changes when parsing fails, because the list is only replaced at the
		// end of a successful parse.
		boolean isRefreshData = analysisThemeData(datas);
		if (isRefreshData) {
			if (mThemeClassifyLvAdapter == null) {
				mThemeClassifyLvAdapter = new ThemeClassifyLvAdapter(this, mThemeClassifyInfos);
				mThemeClassifyLv.setAdapter(mThemeClassifyLvAdapter);
			} else {
				mThemeClassifyLvAdapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * return value: true 解析数据成功并可用 | false 解析数据失败或数据有问题,不可用
	 */
	private boolean analysisThemeData(String datas) {
		try {
			if (datas != null) {
				// 临时存放数据变量
				Vector<ThemeClassifyInfo> themeClassifyInfos = new Vector<ThemeClassifyInfo>();
				boolean isAddMyTheme = true;
				themeClassifyInfos.addAll(mThemeClassifyInfos);
				if (startIndex == 0L) {
					// 发起刷新，清空原有的数据
					themeClassifyInfos.clear();
				}

				ThemeClassifyInfo myThemeClassify = null;
				// 在themeClassifyInfos 中查找 我的主题
				for (ThemeClassifyInfo themeClassifyInfo : themeClassifyInfos) {
					if (themeClassifyInfo.getClassifyId().equals("-1")) {
						myThemeClassify = themeClassifyInfo;
						isAddMyTheme = false;
						break;
					}
				}
				if (myThemeClassify == null) {
					myThemeClassify = new ThemeClassifyInfo();
					isAddMyTheme = true;
				}
				JSONArray myThemeJsonArray = JSON.parseObject(datas).getJSONArray("mySubjects");

				// Without a "mySubjects" array the existing "我的" group is left unchanged. An empty
				// array empties an existing group, and no new group is added.
				if (myThemeJsonArray != null) {
					myThemeClassify.setClassifyId("-1");
					myThemeClassify.setClassifyName("我的");
					// Every page carries all of "我的", so they replace the ones already listed.
					myThemeClassify.themeList.clear();
					for (int i = 0; i < myThemeJsonArray.size(); i++) {
						ThemeInfo myThemeInfo = new ThemeInfo();

						JSONObject myThemeJSONObject = myThemeJsonArray.getJSONObject(i);

						myThemeInfo.setId(CommonTools.getStringFromObj(myThemeJSONObject.get("id")));
						myThemeInfo.setName(CommonTools.getStringFromObj(myThemeJSONObject.get("name")));
						myThemeInfo.setRemark(CommonTools.getStringFromObj(myThemeJSONObject.get("remark")));
						myThemeInfo.setType(CommonTools.getIntFromObj(myThemeJSONObject.get("type")));

						myThemeClassify.themeList.add(myThemeInfo);
					}

					if (myThemeClassify.themeList.size() > 0 && isAddMyTheme) {
						themeClassifyInfos.add(myThemeClassify);
					}
				}
				JSONArray recommendThemeJsonArray = null;
				isAddMyTheme = true;
				recommendThemeJsonArray = JSON.parseObject(datas).getJSONArray("subjectList");
				if (recommendThemeJsonArray != null) {

					// A page shorter than pageSize means there is nothing more to load, so only
					// pull-down stays enabled; a full page enables pull-up again.
					if (recommendThemeJsonArray.size() < pageSize) {
						mThemeClassifyLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mThemeClassifyLv.setMode(PullToRefreshBase.Mode.BOTH);
					}

					// A full page uses one entry fewer: with pageSize 10, a page of 10 entries
					// gives a count of 9, while 7 entries give a count of 7.
					int count = recommendThemeJsonArray.size() >= pageSize ? pageSize - 1 : recommendThemeJsonArray.size();

					if (count > 0) {
						for (int i = 0; i < count; i++) {
							JSONObject data = null;
							data = recommendThemeJsonArray.getJSONObject(i);

							ThemeClassifyInfo itemInfo = null;
							// A classification already listed is swapped at its index for a fresh
							// entry that keeps only its expanded state. Its themes are then
							// rebuilt from this page instead of being appended.
							for (ThemeClassifyInfo themeClassifyInfo : themeClassifyInfos) {
								if (CommonTools.getStringFromObj(data.get("subjectTypeId")).equals(themeClassifyInfo.getClassifyId())) {
									itemInfo = new ThemeClassifyInfo();
									itemInfo.setSpread(themeClassifyInfo.isSpread());
									themeClassifyInfos.set(themeClassifyInfos.indexOf(themeClassifyInfo), itemInfo);
									isAddMyTheme = false;
									break;
								}
							}

							if (itemInfo == null) {
								itemInfo = new ThemeClassifyInfo();
								isAddMyTheme = true;
							}
							itemInfo.setClassifyId(CommonTools.getStringFromObj(data.get("subjectTypeId")));
							itemInfo.setClassifyName(CommonTools.getStringFromObj(data.get("name")));

							JSONArray themeJSONArray = data.getJSONArray("subjects");
							for (int j = 0; j < themeJSONArray.size(); j++) {
								ThemeInfo themeInfo = new ThemeInfo();

								JSONObject themeJSONObject = themeJSONArray.getJSONObject(j);
								themeInfo.setId(CommonTools.getStringFromObj(themeJSONObject.get("id")));
								themeInfo.setName(CommonTools.getStringFromObj(themeJSONObject.get("name")));
								themeInfo.setRemark(CommonTools.getStringFromObj(themeJSONObject.get("remark")));
								themeInfo.setType(CommonTools.getIntFromObj(themeJSONObject.get("type")));

								itemInfo.themeList.add(themeInfo);
							}
							// A new classification is appended only when it holds at least one
							// theme; a replaced one stays in place even if it is empty.
							if (itemInfo.themeList.size() > 0 && isAddMyTheme) {
								themeClassifyInfos.add(itemInfo);
							}
						}
					}
				}
				// The live list is cleared and refilled only after the whole reply has parsed, and
				// updateData then notifies the adapter.
				mThemeClassifyInfos.clear();
				mThemeClassifyInfos.addAll(themeClassifyInfos);
				return true;

			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// / --- PullToRefresh methods--- ///
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pullRefresh();
	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		loadMore();
	}

	// / --- Handler --- ///

	private static class MyHandler extends Handler {
		private final WeakReference<ThemeManagerActivity> activityWeakReference;

		public MyHandler(ThemeManagerActivity activity) {
			activityWeakReference = new WeakReference<ThemeManagerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ThemeManagerActivity mActivity = activityWeakReference.get();
			if (mActivity != null) {
				Bundle bundle = msg.getData();
				int statusCode = bundle.getInt("STATUS_CODE");
				switch (msg.what) {
				// 主题分类列表
				case ConstMessage.GET_THEME_CLASSIFY_LIST_MSG:
					// The pull animation is ended and the pending flag cleared for every list
					// reply, whatever its status code.
					mActivity.mThemeClassifyLv.onRefreshComplete();
					mActivity.mRefreshPending = false;
					// Status 0 carries the page JSON in "result" and 10000 shows STATUS_MSG; any
					// other code only hides the loading overlay.
					if (statusCode == 0) {
						String result = bundle.getString("result");
						mActivity.updateData(result);
					} else if (statusCode == 10000) {
						String statusMsg = bundle.getString("STATUS_MSG");
						CommonToast.showToast(mActivity, statusMsg);
					}
					if (mActivity.mLoadingView != null) {
						mActivity.mLoadingView.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Created during field initialization, so it exists before onResume sends the first request.
	 */
	private Handler mHandler = new MyHandler(ThemeManagerActivity.this);
}
