/*
 * Base screen class that the app's activities extend. onCreate registers the screen with the
 * application's activity manager and loads the logged-in user, baby info, a data helper and a
 * cache. It also locks portrait orientation and, above API 9, sets a thread policy that permits
 * all operations; onDestroy unregisters the screen. The class offers toast overloads that all end
 * in the shared BaseToast, a loading dialog built on first use, input checks and screen-size
 * readers. A knowledge-URL request hands its result to subclasses through an overridable hook, and
 * onResume and onPause report to MobclickAgent.
 */
package com.ixnerio.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.ACache;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.RegValidateUtil;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.db.DataHepler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
	protected DataHepler mDataHepler = null;
	protected TextView mTvTitle;
	protected ImageButton mIbBack;
	protected TextView mTvRight;
	protected ImageButton mRightBtn = null;

	protected long startIndex = 0;
	protected int pageSize = 11;
	public Activity mActivty;
	protected UserInfo loginuser;
	protected BabyInfo babyInfo;
	/**
	 * The loading dialog shared by BaseShowDialog and mDismiss; it stays null until loadingDialog
	 * first builds it.
	 */
	private Dialog dialog;
	public ACache aCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the manager drops this screen once it is
		// destroyed.
		MyApplication.getInstance().getActivityManager().addActivity(this);
		mActivty = this;
		mDataHepler = new DataHepler();
		loginuser = MyApplication.getInstance().readLoginUser();
		// babyInfo is read once here, while loginuser is read again in every onResume.
		babyInfo = MyApplication.getInstance().readBabyInfo();
		aCache=ACache.get(mActivty);
		// StrictMode exists from API 9; this branch runs on levels above 9 and lifts every
		// thread-policy check, so disk or network work on the main thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getActivityManager().removeActivity(this);
	}

	/**
	 * Must run after setContentView: each lookup returns null when the current layout has no view
	 * with that id.
	 */
	public void initTopView() {

		mIbBack = (ImageButton) findViewById(R.id.id_ib_back);

		mTvTitle = (TextView) findViewById(R.id.id_tv_tittle);
		mTvRight = (TextView) findViewById(R.id.id_tv_right);
		mRightBtn = (ImageButton) findViewById(R.id.id_tv_right_btn);
	}

	/**
	 * Both animators start together and grow the view from its current scale to 125% over one
	 * second; resetAnim animates it back to 100% the same way.
	 */
	protected void startAnim(View view) {
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
				1.25f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
				1.25f);
		scaleXAnimator.setDuration(1000).start();
		scaleYAnimator.setDuration(1000).start();
		
	}

	protected void resetAnim(View view) {
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX",
				1.0f);
		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY",
				1.0f);
		scaleXAnimator.setDuration(1000).start();
		scaleYAnimator.setDuration(1000).start();
		
	}

	/**
	 * Formats only when arguments are given, so a message such as "100%" passed alone is shown as
	 * is instead of failing in String.format.
	 */
	protected void toast(int duration, String msg, Object... args) {
		if (args != null && args.length > 0) {
			msg = String.format(msg, args);
		}
		Toast toast = BaseToast.makeText(this, msg, duration);
		toast.show();
	}

	protected void toast(String msg, Object... args) {
		toast(Toast.LENGTH_LONG, msg, args);
	}

	/**
	 * getString has already applied args, so the text goes on with no arguments and is not
	 * formatted a second time.
	 */
	protected void toast(int duration, int resId, Object... args) {
		toast(duration, getResources().getString(resId, args));
	}

	/**
	 * Dismissing before any show first builds the dialog and then dismisses it, so an early call
	 * does not meet a null dialog.
	 */
	public void mDismiss() {
		loadingDialog().dismiss();
	}
	public void BaseShowDialog(){
		loadingDialog().show();
	}

	/** The loading dialog, built when a screen first shows or dismisses it. */
	private Dialog loadingDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.transparentDialog);
			dialog.setContentView(R.layout.loading_dialog);
		}
		return dialog;
	}

	protected void toast(int resId, Object... args) {
		toast(Toast.LENGTH_LONG, resId, args);
	}

	/**
	 * Empty hook; BaseApplication forwards connect events here for the screen set as its current
	 * activity.
	 */
	public void onConnect(BaseNetworkUtils.NetType type) {

	}

	/**
	 * The call resolves to toast(int resId, Object...) and shows a long toast.
	 */
	public void onDisconnect() {
		toast(R.string.NetworkDisconnected);
	}

	public void back(View view) {
		finish();
	}

	public int getVmWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getVmHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read again so that a login or logout made on another screen is seen when this one comes
		// back to the front.
		loginuser = MyApplication.getInstance().readLoginUser();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void all_finish(View view) {
		finish();
	}

	/**
	 * 判断数据为空。
	 * 
	 * @param data
	 *            参数。
	 * @param tip
	 *            提示信息。
	 */
	public boolean isNullInfo(String data, String tip) {
		boolean isNull = false;
		if (StringUtils.isBlank(data)) {
			Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT).show();
			isNull = true;
		}
		return isNull;
	}

	/**
	 * 获取本地版本号
	 */
	public String getVesion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 设置对话框的大小
	 * */
	public void dialogSettings(Dialog mDialog) {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 1); // 高度设置为屏幕高度
		p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕宽度
		mDialog.getWindow().setAttributes(p); // 设置生效
	}

	public void mToast(String str) {
		BaseToast.makeText(this, str, BaseToast.LENGTH_SHORT).show();
	}

	/**
	 * Checks in order: blank input, then RegValidateUtil's pattern, then a minimum of 11
	 * characters. Each failure shows its own toast, and true is returned only when all three pass.
	 */
	protected boolean isValidPhone(String phone) {
		boolean isValid = false;
		if (StringUtils.isBlank(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (!RegValidateUtil.validatePhone(phone)) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT)
						.show();
			} else if (phone.length() < 11) {
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * 获取知识url
	 */
	public void getKnowledgeUrl(final long paramKnowledgeId) {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("id", paramKnowledgeId);
		HttpUtil.post(Constants.ServerURL.getknowledgeurl, requestData, null,
				new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject paramData) {
						super.onSuccess(paramData);
						handleGetKnowledgeUrlBack(0, "", paramData);
					}

					@Override
					public void onFailed(int paramFailCode,
							String paramFailMessage) {
						super.onFailed(paramFailCode, paramFailMessage);
						handleGetKnowledgeUrlBack(paramFailCode,
								paramFailMessage, null);
					}
				});
	}

	/**
	 * A nonzero code shows the message. Code 0 reads the "url" field and passes it to
	 * handleGetKnowledgeUrlSuccess; an exception while reading is printed and the hook is skipped.
	 */
	private void handleGetKnowledgeUrlBack(int paramCode, String paramMsg,
			JSONObject paramData) {
		if (paramCode != 0) {
			BaseToast.makeText(this, paramMsg, BaseToast.LENGTH_SHORT).show();
		} else {
			try {
				String url = CommonTools
						.getStringFromObj(paramData.get("url"));
				handleGetKnowledgeUrlSuccess(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empty hook for subclasses to override; it is reached only on the success path of
	 * getKnowledgeUrl.
	 */
	public void handleGetKnowledgeUrlSuccess(String paramUrl) {
	}
}
