/*
 * Base fragment that, like BaseActivity, loads the logged-in user, baby info, a data helper and a
 * cache in onCreate, and reads the user again in onResume. It keeps the host activity captured at
 * onCreate for its toasts and cache. It also offers screen-size readers that need the fragment to
 * be attached, plus a layout animation for list children.
 */
package com.ixnerio.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.MyApplication;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.ACache;
import com.ixnerio.utils.db.DataHepler;

public class BaseFragment extends Fragment {
	protected DataHepler mDataHepler = null;
	private FragmentActivity mFragment;
	public RelativeLayout mTopLay = null;
	public ImageButton mBtnBack = null;
	public TextView mTvTitile = null;
	protected TextView mTvRight;
	protected ImageButton mRightBtn = null;

	protected long startIndex = 0;
	protected int pageSize = 11;
	protected UserInfo loginuser;
	protected BabyInfo babyInfo;

	public ACache aCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginuser = MyApplication.getInstance().readLoginUser();
		babyInfo = MyApplication.getInstance().readBabyInfo();
		mDataHepler = new DataHepler();
		// The host activity is captured once here; mToast and the cache both use it.
		mFragment = getActivity();
		aCache=ACache.get(mFragment);
	}

	@Override
	public void onResume() {
		super.onResume();
		loginuser = MyApplication.getInstance().readLoginUser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * getActivity returns null while the fragment is detached, so call this only while it is
	 * attached.
	 */
	public int getVmWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getVmHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;

	}

	public void mToast(String str) {
		BaseToast.makeText(mFragment, str, BaseToast.LENGTH_SHORT).show();
	}

	/**
	 * Each child fades in while sliding down from one of its own heights above, over 800 ms. The
	 * 0.5 delay starts each child 400 ms after the previous one, in layout order.
	 */
	protected LayoutAnimationController getAnimationController() {
		int duration = 800;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		// 前两个参数为X轴最初坐标和结束的坐标，后两个参数为y轴起始和结束的坐标，均相对于视图自身尺寸
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
