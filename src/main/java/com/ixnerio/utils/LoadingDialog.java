/*
 * Keeps at most one full-screen loading dialog in static fields, either a plain form with an
 * optional message or a percent form with a progress bar. Each show method dismisses the dialog
 * already held before building a new one, and closeLoadingDialog dismisses it and clears all
 * fields. setProgress updates only the views stored by the last showPercentLoadingDialog.
 */
package com.ixnerio.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;

public class LoadingDialog {

	/**
	 * Shared by every caller, so a second show replaces the first dialog instead of stacking
	 * another.
	 */
	public static Dialog pdDialog;
    private static ProgressBar mProgressBar;
    private static TextView mTvLoadMsg;
	/**
	 * 描述:关闭数据加载对话框
	 */
	public static void closeLoadingDialog() {
		if (pdDialog != null) {
			pdDialog.dismiss();
			// Clearing the view references too makes later setProgress calls log an error instead
			// of touching views of a dismissed dialog.
			pdDialog = null; 
            mProgressBar = null;
            mTvLoadMsg = null;
		}
	}

	public static void showLoadingDialog(Context context,
			boolean isCancelAble) {
		showLoadingDialog(context, null, isCancelAble);
	}

	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, null, true);
	}

	/**
	 * 描述:显示数据加载对话框
	 * 
	 * @param context
	 * @param msg
	 * @param isCancelAble
	 *            是否可退出
	 */
	public static void showLoadingDialog(Context context, String msg,
			boolean isCancelAble) {

		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
			mProgressBar = null;
			mTvLoadMsg = null;
		}

		pdDialog = new Dialog(context, R.style.transparentDialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.loading_dialog, null);

        Window win = pdDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // FILL_PARENT in both directions plus zero decor padding lets the transparent dialog cover
        // the whole window.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        
		if (msg != null) {
		// This local variable shadows the static field, so the plain dialog's message view is not
		// stored and setProgress cannot update it.
		TextView mTvLoadMsg = (TextView) layout.findViewById(R.id.id_tv_loading_message);
		   mTvLoadMsg.setText(msg);
		}
		pdDialog.setCancelable(isCancelAble);
		pdDialog.setCanceledOnTouchOutside(isCancelAble);
		pdDialog.setContentView(layout);
		pdDialog.show();

	}
	
	public static void showPercentLoadingDialog(Context context,int startPercent,final DialogInterface.OnCancelListener listenter) {

		
		if (pdDialog != null) {
			pdDialog.dismiss();
		}

		pdDialog = new Dialog(context, R.style.transparentDialog);
		boolean isCancelAble = true;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout  layout = (RelativeLayout) inflater.inflate(
				R.layout.loading_percent_dialog, null);

        Window win = pdDialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(lp);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.CustomprogressBar);
        // One value drives both views, e.g. 40 sets the bar to 40 and the label to "40%".
        mProgressBar.setProgress(startPercent);
        mTvLoadMsg = (TextView) layout.findViewById(R.id.id_tv_loading_message);
        mTvLoadMsg.setText(startPercent+"%");
        pdDialog.setCancelable(isCancelAble);
		pdDialog.setCanceledOnTouchOutside(isCancelAble);
		// Cancelling by back key or an outside touch is passed to the caller's listener when one
		// was given; with null the dialog simply closes.
		pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			     if (listenter != null) {
			    	 listenter.onCancel(dialog);
				} 	        
			}
		});
	
		pdDialog.setContentView(layout);
		pdDialog.show();

	}

	public static void setProgress(int progress)
	{
		// Both views are set only by showPercentLoadingDialog and cleared by closeLoadingDialog or
		// by the reset step of the plain show.
		if ((mProgressBar != null)&&(mTvLoadMsg != null)) {
			mProgressBar.setProgress(progress);
			mTvLoadMsg.setText(progress +"%");
		}
		else {
			LogUtils.e("mProgressBar is null>error!");
		}
		
	}
	

}
