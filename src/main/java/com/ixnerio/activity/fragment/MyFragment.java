/*
 * Builds the "me" tab. Each time it resumes it shows the logged-in phone and the main baby's name
 * and picture. The baby is re-read from MyApplication's stored JSON on every resume, so changes
 * made on other screens appear when the user returns. Four rows start the baby-manage, order,
 * photo and settings screens.
 */
package com.ixnerio.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.activity.BabyManageActivity;
import com.ixnerio.activity.MyOrderActivity;
import com.ixnerio.activity.MyPhotoActivity;
import com.ixnerio.activity.SettingActivity;
import com.ixnerio.base.BaseFragment;
import com.ixnerio.utils.ImageLoaderUtils;

/**
 * 我的：当前账号和主宝宝，以及宝宝管理、我的订单、我的照片、设置的入口
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mBabyHeadImg;
	private TextView mBabyNameTv;
	private TextView mPhoneTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so any layout params on the root of fragment_me are not
		// applied.
		View mainView = inflater.inflate(R.layout.fragment_me, null);
		mBabyHeadImg = (ImageView) mainView.findViewById(R.id.me_baby_head_img);
		mBabyNameTv = (TextView) mainView.findViewById(R.id.me_baby_name_tv);
		mPhoneTv = (TextView) mainView.findViewById(R.id.me_phone_tv);
		mainView.findViewById(R.id.me_baby_manage).setOnClickListener(this);
		mainView.findViewById(R.id.me_my_order).setOnClickListener(this);
		mainView.findViewById(R.id.me_my_photo).setOnClickListener(this);
		mainView.findViewById(R.id.me_setting).setOnClickListener(this);
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 宝宝管理或推送可能换了主宝宝
		babyInfo = MyApplication.getInstance().readBabyInfo();
		// loginuser comes from BaseFragment; when it is null the phone line is left empty.
		mPhoneTv.setText(loginuser == null ? "" : loginuser.getPhone());
		mBabyNameTv.setText(babyInfo == null ? "" : babyInfo.getName());
		// With no baby the URL passed is null, and motx_icon_03 is given to loadImage as the
		// fallback image.
		ImageLoaderUtils.loadImage(babyInfo == null ? null : babyInfo.getPic(), mBabyHeadImg, R.drawable.motx_icon_03);
	}

	@Override
	public void onClick(View v) {
		// Only the four row ids registered in onCreateView reach this switch; any other id falls
		// through and does nothing.
		switch (v.getId()) {
			case R.id.me_baby_manage:
				startActivity(new Intent(getActivity(), BabyManageActivity.class));
				break;
			case R.id.me_my_order:
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.me_my_photo:
				startActivity(new Intent(getActivity(), MyPhotoActivity.class));
				break;
			case R.id.me_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
		}
	}
}
