/*
 * Full-screen pager for previewing photos passed in as a serializable list with a start position.
 * The user toggles each photo's checked flag. The title shows "current/total" and a counter shows
 * "selected/total". selectSum is counted once from the incoming flags, then each toggle keeps it
 * in step. The flags are changed on the list itself, and back() returns that list as "data" with
 * RESULT_OK. back() runs on a picture tap, the top back button, the back key and onBackPressed.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnerio.R;
import com.ixnerio.adapter.PhotoPreviewPageAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.utils.CommonToast;

import java.io.Serializable;
import java.util.List;

/**
 * 图片预览界面
 */
public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * 图片预览ViewPager
     */
    private ViewPager mPreviewViewPager;

    /**
     * viewPager的适配器
     */
    private PhotoPreviewPageAdapter mViewPageAdapter;

    /**
     * 顶部栏
     */
    private RelativeLayout mRlTop;

    /**
     * 分隔线
     */
    private View mDivView;

    /**
     * 确认选择按钮
     */
    private TextView mTvEnsure;

    /**
     * 是否选中按钮
     */
    private ToggleButton mTbSelect;

    /**
     * 图片数据
     */
    private List<PhotoPreviewInfo> mPhotoPreviewInfos = null;

    /**
     * 当前位置
     */
    private int mCurrentPosition = 0;

    /**
     * 已选中图片数量
     */
    private int selectSum = 0;

    /**
     * 是否已切换到最后一页
     */
    private boolean isShowLastToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);

        // The base class sets up the top bar first, because initView styles mTvTitle and wires
        // mIbBack.
        super.initTopView();

        // The order matters: initData needs the views and the page listener, and initListener
        // needs the adapter that initData creates.
        initView();
        initData();
        initListener();
    }

    /**
     * 加载控件
     */
    private void initView() {
        mRlTop = (RelativeLayout) findViewById(R.id.activity_photo_preview_top);
        mPreviewViewPager = (ViewPager) findViewById(R.id.activity_photo_preview_view_pager);
        mTbSelect = (ToggleButton) findViewById(R.id.activity_photo_preview_select_tog_btn);
        mTvEnsure = (TextView) findViewById(R.id.activity_photo_preview_selected_num);
        mDivView = findViewById(R.id.id_view_div);

        mTvTitle.setTextColor(getResources().getColor(R.color.white));

        // 设置文字阴影
        mTvTitle.setShadowLayer(5.0f, 0, 3.0f,
                getResources().getColor(R.color.text_shadow_color));
        mRlTop.setBackgroundColor(getResources().getColor(
                R.color.common_transparent_black_bg_color));

        mDivView.setVisibility(View.INVISIBLE);

        // Draws the translucent top bar above the pager so it stays visible over the photos.
        mRlTop.bringToFront();
        mTbSelect.setOnClickListener(this);
        mRlTop.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mTbSelect.setOnClickListener(this);
        mPreviewViewPager.setOnPageChangeListener(this);
    }

    /**
     * 获取数据
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The "data" extra must hold a List of PhotoPreviewInfo, and "position" must be a valid
        // index into it, because updateSetectStatus indexes the list at mCurrentPosition.
        mPhotoPreviewInfos = (List<PhotoPreviewInfo>) bundle
                .getSerializable("data");
        mCurrentPosition = bundle.getInt("position");
        mViewPageAdapter = new PhotoPreviewPageAdapter(mPhotoPreviewInfos);
        mPreviewViewPager.setAdapter(mViewPageAdapter);
        mPreviewViewPager.setCurrentItem(mCurrentPosition);

        // Seeds the counter from the flags the caller passed in. For example, a list of 9 with 2
        // already checked starts the counter at 2.
        for (PhotoPreviewInfo photoPreviewInfo : mPhotoPreviewInfos) {
            if (photoPreviewInfo.isChecked()) {
                selectSum++;
            }
        }
        updateSetectStatus();
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        // ViewPager点击事件监听
        mViewPageAdapter
                .setmViewPagerListener(new PhotoPreviewPageAdapter.ViewPagerListener() {
                    @Override
                    public void OnViewPagerPicClickListener(int paramPosition,
                                                            PhotoPreviewInfo paramPicInfo) {
                        // Tapping a picture closes the preview and returns the current selection,
                        // the same as pressing back.
                        back();
                    }
                });
    }

    /**
     * 更新按钮
     */
    private void updateSetectStatus() {
        // The toggle mirrors the flag of the page now shown, then the counter and title are
        // refreshed.
        if (mPhotoPreviewInfos.get(mCurrentPosition).isChecked()) {
            mTbSelect.setChecked(true);
        } else {
            mTbSelect.setChecked(false);
        }
        updateSelectedNum();
        updateTitle(mCurrentPosition + 1);
    }

    /**
     * 更新选中数量
     */
    private void updateSelectedNum() {
        String sAgeFormat = getResources().getString(R.string.preview_selected_num);
        // The format string takes two integers, the selected count and the list size, for example
        // 2 and 9.
        String sFinalAge = String.format(sAgeFormat, selectSum, mPhotoPreviewInfos.size());
        mTvEnsure.setText(sFinalAge);
    }

    /**
     * 更新标题
     */
    private void updateTitle(int paramCurrentNo) {
        // The title is one-based. At position 0 in a list of 5, it reads "1/5".
        mTvTitle.setText(new StringBuilder(String.valueOf(paramCurrentNo))
                .append("/").append(mPhotoPreviewInfos.size()).toString());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 预览滚动状态改变监听
        isShowLastToast = false;
        // Each scroll-state change first clears the flag, then sets it again only if the current
        // page is the last one. The toast below depends on this check.
        if (mCurrentPosition == mPhotoPreviewInfos.size() - 1 && !isShowLastToast) {
            isShowLastToast = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 预览滚动监听
        if (position == mPhotoPreviewInfos.size() - 1 && isShowLastToast) {
            // Shown on every scroll callback that reports the last position while the flag is set.
            // For 5 photos, a drag that starts on page index 4 triggers it.
            CommonToast.showToast(getApplicationContext(), "这是最后一张啦");
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 页面选中监听
        mCurrentPosition = position;
        updateSetectStatus();
    }

    @Override
    public void onClick(View paramView) {
        int id = paramView.getId();
        switch (id) {
            case R.id.activity_photo_preview_select_tog_btn:
                // select中
                if(mPhotoPreviewInfos.get(mCurrentPosition).isChecked()){
                    mPhotoPreviewInfos.get(mCurrentPosition).setChecked(false);
                    selectSum--;
                }else{
                    mPhotoPreviewInfos.get(mCurrentPosition).setChecked(true);
                    selectSum++;
                }
                updateSetectStatus();
                break;
            case R.id.id_ib_back:
                back();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The base call runs first, then back() sets the result and finishes.
        super.onBackPressed();
        back();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's release is consumed here and sent to back(), so this path never reaches
        // the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 返回方法
     */
    private void back() {
        // Returns the same list the pager showed, with its checked flags as the user left them,
        // under the "data" key.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", (Serializable) mPhotoPreviewInfos);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
