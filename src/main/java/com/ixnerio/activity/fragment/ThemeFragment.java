/*
 * Shows a pull-to-refresh list of recommended themes with a local "my themes" placeholder kept as
 * the first row, plus a top-right popup menu and a one-time guide dialog. onCreateView seeds the
 * list and adapter. Each onResume and each pull-down sends a paged request through mDataHepler
 * with mHandler, and MyHandler hands successful results to updateData, which merges the JSON into
 * mThemeInfos through analysisThemeData and refreshes the adapter. startIndex and pageSize are
 * shared by the request builders and the parser, so parsing relies on startIndex still holding the
 * value of the request being answered. The loading overlay is hidden either by the handler or,
 * when the guide may appear, by the first finished image load.
 */
package com.ixnerio.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.ThemeCreateActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.activity.ThemeManagerActivity;
import com.ixnerio.activity.ThemeMyListActivity;
import com.ixnerio.adapter.ThemeLVAdapter;
import com.ixnerio.base.BaseFragment;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.utils.ViewUtil;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.widget.MenuPopupWindow;
import com.ixnerio.views.widget.guidepage.GuidePageThemeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the list's click, refresh and load-more callbacks and the popup's dismiss callback
 * itself, so this one instance is registered as listener for the title button, the loading
 * overlay, both menu entries, the list and the popup.
 */
@SuppressLint({ "ValidFragment", "InflateParams", "HandlerLeak" })
public class ThemeFragment extends BaseFragment implements View.OnClickListener,
		PopupWindow.OnDismissListener, PLA_AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private Context mContext = null;// 上下文对象
	private View mContentView;// 主体的View

	private XListView mThemeLv = null;// 主题主界面点拍
	private RelativeLayout mLoadingView = null;// 数据载入画面

	// Index 0 is the placeholder with isMyTheme set and server themes follow, so a row's server
	// offset is its index minus one.
	private List<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();// 主题数据(第一项是"我的")
	private ThemeLVAdapter mThemeLVAdapter = null;// 主题点拍 辅助

	private MenuPopupWindow menuPop = null;// 主菜单
	// MyHandler holds the fragment only weakly, so queued replies do not keep a destroyed fragment
	// alive.
	private Handler mHandler = new MyHandler(this);// 消息传递辅助

	private GuidePageThemeFragment mGuidePage = null;// 引导页
	// Set on every onCreateView and cleared by the first finished image load, so the guide is
	// offered at most once per view creation; MyHandler also reads it to decide whether to leave
	// the overlay up.
	private boolean isCanShowGuidePage = false; // 是否显示引导页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mContentView = inflater.inflate(R.layout.fragment_theme, null);
		isCanShowGuidePage = true;
		initView();
		initData();
		mThemeLv.setHeardViewVisiblity();
		return mContentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies so none is handled after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mGuidePage != null) {
			mGuidePage.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (menuPop != null) {
			menuPop.dismiss();
		}
	}

	@Override
	public void onResume() {
		// Requests the first page on every resume, including the first one after onCreateView.
		onRefresh();
		super.onResume();
	}


	/**
	 * 下拉刷新
	 */
	private void pullRefresh() {
		// A zero start marks a fresh load; analysisThemeData then discards the old rows instead of
		// merging into them.
		startIndex = 0;
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		paramRequest.put("startIndex", startIndex);
		paramRequest.put("pageSize", pageSize);

		mDataHepler.getRecommendThemeList(mHandler, paramRequest);
	}


	/**
	 * 上拉加载更多
	 */
	private void loadMore() {
		// Skips the placeholder row: with the placeholder plus 9 themes loaded, size is 10 and the
		// next request starts at server offset 9.
		startIndex = mThemeInfos.size() - 1;
		Map<String, Object> paramRequest = new HashMap<String, Object>();
		paramRequest.put("startIndex", startIndex);
		paramRequest.put("pageSize", pageSize);

		mDataHepler.getRecommendThemeList(mHandler, paramRequest);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		if (mContentView != null) {
			mTopLay = (RelativeLayout) mContentView
					.findViewById(R.id.fragment_theme_lv_top);
			mBtnBack = (ImageButton) mContentView.findViewById(R.id.id_ib_back);
			mTvTitile = (TextView) mContentView.findViewById(R.id.id_tv_tittle);
			mRightBtn = (ImageButton) mContentView
					.findViewById(R.id.id_tv_right_btn);
			mThemeLv = (XListView) mContentView
					.findViewById(R.id.fragment_theme_lv);

			mLoadingView = (RelativeLayout) mContentView
					.findViewById(R.id.loading_view);

			mBtnBack.setVisibility(View.INVISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
			mTvTitile.setText("主题");
			mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);

			// Load-more stays off until analysisThemeData sees a full page.
			mThemeLv.setPullRefreshEnable(true);
			mThemeLv.setPullLoadEnable(false);
			mRightBtn.setOnClickListener(this);
			mThemeLv.setOnItemClickListener(this);
			mThemeLv.setXListViewListener(this);

			// 点击屏蔽所有事件
			mLoadingView.setOnClickListener(this);
			mLoadingView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back hides a visible overlay and consumes the key; in every other case the
					// key is passed on.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& mLoadingView != null
							&& mLoadingView.getVisibility() == View.VISIBLE) {
						mLoadingView.setVisibility(View.GONE);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 第一项是"我的"
		ThemeInfo myThemeInfo = new ThemeInfo();
		myThemeInfo.setMyTheme(true);

		// Clearing first keeps exactly one placeholder when the view is recreated on the same
		// fragment.
		mThemeInfos.clear();
		mThemeInfos.add(myThemeInfo);

		mThemeLVAdapter = new ThemeLVAdapter(mContext, mThemeInfos);
		mThemeLVAdapter.setImageLoadingListener(new MyImageLoadFinishListener());
		mThemeLv.setAdapter(mThemeLVAdapter);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_right_btn:// 菜单
			showMenu(v, mContext);
			break;

		case R.id.menu_theme_manager_lay:
			// 主题管理
			Intent intent = new Intent();
			// The bundle passed to the manager screen carries no entries.
			intent.setClass(mContext, ThemeManagerActivity.class);
			Bundle localBundle = new Bundle();
			intent.putExtras(localBundle);
			startActivity(intent);
			break;
		case R.id.menu_theme_new_built_lay:
			// 创建自己的主题相册
			Intent intent1 = new Intent();
			intent1.setClass(mContext, ThemeCreateActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

	/**
	 * popwindow 隐藏事件
	 */
	@Override
	public void onDismiss() {
		// Restores the icon that showMenu swaps while the popup is open.
		mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
	}

	/**
	 * 主题listview子项点击事件
	 */
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the list index; a value outside 0 to size - 1 shows a toast
		// instead of opening anything.
		if (mThemeInfos == null || mThemeInfos.size() <= id || id < 0) {
			CommonToast.showToast(mContext, "数据错误,请刷新数据");
			return;
		}
		ThemeInfo itemInfo = mThemeInfos.get((int) id);
		if(itemInfo==null)return;
		// The placeholder row opens the user's own list with the placeholder's id; server rows
		// open details only when their type is not -1.
		if (itemInfo.isMyTheme()) {
			// 点击我的主题
			Intent intent = new Intent();
			intent.setClass(mContext, ThemeMyListActivity.class);
			Bundle localBundle = new Bundle();
			localBundle.putString(
					"id",
					mThemeInfos.get(Integer.parseInt(String.valueOf(id)))
							.getId());
			intent.putExtras(localBundle);
			startActivity(intent);
		} else {

			if (mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getType() != -1) {
				// 点击主题项目--系统主题
				Intent intent = new Intent();
				intent.setClass(mContext, ThemeDetailsActivity.class);
				Bundle localBundle1 = new Bundle();

				// Starts from the newest upload group stored for this theme id and type, or from
				// an empty one, then overwrites type, id and name with the row's values.
				UpPhotoGroupInfo upPhotoGroupInfo = UpPhotoUtil
						.getNewestUpPhotoGroupInfoByThemeId(
								mThemeInfos.get(
										Integer.parseInt(String.valueOf(id)))
										.getId(),
								mThemeInfos.get(
										Integer.parseInt(String.valueOf(id)))
										.getType());
				if (upPhotoGroupInfo == null) {
					upPhotoGroupInfo = new UpPhotoGroupInfo();
				}
				upPhotoGroupInfo.setType(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getType());
				upPhotoGroupInfo.setId(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getId());
				upPhotoGroupInfo.setName(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getName());
				localBundle1.putSerializable("data", upPhotoGroupInfo);
				intent.putExtras(localBundle1);
				startActivity(intent);
			}
		}

	}
	
	/**
	 * 主菜单
	 * @param v
	 * @param context
	 */
	private void showMenu(View v, Context context) {
		if (v == null || context == null)
			return;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conentView = inflater.inflate(R.layout.menu_theme, null);

		LinearLayout managerBtn = (LinearLayout) conentView
				.findViewById(R.id.menu_theme_manager_lay);
		LinearLayout themeNewBuiltBtn = (LinearLayout) conentView
				.findViewById(R.id.menu_theme_new_built_lay);

		managerBtn.setOnClickListener(this);
		themeNewBuiltBtn.setOnClickListener(this);
		// The popup is built once with the first inflated layout and reused on later calls.
		if (menuPop == null) {
			menuPop = new MenuPopupWindow((Activity) mContext, conentView, 90);
			menuPop.setOnDismissListener(this);
		}
		// Tapping the button toggles the popup; the icon is switched here and switched back in
		// onDismiss.
		if (menuPop.isShowing()) {
            menuPop.dismiss();
		} else {
			mRightBtn.setImageResource(R.drawable.theme_cd_icon2_03);
			// 显示窗口
			menuPop.showPopupWindow(mRightBtn, -6);
		}
	}

	@Override
	public void onRefresh() {
		pullRefresh();
	}

	@Override
	public void onLoadMore() {
		loadMore();
	}

	/**
	 * 刷新数据
	 * @param datas
	 */
	private void updateData(String datas) {

		// 更新Theme List
		if (analysisThemeData(datas)) {
			// Builds a new adapter only if none exists; otherwise the shared list was changed in
			// place and a notify is enough.
			if (mThemeLVAdapter == null) {
				mThemeLVAdapter = new ThemeLVAdapter(mContext, mThemeInfos);
				mThemeLv.setAdapter(mThemeLVAdapter);
			} else {
				mThemeLVAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 数据解析
	 * @param datas
	 * @return
	 */
	private boolean analysisThemeData(String datas) {
		try {
			if (datas != null) {
				// Works on a copy, so an exception while parsing lands in the catch, returns false
				// and leaves mThemeInfos unchanged.
				Vector<ThemeInfo> themeInfos = new Vector<ThemeInfo>();
				themeInfos.addAll(mThemeInfos);
				boolean isCreate = true;
				if (startIndex == 0) {
					themeInfos.clear();
				}
				// Re-adds the placeholder whenever the working list is empty, which covers every
				// fresh load.
				if (themeInfos.size() == 0) {
					ThemeInfo myThemeInfo = new ThemeInfo();
					myThemeInfo.setMyTheme(true);
					themeInfos.add(myThemeInfo);
				}
				JSONArray jsonArray = JSON.parseObject(
						datas).getJSONArray("list");
				// A short page means the server has no more rows, so load-more is turned off; a
				// full page turns it on.
				if (jsonArray.size() < pageSize) {
					mThemeLv.setPullLoadEnable(false);
				} else {
					mThemeLv.setPullLoadEnable(true);
				}
				int lenth = 0;
				// Reads at most pageSize - 1 entries: with pageSize 10, a page of 10 entries
				// merges 9, and a page of 4 merges all 4.
				if (jsonArray.size() >= pageSize) {
					lenth = pageSize - 1;
				} else {
					lenth = jsonArray.size();
				}
				if (lenth > 0) {
					JSONObject data;
					for (int i = 0; i < lenth; i++) {
						data = jsonArray.getJSONObject(i);
						ThemeInfo themeInfo = null;
						// Matches on id so a theme already in the list is updated in place rather
						// than added twice.
						for (ThemeInfo tthemeInfo : themeInfos) {
							if (CommonTools.getStringFromObj(data.get("id")).equals(
									tthemeInfo.getId())) {
								themeInfo = tthemeInfo;
								isCreate = false;
								break;
							}
						}

						if (themeInfo == null) {
							themeInfo = new ThemeInfo();
							isCreate = true;
						}
						themeInfo.setCreatetime(CommonTools
								.getStringFromObj(data.get("createtime")));
						themeInfo.setExamplePic(CommonTools
								.getStringFromObj(data.get("examplePic")));
						themeInfo.setPic(CommonTools.getStringFromObj(data
								.get("pic")));
						themeInfo.setId(CommonTools.getStringFromObj(data
								.get("id")));
						themeInfo.setName(CommonTools.getStringFromObj(data
								.get("name")));
						themeInfo.setPicSum(CommonTools
								.getlongFromObj(data.get("picSum")));
						themeInfo.setSubjectTypeId(CommonTools
								.getlongFromObj(data.get("subjectTypeId")));
                        themeInfo.setType(CommonTools.getIntFromObj(data.get("type")));
                        themeInfo.setTypeName(CommonTools.getStringFromObj(data
                                .get("typeName")));
						themeInfo
								.setPicHeight(CommonTools.getIntFromObj(data.get("height")));
						themeInfo.setPicWidth(CommonTools.getIntFromObj(data.get("width")));
						// isCreate is reset for each entry, so only entries with no matching id
						// are appended.
						if (isCreate) {
							themeInfos.add(themeInfo);
						}
					}
					// Replaces the contents of the shared list instead of the reference, because
					// the adapter was built on this same list object.
					mThemeInfos.clear();
					mThemeInfos.addAll(themeInfos);
					return true;
				} else {
					// 无数据
					if (startIndex == 0) {
						mThemeInfos.clear();
						ThemeInfo myThemeInfo = new ThemeInfo();
						myThemeInfo.setMyTheme(true);
						themeInfos.add(myThemeInfo);
						mThemeInfos.add(myThemeInfo);

						if (mLoadingView != null) {
							mLoadingView.setVisibility(View.GONE);
						}

						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * handler消息中介
	 * 
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<ThemeFragment> activityWeakReference;

		public MyHandler(ThemeFragment fragment) {
			activityWeakReference = new WeakReference<ThemeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// Does nothing if the fragment has already been collected.
			ThemeFragment mFragment = activityWeakReference.get();
			if (mFragment != null) {
				Bundle bundle = msg.getData();
				// A missing code reads as 0, the success case.
				int statusCode = bundle.getInt("STATUS_CODE");

				switch (msg.what) {
				case ConstMessage.GET_RECOMMEND_THEME_LIST_MSG:
                    // Ends both the refresh and the load-more animations, whichever one started
                    // the request.
                    mFragment.mThemeLv.stopRefresh();
                    mFragment.mThemeLv.stopLoadMore();
					LogUtils.i("alex----statusCode--->" + statusCode);
					if (statusCode == 0) {
						// 请求成功
						String result = bundle.getString("result");
						mFragment.updateData(result);
					} else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mFragment.getActivity(), statusMsg);
                        hideLoadImg(mFragment);
                    }
                    // On a first start while the guide may still appear, the overlay stays up and
                    // MyImageLoadFinishListener hides it after the first image loads.
                    if (mFragment.isCanShowGuidePage&&CommonTools.getDataFromSharedPreferences("isFirstStart").equals("isFirstStart")) {
                        return;
                    }
                    hideLoadImg(mFragment);
					break;
				default:
					break;
				}
			}
		}
        /**
         * 隐藏载入图
         * @param mFragment
         */
        private void hideLoadImg(ThemeFragment mFragment) {
            if (mFragment.mLoadingView != null) {
                mFragment.mLoadingView.setVisibility(View.GONE);
            }
        }
	}
	
	// Called by the adapter when a row image finishes loading, with the row view and its offsets
	// that position the guide.
	class MyImageLoadFinishListener implements ThemeLVAdapter.ImageLoadFinishListener {

				@Override
				public void loadFinish(String name,View childView,int startX,int startY,ThemeInfo theme) {
						// The flag is cleared right after showing, so later image loads only hide
						// the overlay.
						if (isCanShowGuidePage) {
							showGuideDialog(name,childView,startX,startY,theme);
							isCanShowGuidePage = false;
						}
						if (mLoadingView != null) {
							mLoadingView.setVisibility(View.GONE);
						}
				}
	}
	/**
	 * 显示引导页
	 */
	private void showGuideDialog(String tooltipString, View childView,
			final int margen_startX, final int margen_startY,final ThemeInfo itemInfo) {
		// Both guide buttons dismiss the guide and store "isHaveStarted" under "isFirstStart", so
		// later responses no longer keep the overlay up.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
                    case R.id.widget_guide_page_theme_fragment_cancel:
                        if (mGuidePage != null) {
                            mGuidePage.dismiss();
                            CommonTools.addDataToSharedPreferences("isFirstStart","isHaveStarted");
                        }
                        break;
				case R.id.widget_guide_page_theme_fragment_ensure:
					//添加照片
                    if(mGuidePage!=null){
                        mGuidePage.dismiss();
                        CommonTools.addDataToSharedPreferences("isFirstStart","isHaveStarted");
                    }
					Intent intent = new Intent();
					 intent.setClass(mContext, ImportPicFromPhoneActivity.class);
					 // Adds a new-task flag because the start comes from mContext rather than from
					 // the fragment.
					 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 创建一个btBundle装上要传递的值
					 Bundle localBundle = new Bundle();
					 UpPhotoGroupInfo info=new UpPhotoGroupInfo();
					 // Tells the import screen to continue to the details screen for the theme
					 // whose image triggered the guide.
					 info.setToActivity(ThemeDetailsActivity.class);
					 info.setType(itemInfo.getType());
					 info.setId(itemInfo.getId());
					 info.setName(itemInfo.getName());
					 info.setNeedFinishActivityName("ImportPicFromPhoneActivity");
					 localBundle.putSerializable("data", info);
					 intent.putExtras(localBundle);
					 mContext.startActivity(intent);
					 break;
				}
		    }
		};
		// Dismisses any earlier guide so only one dialog is shown at a time.
		if (mGuidePage != null) {
			mGuidePage.dismiss();
		}
		// Passes the top bar's height, presumably so the dialog can offset the highlighted row
		// below it.
		mGuidePage=new GuidePageThemeFragment(mContext,listener, tooltipString,
				childView, margen_startX, margen_startY,ViewUtil.getViewHeight(mTopLay));
		mGuidePage.showDialog();
	}
}
