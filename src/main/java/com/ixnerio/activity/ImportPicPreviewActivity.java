/*
 * Shows a swipeable full-screen preview of pictures and lets the user tick or untick each one,
 * keeping the choice in two places at once. The picture list comes either from path strings in the
 * launch intent, all marked selected, or from the list held by ImportPicFromPhoneActivity, and the
 * selected paths live in that activity's static mSPathListSelected, which this screen adds to and
 * removes from. onCreate reads the intent data, then the template extras, then builds views, data
 * and listeners in that order, since each step uses fields the one before sets. Page changes sync
 * the toggle to the current item, and toggle clicks update both stores and the counter.
 */
package com.ixnerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnerio.R;
import com.ixnerio.adapter.ViewPageAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.ImportPicInfo;
import com.ixnerio.utils.LogUtils;

import java.util.ArrayList;

public class ImportPicPreviewActivity extends BaseActivity {

	/**
	 * Bundle keys shared by startThisActivity and getIntentData.
	 */
	private static final String PATH_LIST_KEY = "pathlist";
	private static final String ORIGINAL_INDEX_KEY = "oriindex";
	private RelativeLayout mRlTop;
	private ViewPager mPreviewViewPager;
	private View mDivView;
	private ToggleButton mTbSelect;
	private TextView mTvEnsure;
	/**
	 * Either a new list built from intent paths or the same list object held by
	 * ImportPicFromPhoneActivity, so select flags set here show on that object too.
	 */
	private ArrayList<ImportPicInfo> mPicPathList;
	/**
	 * Set in initData; the index checks below treat any index above mDataSize-1 as out of range.
	 */
	private int mDataSize = 0;
	private int mCurrentIndex = 0;
	private int mOriIndex = 0;
	private ViewPageAdapter mViewPageAdapter;
	/**
	 * Template and picture-book modes cap the selection at picNumber instead of the default shown
	 * limit.
	 */
	private boolean isTemplate = false;
	private boolean isPicBook = false;
	private int picNumber;
	
	private static final int OPERATE_TYPE_ADD = 0;
	private static final int OPERATE_TYPE_DEL = 1;
	
	public static void startThisActivity(Context context, ArrayList<String> paramPathList, int paramIndex){
		Intent intent = new Intent();
		intent.setClass(context, ImportPicPreviewActivity.class);
		Bundle bundle = new Bundle();
		// A null or empty list is left out of the bundle, which makes getIntentData fall back to
		// the shared list.
		if (paramPathList != null && paramPathList.size()>0) {
			bundle.putStringArrayList(PATH_LIST_KEY, paramPathList);
		}
		bundle.putInt(ORIGINAL_INDEX_KEY, paramIndex);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_pic_preview);
		getIntentData();
		getTemplateInfo();  //从模板进入的添加图片
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 接收上个页面list数据
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		mOriIndex = intent.getIntExtra(ORIGINAL_INDEX_KEY, 0);
		ArrayList<String> tempPathList = intent
				.getStringArrayListExtra(PATH_LIST_KEY);
		if (tempPathList == null || tempPathList.size() == 0) {
			// No paths were passed, so this reuses the list the phone-picture screen already holds
			// rather than copying it.
			mPicPathList = ImportPicFromPhoneActivity.mOneDirInfoList;
		}else{
			if (mPicPathList == null) {
				mPicPathList = new  ArrayList<ImportPicInfo>();
			}
			for(String tempPath:tempPathList){
				ImportPicInfo tempInfo = new ImportPicInfo();
				tempInfo.setmPath(tempPath);
				// Pictures passed by path count as already chosen, so the toggle starts checked
				// for them.
				tempInfo.setmIsSelect(true);
				mPicPathList.add(tempInfo);
			}
		}
	}
	
	/**
	 * get info from template page
	 */
	private void getTemplateInfo() {
		Intent intent = getIntent();
		isTemplate =  intent.getBooleanExtra("isTemplate", false);
		isPicBook = intent.getBooleanExtra("isPicBook", false);
		// Runs after getIntentData, so in these modes tempIndex replaces the oriindex start page.
		if (isTemplate || isPicBook) {
			mOriIndex = intent.getIntExtra("tempIndex", 0);
		}
		// Picture-book mode takes precedence when both flags are set.
		if (isPicBook) {
			picNumber = intent.getIntExtra("bookNumber", 0);
		}else if (isTemplate) {
			picNumber = intent.getIntExtra("picNum", 0);
		}
	}

	private void initView() {
		super.initTopView();
		mRlTop = (RelativeLayout) findViewById(R.id.id_import_pic_preview_top);
		mPreviewViewPager = (ViewPager) findViewById(R.id.id_vp_import_pic_preview_content);
		mTbSelect = (ToggleButton) findViewById(R.id.tb_preview_select);
		mTvEnsure = (TextView) findViewById(R.id.tv_preview_selected_num);
		mDivView = (View) findViewById(R.id.id_view_div);
		mTvTitle.setTextColor(getResources().getColor(R.color.white));
	}

	private void initData() {
		mCurrentIndex = mOriIndex;
		mRlTop.setBackgroundColor(getResources().getColor(R.color.common_transparent_black_bg_color));
		mDivView.setVisibility(View.INVISIBLE);
		// Keeps the semi-transparent top bar drawn above the pager.
		mRlTop.bringToFront();
		mViewPageAdapter = new ViewPageAdapter(mPicPathList);
		mPreviewViewPager.setAdapter(mViewPageAdapter);
		mPreviewViewPager.setCurrentItem(mOriIndex);
		// Must be set before updateTitle and setAppointIndexStatus below, which read it for the
		// total and for the bounds check.
		mDataSize = mPicPathList.size();
		// Pages are zero-based and titles one-based: start index 0 with 12 pictures shows 1/12.
		updateTitle(mOriIndex + 1);
		setAppointIndexStatus(mCurrentIndex);
		updateSelectedNum();
	}

	private void initListener() {
		mIbBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
		
		mViewPageAdapter.setmViewPagerListener(new ViewPageAdapter.ViewPagerListener() {
			
			@Override
			public  void OnViewPagerPicClickListener(int paramPosition, ImportPicInfo paramPicInfo){
				// Tapping the picture itself closes the preview, the same as the back button.
				closeCurrentActivity();
			}
		});
		
		mPreviewViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps mCurrentIndex as the target of later toggle clicks and refreshes the
				// toggle from that item's stored flag.
				mCurrentIndex = arg0;
				updateTitle(arg0 +1);
				setAppointIndexStatus(mCurrentIndex);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mTbSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isTemplate || isPicBook) {
					boolean bCheck = mTbSelect.isChecked();
					// Only a check that would go past the cap is refused: with picNumber 5 and 5
					// paths chosen, checking reverts the toggle and shows a toast, while
					// unchecking still goes through.
					if(ImportPicFromPhoneActivity.mSPathListSelected.size() >= picNumber && bCheck){
						mToast("选择图片已经满了！");
						mTbSelect.setChecked(false);
					}else {
						// The path set, the item flag and the counter are updated together so all
						// three agree.
						updateSelPathInfo(bCheck ? OPERATE_TYPE_ADD : OPERATE_TYPE_DEL, mCurrentIndex);
						updatePicInfoList(mCurrentIndex, bCheck);
						updateSelectedNum();
					}
				}else{
					boolean bCheck = mTbSelect.isChecked();
					updateSelPathInfo(bCheck ? OPERATE_TYPE_ADD : OPERATE_TYPE_DEL, mCurrentIndex);
					updatePicInfoList(mCurrentIndex, bCheck);
					updateSelectedNum();
				}
			}
		});
		
		mTvEnsure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeCurrentActivity();
			}
		});
	}
	
	private void updateTitle(int paramCurrentNo){
		mTvTitle.setText(new StringBuilder().append(paramCurrentNo)
				.append("/").append(mDataSize).toString());
	}
	
	private void updateSelectedNum(){
		String sAgeFormat = getResources().getString(R.string.preview_selected_num);
		
		if (isTemplate || isPicBook) {
			// The format arguments are the selected count and the cap: picNumber here, 30 in the
			// other branch.
			String sFinalAge = String.format(sAgeFormat, ImportPicFromPhoneActivity.mSPathListSelected.size(), picNumber);
			mTvEnsure.setText(sFinalAge);
		}else{
			String sFinalAge = String.format(sAgeFormat, ImportPicFromPhoneActivity.mSPathListSelected.size(), 30);
			mTvEnsure.setText(sFinalAge);
		}
	}
	
	/**
	 * Keeps mSPathListSelected free of duplicates; adding a path already present or removing one
	 * that is absent only logs.
	 */
	private void updateSelPathInfo(int type,String paramPath){
		if (type == OPERATE_TYPE_ADD) {
			if (ImportPicFromPhoneActivity.mSPathListSelected.contains(paramPath) == false) {
				ImportPicFromPhoneActivity.mSPathListSelected.add(paramPath);
			}else{
				LogUtils.e("paramPath:" + paramPath + " is in list already!");
			}
		}else if (type == OPERATE_TYPE_DEL) {
			if (ImportPicFromPhoneActivity.mSPathListSelected.contains(paramPath)) {
				ImportPicFromPhoneActivity.mSPathListSelected.remove(paramPath);
			}else {
				LogUtils.e("paramPath:" + paramPath + " is not in list!");
			}
		}else {
			LogUtils.e("type:" + type + "error!");
		}
	}
	
	/**
	 * Resolves an index to its path; an index past the last item is logged and nothing changes.
	 */
	private void updateSelPathInfo(int type,int paramIndex){
		if (mPicPathList == null || mDataSize-1 < paramIndex) {
			LogUtils.e("paramIndex >error!");
		}else {
			String picPath = mPicPathList.get(paramIndex).getmPath();
			updateSelPathInfo(type,picPath);
		}
	}
	
	
	/**
	 * 更新data数据
	 * @param paramIndex
	 * @param isSel
	 */
	public void updatePicInfoList(int paramIndex,boolean isSel){
		// Same bounds rule as the path overload, so the flag and the path set stay in step for
		// valid indices.
		if (mPicPathList == null || mDataSize-1 < paramIndex) {
			LogUtils.e("paramIndex >error!");
		}else {
			mPicPathList.get(paramIndex).setmIsSelect(isSel);
		}
	}
	
	/**
	 * Returns false when the index is out of range, so the toggle then shows unchecked.
	 */
	public boolean getPicInfoItemStatus(int paramIndex){
		boolean bSel = false;
		if (mPicPathList == null || mDataSize-1 < paramIndex) {
			LogUtils.e("paramIndex >error!");
		}else {
			bSel = mPicPathList.get(paramIndex).ismIsSelect();
		}
		return bSel;
	}
	
	private void setAppointIndexStatus(int paramIndex){
		boolean bSel = getPicInfoItemStatus(paramIndex);
		mTbSelect.setChecked(bSel);
	}
	
	private void closeCurrentActivity(){
		// Drops this screen's reference before finishing; flags written to a shared list and paths
		// in mSPathListSelected remain.
		mPicPathList = null;
		finish();
	}
}
