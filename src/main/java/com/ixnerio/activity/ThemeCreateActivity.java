/*
 * Shows a form with a name field and a remark field that either creates a new theme or edits the
 * ThemeInfo passed in the launching intent under "info". initData picks the mode from that extra.
 * onClick sends the matching request through mDataHepler with mHandler, and MyHandler handles the
 * reply. A created theme opens ThemeDetailsActivity, while an edited theme returns its new name
 * and remark to the caller as RESULT_OK. The loading overlay is shown when a request is sent and
 * hidden on every reply of either kind.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 新建或编辑主题
 *
 */
public class ThemeCreateActivity extends BaseActivity implements View.OnClickListener {

	// 传递过来的ThemeInfo
	private ThemeInfo intentThemeInfo = null;
	private RelativeLayout mLoadingView = null;
	private EditText mThemeNameEdt = null;
	private EditText mThemeDetailsEdt = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_theme);
		super.initTopView();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any reply still queued for mHandler so that MyHandler does not touch the views or
		// start an activity after this screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		mThemeNameEdt = (EditText)findViewById(R.id.activity_create_theme_name_edt);
		mThemeDetailsEdt = (EditText)findViewById(R.id.activity_create_theme_details_edt);
		mLoadingView = (RelativeLayout)findViewById(R.id.loading_view);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		mTvTitle.setVisibility(View.VISIBLE);
		mIbBack.setVisibility(View.VISIBLE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText("完成");
		mTvRight.setTextColor(getResources().getColor(R.color.black));

		mIbBack.setOnClickListener(this);
		mTvRight.setOnClickListener(this);
		mLoadingView.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A ThemeInfo under "info" puts the screen into edit mode; without it intentThemeInfo
			// stays null and the screen creates a new theme.
			intentThemeInfo = (ThemeInfo)bundle.getSerializable("info");
		}
		if (bundle != null && intentThemeInfo != null) {
			mTvTitle.setText("编辑主题");
			mThemeNameEdt.setText(intentThemeInfo.getName());
			mThemeDetailsEdt.setText(intentThemeInfo.getRemark());
		} else {
			mTvTitle.setText("新建主题");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_back:
			finish();
			break;
		case R.id.id_tv_right:
			// Edit mode sends the theme's id together with the current texts, and the reply comes
			// back as EDIT_THEME_MSG.
			if (intentThemeInfo != null) {
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				Map<String, Object> paramRequest = new HashMap<String, Object>();
				paramRequest.put("id", intentThemeInfo.getId());
				paramRequest.put("name", mThemeNameEdt.getText().toString());
				paramRequest.put("remark", mThemeDetailsEdt.getText().toString());

				mDataHepler.editTheme(mHandler, paramRequest);
			} else {
				// Create mode needs a name that is not blank after trimming: for example "  "
				// shows the 请输入标题 toast and sends nothing, while the remark may be empty.
				if (mThemeNameEdt == null || mThemeDetailsEdt == null || mThemeNameEdt.getText().toString().trim().length() <= 0) {
					if (mThemeDetailsEdt != null || mThemeNameEdt != null) {
						CommonToast.showToast(this, "请输入标题");
					}
					return;
				}
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				Map<String, Object> paramRequest = new HashMap<String, Object>();
				paramRequest.put("name", mThemeNameEdt.getText().toString());
				paramRequest.put("remark", mThemeDetailsEdt.getText().toString());

				mDataHepler.createMyTheme(mHandler, paramRequest);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private static class MyHandler extends Handler {
		/**
		 * Held weakly so that a queued reply does not keep a finished activity in memory;
		 * handleMessage drops the message once the activity has been collected.
		 */
		private final WeakReference<ThemeCreateActivity> activityWeakReference;
		public MyHandler(ThemeCreateActivity activity) {
			activityWeakReference = new WeakReference<ThemeCreateActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			ThemeCreateActivity mActivity = activityWeakReference.get();
			if (mActivity == null)
				return;
			Bundle bundle = msg.getData();
			// STATUS_CODE 0 means success and 10000 carries a message for the user in STATUS_MSG;
			// any other code only hides the loading overlay.
			int statusCode = bundle.getInt("STATUS_CODE");
			switch (msg.what) {
				// 新建主题
				case ConstMessage.CREATE_MY_THEME_MSG:
					if (statusCode == 0) {
						String result = bundle.getString("result");

						// The new theme's type, id and name are read from the reply's "mySubject"
						// object and packed into an UpPhotoGroupInfo for ThemeDetailsActivity.
						JSONObject jsonObject = JSON.parseObject(result).getJSONObject("mySubject");
						Intent intent = new Intent();
						intent.setClass(mActivity, ThemeDetailsActivity.class);
						Bundle bundle1 = new Bundle();
						UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
						try {
							upPhotoGroupInfo.setType(jsonObject.getIntValue("type"));
							upPhotoGroupInfo.setId(jsonObject.getString("id"));
							upPhotoGroupInfo.setName(jsonObject.getString("name"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The extras passed on are the reply's own data bundle, with the new theme
						// added under "data".
						bundle.putSerializable("data", upPhotoGroupInfo);
						intent.putExtras(bundle);
						mActivity.startActivity(intent);
						mActivity.finish();
					} else if (statusCode == 10000) {
						String statusMsg = bundle.getString("STATUS_MSG");
						CommonToast.showToast(mActivity, statusMsg);
					}
					if (mActivity.mLoadingView != null) {
						mActivity.mLoadingView.setVisibility(View.GONE);
					}
					break;
				// 编辑主题
				case ConstMessage.EDIT_THEME_MSG:
					if (statusCode == 0) {
						Intent intent = new Intent();
						Bundle bundle1 = new Bundle();
						// The caller receives the texts as they stand in the fields when the reply
						// arrives, under "name" and "remark".
						bundle1.putString("name", mActivity.mThemeNameEdt.getText().toString());
						bundle1.putString("remark", mActivity.mThemeDetailsEdt.getText().toString());
						intent.putExtras(bundle1);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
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

	/**
	 * Created during field initialization, before onCreate runs, so mHandler already exists when
	 * onClick sends a request.
	 */
	private Handler mHandler = new MyHandler(ThemeCreateActivity.this);
}
