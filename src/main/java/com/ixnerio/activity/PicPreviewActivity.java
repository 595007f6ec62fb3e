/*
 * Variant of the photo preview in which a clickable row with a check icon toggles selection. The
 * launching extras add "type" and "maxPage". Type 1 hides the row and the counter, so the screen
 * only views photos. Type 2 caps the selection at maxPage and mirrors each change into the static
 * TemplateActivity.picIdList. Any other type allows selection without a cap. The mutated list goes
 * back to the caller as "data" with RESULT_OK, through back().
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.adapter.PhotoPreviewPageAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.PhotoPreviewInfo;

import java.io.Serializable;
import java.util.List;

public class PicPreviewActivity extends BaseActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private ViewPager mPreviewViewPager;

    private PhotoPreviewPageAdapter mViewPageAdapter;

    private RelativeLayout mRlTop;

    private View mDivView;

    private TextView mTvEnsure;

    private ImageView selectedIm;

    private List<PhotoPreviewInfo> mPhotoPreviewInfos = null;

    private int mCurrentPosition = 0;
    /**
     * Mode read from the "type" extra; it selects the view-only, capped-and-mirrored, or uncapped
     * behaviour described above.
     */
    private int type=0;
    /**
     * Largest number of photos selectable when type is 2.
     */
    private int maxPage=0;

    /**
     * Running count of checked photos, seeded from the incoming list and changed by one per
     * toggle.
     */
    private int selectSum=0;

    private LinearLayout selectLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);

        // Runs before initView, because initView styles mTvTitle and wires mIbBack from the base
        // top bar.
        super.initTopView();

        initView();
        initData();
    }

    private void initView() {
        mRlTop = (RelativeLayout) findViewById(R.id.activity_photo_preview_top);
        mPreviewViewPager = (ViewPager) findViewById(R.id.activity_photo_preview_view_pager);
        selectedIm = (ImageView) findViewById(R.id.selectedIm);
        mTvEnsure = (TextView) findViewById(R.id.activity_photo_preview_selected_num);
        mDivView = findViewById(R.id.id_view_div);
        mTvTitle.setTextColor(getResources().getColor(R.color.white));
        mTvTitle.setShadowLayer(5.0f, 0, 3.0f,getResources().getColor(R.color.text_shadow_color));
        mRlTop.setBackgroundColor(getResources().getColor(R.color.common_transparent_black_bg_color));
        mDivView.setVisibility(View.INVISIBLE);
        mRlTop.bringToFront();
        selectLL = (LinearLayout) findViewById(R.id.selectLL);
        selectLL.setOnClickListener(this);
        mRlTop.setOnClickListener(this);
        mIbBack.setOnClickListener(this);
        mPreviewViewPager.setOnPageChangeListener(this);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mPhotoPreviewInfos = (List<PhotoPreviewInfo>) bundle
                .getSerializable("data");
        mCurrentPosition = bundle.getInt("position");

        // Bundle.getInt returns 0 for an absent key, so a missing "type" means uncapped selection
        // and a missing "maxPage" means 0.
        type=bundle.getInt("type");
        maxPage=bundle.getInt("maxPage");
        // View-only mode hides both the selection row and the selected-count text.
        if(type==1){
            selectLL.setVisibility(View.GONE);
            mTvEnsure.setVisibility(View.GONE);
        }

        mViewPageAdapter = new PhotoPreviewPageAdapter(mPhotoPreviewInfos);
        mPreviewViewPager.setAdapter(mViewPageAdapter);
        mPreviewViewPager.setCurrentItem(mCurrentPosition);

        // Counts the photos the caller already marked, so the cap check starts from the real
        // total.
        for (PhotoPreviewInfo photoPreviewInfo : mPhotoPreviewInfos) {
            if (photoPreviewInfo.isChecked()) {
                selectSum++;
            }
        }
        updateSetectStatus();
    }


    /**
     * 更新按钮
     */
    private void updateSetectStatus() {
        // Picks the icon from the current photo's flag. This is the icon that stays on screen
        // after every toggle, since onClick calls this method last.
        if (mPhotoPreviewInfos.get(mCurrentPosition).isChecked()) {
            selectedIm.setImageResource(R.drawable.pic_gouxuan_icon2_03);
        } else {
            selectedIm.setImageResource(R.drawable.pic_gouxuan_icon1_03);
        }
        updateSelectedNum();
        updateTitle(mCurrentPosition + 1);
    }

    /**
     * 更新选中数量
     */
    private void updateSelectedNum() {
        String sAgeFormat = getResources().getString(R.string.preview_selected_num);
        String sFinalAge = String.format(sAgeFormat, selectSum, mPhotoPreviewInfos.size());
        mTvEnsure.setText(sFinalAge);
    }

    /**
     * 更新标题
     */
    private void updateTitle(int paramCurrentNo) {
        mTvTitle.setText(new StringBuilder(String.valueOf(paramCurrentNo))
                .append("/").append(mPhotoPreviewInfos.size()).toString());
    }

    /**
     * Scroll callbacks are needed for the listener interface; this screen reacts only to page
     * selection.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
            case R.id.selectLL:
                // select中
                if(mPhotoPreviewInfos.get(mCurrentPosition).isChecked()){
                    mPhotoPreviewInfos.get(mCurrentPosition).setChecked(false);
                    selectedIm.setImageResource(R.drawable.pic_gouxuan_icon2_03);
                    if(type==2)TemplateActivity.picIdList.remove(mPhotoPreviewInfos.get(mCurrentPosition).getId());
                    selectSum--;
                    updateSetectStatus();
                }else{
                    // Checking is allowed when the type is not 2, or when fewer than maxPage
                    // photos are selected. For example, with maxPage 3, a count of 2 may rise to
                    // 3, while a count of 3 shows "最多选3张". With maxPage 0 in type 2, no photo can
                    // be checked.
                    if(type!=2||selectSum<=maxPage-1){
                        mPhotoPreviewInfos.get(mCurrentPosition).setChecked(true);
                        // Adds the id to the shared static list, so TemplateActivity sees the
                        // selection without waiting for the result intent.
                        if(type==2)TemplateActivity.picIdList.add(mPhotoPreviewInfos.get(mCurrentPosition).getId());
                        selectSum++;
                        selectedIm.setImageResource(R.drawable.pic_gouxuan_icon1_03);
                        updateSetectStatus();
                    }else{
                        mToast("最多选"+maxPage+"张");
                    }

                }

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
        super.onBackPressed();
        back();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key's release goes straight to back() and is reported as handled.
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
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Sends back the list itself, including the flags changed here, under "data".
        bundle.putSerializable("data", (Serializable) mPhotoPreviewInfos);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
