/*
 * Shows an AlertDialog built from an inflated layout with a message view and two buttons that
 * share one click listener. The constructor only inflates the layout; showDialog finds the views,
 * shows the dialog, sizes its window and installs the content and listener, so setTitle has an
 * effect only after showDialog has run.
 */
package com.ixnerio.views.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.utils.CommonTools;

/***
 * 类描述：对话框 带取消和确定按钮的textView
 */
public class DialogEnsureAndCancel extends AlertDialog {

    private Context mContext = null;
    private View mContentView = null;
    private View.OnClickListener mClickListener = null; // 按钮监听器
    private TextView mTitleTv = null;
    /*
     * 初始化按钮
     */
    private Button mCancelBtn = null,  // 取消按钮
                   mEntureBtn = null; // 确定按钮

    /**
     * The layout is inflated without a parent and held here until showDialog attaches it.
     */
    public DialogEnsureAndCancel(Context context , View.OnClickListener clickListener) {
        super(context);

        mContext = context;
        mClickListener = clickListener;
        mContentView = LayoutInflater.from(context).inflate(R.layout.widget_dialog_ensure_and_cancel, null);

    }

    /**
     * 设置标题信息
     * @param titleName
     */
    public void setTitle(String titleName) {
        if (mTitleTv != null) {
            mTitleTv.setText(titleName);
        }
    }


    /**
     * 显示对话框
     */
    public void showDialog() {

        // Without a click listener the dialog is never shown.
        if (mClickListener == null || mContentView == null) {
            return;
        }

        // These lookups run on each call against the same inflated view.
        mTitleTv = (TextView) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_toast_content);
        mCancelBtn = (Button) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_cancel);
        mEntureBtn = (Button) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_ensure);

        // The window attributes are read and changed only after show(), and the content view is
        // set after them.
        this.setCanceledOnTouchOutside(true);
        this.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus the margin dimension in pixels on both sides. A
        // 1080 px screen with a 40 px result gives 1000 px.
        params.width = CommonTools.getScreenSize((Activity)mContext).getWidth() -
                mContext.getResources().getDimensionPixelSize(R.dimen.download_num_dialog_margin) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Both buttons get the same listener, so it must tell them apart by the clicked view.
        this.setContentView(mContentView);

        /*
         * 设置按钮监听器
         */
        // 取消按钮
        mCancelBtn.setOnClickListener(mClickListener);
        // 确定按钮
        mEntureBtn.setOnClickListener(mClickListener);



    }

}
