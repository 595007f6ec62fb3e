/*
 * Shows a full-screen guide dialog over a transparent style, built from a layout inflated once in
 * the constructor. showDialog is the only entry point: it finds the child views, shows the dialog,
 * stretches its window to the screen size and sizes the top and content images. It then sets the
 * content view and gives both buttons the caller's click listener. All other fields only carry the
 * constructor arguments into showDialog.
 */
package com.ixnerio.views.widget.guidepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnerio.R;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.LogUtils;

/**
 * 引导页主题对话框
 */
public class GuidePageThemeFragment extends AlertDialog {
	
	private Context mContext = null;
	private View mContentView = null;
	private View.OnClickListener mClickListener = null;
	private ImageView mTopImg = null;
	private RelativeLayout mToastLay = null;
	private ImageView mToastIco = null;
	private ImageView mToastContent = null;
	private ImageView mContentImg = null;
	private Button mCancelBtn = null;
	private Button mEntureBtn = null;
	private String mToast = null;
	private View mNeedShowView = null;
	private int showGuideWidth = 0;
	private int showGuideHeight = 0;
	private int mTopHeight = 0;

	/**
	 * The context must be an Activity, because showDialog casts it to one to read the screen size.
	 * The layout is inflated without a parent, so its sizes come only from the values set later.
	 */
	public GuidePageThemeFragment(Context context, View.OnClickListener listener,String toast,View view,int guideWidth,int guideHeight,int topHeight){
		super(context, R.style.transparentDialog);
		this.mContext = context;
		this.mClickListener = listener;
		this.mToast = toast;
		this.mNeedShowView = view;
		this.showGuideWidth = guideWidth;
		this.showGuideHeight = guideHeight;
		mTopHeight = topHeight;
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.widget_guide_page_theme_fragment, null);
	}
	
	/**
	 * 显示界面项
	 */
	public void showDialog(){
		// If the listener is null, showDialog returns without showing anything.
		if(null != this.mClickListener && null != mContentView){
			
			mTopImg = (ImageView) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_top);
			mToastLay = (RelativeLayout) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_toast_lay);
			mToastIco = (ImageView) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_toast_ico);
			mToastContent = (ImageView) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_toast_content);
			mContentImg = (ImageView) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_content_img);
			mCancelBtn = (Button) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_cancel);
			mEntureBtn = (Button) mContentView.findViewById(R.id.widget_guide_page_theme_fragment_ensure);
			setCanceledOnTouchOutside(false);
	        show();
	        // The window attributes are changed after show(), stretching the dialog to the full
	        // screen size from CommonTools.
	        Window window = this.getWindow();
	        WindowManager.LayoutParams wl = window.getAttributes();
	        wl.width = CommonTools.getScreenSize((Activity) mContext).getWidth();
	        wl.height = CommonTools.getScreenSize((Activity) mContext).getHeight();
	        wl.gravity = Gravity.CENTER;
	        window.setAttributes(wl);
	        
	        
	        ViewGroup.LayoutParams topImgParams = mTopImg.getLayoutParams();
	        // The top image takes the caller's topHeight in pixels, so the content below it starts
	        // at that offset.
	        topImgParams.height = mTopHeight;
	        mTopImg.setLayoutParams(topImgParams);
	        
	        ViewGroup.LayoutParams lp = mContentImg.getLayoutParams();
	        // The content image is half the screen wide: a 1080 px screen gives 540 px. Its height
	        // is the guide height plus 9 dp converted by CommonTools.dip2px.
	        lp.width = CommonTools.getScreenWidth(mContext)/2;
	        lp.height = showGuideHeight + CommonTools.dip2px(mContext, 9.0F);
	        LogUtils.i("GuidePageThemeFragment-mNeedShowView---showGuideWidth-->"+ lp.width+";showGuideHeight:"+lp.height);
	        mContentImg.setLayoutParams(lp);
	        
	        setContentView(mContentView);
	        /** 注册监听 */
	        mCancelBtn.setOnClickListener(mClickListener);
	        mEntureBtn.setOnClickListener(mClickListener);
		}
	}

}
