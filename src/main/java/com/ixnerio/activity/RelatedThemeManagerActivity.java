/*
 * Lets the user see, remove and add the themes linked to one picture, whose id arrives through
 * startThisActivity. onCreate reads the id and fetches the linked list, and changePageMode
 * switches between that list and a search panel. Typing in the panel posts keyword searches; only
 * one search request is in flight at a time, and edits made meanwhile set a flag so one more
 * search follows the reply. A delete removes the matching entry locally once the server confirms
 * it, while an add reloads the whole linked list. After either list loads, updateAddedTheme marks
 * the search results whose names match a linked theme.
 */
package com.ixnerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.adapter.RelatedThemeAdapter;
import com.ixnerio.adapter.SearchThemeAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.SearchThemeInfo;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedThemeManagerActivity extends BaseActivity {
	/**
	 * Puts picId under the literal "picid", which must stay equal to PIC_ID so that getIntentData
	 * finds it.
	 */
	public static void startThisActivity(Context _Activity, long picId) {
		Intent intent = new Intent();
		intent.setClass(_Activity, RelatedThemeManagerActivity.class);
		Bundle b = new Bundle();
		b.putLong("picid", picId);
		intent.putExtras(b);
		_Activity.startActivity(intent);
	}

	private static final String PIC_ID = "picid";
	private RelativeLayout mRlTop;
	private TextView mTvCancel;
	private ListView mThemeListView;
	private LinearLayout mLlThemeSearch;
	private EditText mEtAddTheme;
	private ListView mLvThemeSearch;

	/**
	 * Stays 0 when the extra is absent, because getIntentData falls back to 0.
	 */
	private long mPicId = 0;
	/**
	 * Refilled in place with clear and addAll and then announced to mRelatedThemeAdapter through
	 * notifyDataSetChanged; delete replies also remove entries from it directly.
	 */
	private ArrayList<ThemeInfo> mThemeInfoList;
	private RelatedThemeAdapter mRelatedThemeAdapter;
	/**
	 * Holds the latest search reply; updateAddedTheme sets each entry's added flag against the
	 * linked themes.
	 */
	private ArrayList<SearchThemeInfo> mSearchThemeInfoList;
	private SearchThemeAdapter mSearchThemeAdapter;
	// 0: related theme list, 1: add theme (search)
	private int mPageMode = 0;
	/**
	 * mIsSearching is true from the moment searchThemeList posts until its reply is handled;
	 * mIsNeedSearch records edits made in that window.
	 */
	private boolean mIsSearching = false;
	private boolean mIsNeedSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_theme_manager);
		// Order matters: initData sets adapters on list views found in initView, and initListener
		// registers callbacks on adapters created in initData.
		this.getIntentData();
		this.initView();
		this.initData();
		this.initListener();
	}

	private void getIntentData() {

		mPicId = getIntent().getLongExtra(PIC_ID, 0);
	}

	private void initView() {
		// mTvRight and mTvTitle come from BaseActivity; the right-hand text becomes the button
		// that opens search mode.
		super.initTopView();
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(getResources().getText(R.string.pic_related_theme_add));
		mTvTitle.setText(getResources().getText(R.string.pic_related_theme));
		mRlTop = (RelativeLayout) findViewById(R.id.il_pic_related_theme_top);
		mThemeListView = (ListView) findViewById(R.id.ll_pic_related_theme);
		mLlThemeSearch = (LinearLayout) findViewById(R.id.ll_pic_related_theme_add);
		mTvCancel = (TextView) findViewById(R.id.tv_pic_related_theme_add_cancel);
		mEtAddTheme = (EditText) findViewById(R.id.et_pic_related_theme_add);
		mLvThemeSearch = (ListView) findViewById(R.id.lv_pic_related_theme_add);

	}

	private void initData() {
		// Creates each list only if it is missing, then builds both adapters over the lists and
		// starts the first fetch of linked themes.
		if (mThemeInfoList == null) {
			mThemeInfoList = new ArrayList<ThemeInfo>();
		}
		mRelatedThemeAdapter = new RelatedThemeAdapter(this, mThemeInfoList);
		mThemeListView.setAdapter(mRelatedThemeAdapter);

		if (mSearchThemeInfoList == null) {
			mSearchThemeInfoList = new ArrayList<SearchThemeInfo>();
		}
		mSearchThemeAdapter = new SearchThemeAdapter(this, mSearchThemeInfoList, "主题");
		mLvThemeSearch.setAdapter(mSearchThemeAdapter);
		this.getPicRelatedTheme(mPicId);
	}

	private void initListener() {
		mTvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePageMode(1);
			}
		});

		mIbBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changePageMode(0);
			}
		});

		mEtAddTheme.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("onTextChanged watcher: s->" + s + "start->" + start + " before->" + before + "count->"
						+ count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtils.d("beforeTextChanged watcher: s->" + s + "start->" + start + " after->" + after + "count->"
						+ count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.d("afterTextChanged watcher: " + s.toString());
				// Searches with the trimmed text, which may be empty. Example: typing "a" starts a
				// search; typing "b" before the reply only sets the flag, and the reply for "a"
				// then triggers a search for "ab".
				if (!mIsSearching) {
					searchThemeList(mEtAddTheme.getText().toString().trim());
				} else {
					// a search is running; search again once it returns
					mIsNeedSearch = true;
				}
			}

		});
		mRelatedThemeAdapter.setmDelButtonClickListener(new RelatedThemeAdapter.delButtonClickListener() {

			@Override
			public void onClick(int position) {
				// Ignores positions outside the list; the theme id is stored as a string and
				// converted to a long before the delete request.
				if (mThemeInfoList != null && position < mThemeInfoList.size()) {
					long id = CommonTools.getlongFromString(mThemeInfoList.get(position).getId());
					delPicRelatedTheme(id);
				} else {
					LogUtils.e("position: " + position + " mThemeInfoList is error！");
				}

			}
		});

		mSearchThemeAdapter.setmSelButtonClickListener(new SearchThemeAdapter.SelectButtonClickListener() {

			@Override
			public void onClick(int position) {
				if (mSearchThemeInfoList != null && position < mSearchThemeInfoList.size()) {
					// Sends the chosen search result with the current picture id; the reply
					// reloads the linked list.
					addPicRelatedTheme(mSearchThemeInfoList.get(position), mPicId);
				} else {
					LogUtils.e("position: " + position + " mSearchThemeInfoList is error！");
				}
				
			}
		});
	}

	/**
	 * Mode 0 shows the top bar and linked list, hides the search panel and closes the keyboard;
	 * mode 1 does the reverse. Any other value only updates mPageMode, which updateAddedTheme
	 * reads.
	 */
	private void changePageMode(int pageMode) {
		mPageMode = pageMode;
		if (pageMode == 0) {
			mRlTop.setVisibility(View.VISIBLE);
			mThemeListView.setVisibility(View.VISIBLE);
			mLlThemeSearch.setVisibility(View.GONE);
			CommonTools.closeKeyboard(this);
		} else if (pageMode == 1) {
			mRlTop.setVisibility(View.GONE);
			mThemeListView.setVisibility(View.GONE);
			mLlThemeSearch.setVisibility(View.VISIBLE);
			CommonTools.showKeyboard(this, mEtAddTheme);
		}
	}

	private void getPicRelatedTheme(final long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Asks for a single page of 20 items starting at index 0; no later pages are requested.
		map.put("startIndex", 0);
		map.put("pageSize", 20);
		map.put("id", id);
		HttpUtil.post(Constants.ServerURL.picrelatedthemelist, map, loginuser, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				// Every handler here uses code 0 with an empty message for success and passes the
				// server's code and message on failure.
				handleGetRelatedThemeListBack(0, "", paramData);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleGetRelatedThemeListBack(paramFailCode, paramFailMessage, null);
			}
		});
	}

	private void handleGetRelatedThemeListBack(int paramCode, String paramMsg, JSONObject paramData) {
		// On failure only the message is shown and the current list is kept.
		if (paramCode != 0) {
			BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Reads the "list" field. A null parse result leaves the old entries, yet the
				// adapter is still refreshed; parsing errors are caught and printed.
				List<ThemeInfo> tempListData = JSONObject.parseArray(paramData.getString("list"), ThemeInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					if (mThemeInfoList != null) {
						mThemeInfoList.clear();
					} else {
						mThemeInfoList = new ArrayList<ThemeInfo>();
					}
					mThemeInfoList.addAll(tempListData);
				}
				mRelatedThemeAdapter.notifyDataSetChanged();
				// Marks search results again, because the set of linked names may have changed.
				updateAddedTheme();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void delPicRelatedTheme(final long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		HttpUtil.post(Constants.ServerURL.delpicrelatedthemelist, map, loginuser, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				// The id is captured so the reply handler knows which entry to drop.
				handleDelRelatedThemeListBack(0, "", paramData, id);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleDelRelatedThemeListBack(paramFailCode, paramFailMessage, null, id);
			}
		});
	}

	private void handleDelRelatedThemeListBack(int paramCode, String paramMsg, JSONObject paramData, long id) {
		if (paramCode != 0) {
			BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
		} else {
			BaseToast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			try {
				if (mThemeInfoList != null) {
					// Stops right after the first match: removing inside a for-each and then
					// continuing would throw ConcurrentModificationException. Only one entry with
					// that id is removed.
					for (ThemeInfo temInfo : mThemeInfoList) {
						if (CommonTools.getlongFromString(temInfo.getId()) == id) {
							mThemeInfoList.remove(temInfo);
							break;
						}
					}
				}
				mRelatedThemeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addPicRelatedTheme(SearchThemeInfo paramThemeInfo, long picId) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the result's own id and type together with the picture id under "pictureId".
		map.put("id", paramThemeInfo.getId());
		map.put("type", paramThemeInfo.getType());
		map.put("pictureId", picId);
		HttpUtil.post(Constants.ServerURL.addpicrelatedtheme, map, loginuser, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				handleAddRelatedThemeListBack(0, "", paramData);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleAddRelatedThemeListBack(paramFailCode, paramFailMessage, null);
			}
		});
	}

	private void handleAddRelatedThemeListBack(int paramCode, String paramMsg, JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
		} else {
			try {
				BaseToast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				// Reloads the full linked list rather than inserting locally, so the new theme
				// appears as the server returns it and the search marks are refreshed.
				getPicRelatedTheme(mPicId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void searchThemeList(final String paramKeyWd) {
		// Set before the request; handleGetSearchThemeListBack clears it on both success and
		// failure.
		mIsSearching = true;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", paramKeyWd);
		HttpUtil.post(Constants.ServerURL.searchthemelist, map, loginuser, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject paramData) {
				super.onSuccess(paramData);
				handleGetSearchThemeListBack(0, "", paramData, paramKeyWd);
			}

			@Override
			public void onFailed(int paramFailCode, String paramFailMessage) {
				super.onFailed(paramFailCode, paramFailMessage);
				handleGetSearchThemeListBack(paramFailCode, paramFailMessage, null, paramKeyWd);
			}
		});
	}

	private void handleGetSearchThemeListBack(int paramCode, String paramMsg, JSONObject paramData, String keyWd) {
		// Cleared first so that the follow-up search at the end can start, even after a failed
		// request.
		mIsSearching = false;
		if (paramCode != 0) {
			BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
		} else {
			try {
				List<SearchThemeInfo> tempListData = JSONObject.parseArray(paramData.getString("list"), SearchThemeInfo.class);
				if (tempListData == null) {
					LogUtils.e("tempListData is null!");
				} else {
					if (mSearchThemeInfoList != null) {
						mSearchThemeInfoList.clear();
					} else {
						mSearchThemeInfoList = new ArrayList<SearchThemeInfo>();
					}
					mSearchThemeInfoList.addAll(tempListData);
				}
				// Gives the adapter the keyword these results were fetched for, which may differ
				// from the text now in the field.
				mSearchThemeAdapter.setmSpecStr(keyWd);
				mSearchThemeAdapter.notifyDataSetChanged();
				updateAddedTheme();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Searches the field's current text, not the text that was pending, so several quick edits
		// collapse into one more request.
		if (mIsNeedSearch) {
			searchThemeList(mEtAddTheme.getText().toString().trim());
			mIsNeedSearch = false;
		}

	}

	// marks search results whose name is already among the related themes
	private void updateAddedTheme() {
		// Skipped while the search panel is hidden; switching to mode 1 does not run it, so marks
		// update only on the next search reply or list reload.
		if (mPageMode == 0) {
			return;
		}
		// When either list fails CommonTools.isListAvailable, the existing marks are left
		// unchanged.
		if (CommonTools.isListAvailable(mThemeInfoList) && CommonTools.isListAvailable(mSearchThemeInfoList)) {
			for (SearchThemeInfo tempSearchInfo : mSearchThemeInfoList) {
				// Resets each mark first so that themes removed since the last pass are unmarked.
				// Names must match exactly and blank names never match: with the linked theme
				// "Sea", only the result "Sea" is marked and "Seaside" is not.
				tempSearchInfo.setAdded(false);
				for (ThemeInfo tempThemeInfo : mThemeInfoList) {
					if (!StringUtils.isBlank(tempThemeInfo.getName()) && !StringUtils.isBlank(tempSearchInfo.getName())) {
						if (tempThemeInfo.getName().equals(tempSearchInfo.getName())) {
							tempSearchInfo.setAdded(true);
							break;
						}
					}
				}
			}
			if(mSearchThemeAdapter != null){
				mSearchThemeAdapter.notifyDataSetChanged();
			}
		} else {
			LogUtils.e("themeInfoList or searchThemeInfoList is null!");
		}
	}
}
