/*
 * Shows the same two-button layout as an AlertDialog, with separate listeners for the left and
 * right buttons and settable button texts. The constructor only inflates the layout; showDialog
 * finds the title and buttons, shows the dialog, sizes its window and sets the content and
 * listeners. Because the view fields stay null until showDialog runs, setTitle and
 * setEnsureAndCancel change nothing when called before it and take effect after it.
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
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;

/***
 * 类描述：对话框 带取消和确定按钮的textView     确定取消按钮读入数据修改文字字段
 */
public class DialogEnsureAndCancelBtChangable extends AlertDialog {

    private Context mContext = null;
    private View mContentView = null;
    private View.OnClickListener mLeftClickListener = null; // 按钮监听器 左边
    private View.OnClickListener mRightClickListener = null; // 按钮监听器 右边

    /*
     * 初始化按钮
     */
    private TextView mTitleTv = null; // 主标题栏
    private Button mCancelBtn = null,  // 取消按钮
            mEntureBtn = null; // 确定按钮

    /**
     * @param context
     * @param leftBtClickListener 左边按键监听
     * @param rightBtClickListener 右边按键监听
     */
    public DialogEnsureAndCancelBtChangable(Context context , View.OnClickListener leftBtClickListener,View.OnClickListener rightBtClickListener) {
        super(context);

        mContext = context;
        mLeftClickListener = leftBtClickListener;
        mRightClickListener = rightBtClickListener;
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
     * 设置确定和取消 文字信息
     * @param paramLeft
     * @param paramRight
     */
    public void setEnsureAndCancel(String paramLeft,String paramRight) {
        // A blank left or right text logs an error and leaves both buttons unchanged, so both
        // texts must be given together.
        if(StringUtils.isBlank(paramLeft)||StringUtils.isBlank(paramRight)){
            LogUtils.e("param is null>error!");
            return;
        }


        // Each button is set only when showDialog has already found it.
        if(mCancelBtn != null){
            mCancelBtn.setText(paramLeft);
        }

        if(mEntureBtn != null){
            mEntureBtn.setText(paramRight);
        }
    }


    /**
     * 显示对话框
     */
    public void showDialog() {

        // Missing listeners do not stop the dialog here; only a missing content view does.
        if (mContentView == null) { // 这里允许监听器未初始化 用于简单的显示tips字段
            LogUtils.e("not initaled >error!");
            return;
        }

        // Each call looks these up again in the same inflated view, so texts set after an earlier
        // showDialog are kept.
        mTitleTv = (TextView) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_toast_content);
        mCancelBtn = (Button) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_cancel);
        mEntureBtn = (Button) mContentView.findViewById(R.id.widget_dialog_ensure_and_cancel_ensure);

        this.setCanceledOnTouchOutside(true);
        this.show();
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The context must be an Activity for this cast. The width is the screen width minus twice
        // the margin in pixels, e.g. 1080 − 2×40 = 1000 px.
        params.width = CommonTools.getScreenSize((Activity)mContext).getWidth() -
                mContext.getResources().getDimensionPixelSize(R.dimen.download_num_dialog_margin) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The left listener goes to the cancel button and the right one to the ensure button.
        this.setContentView(mContentView);

        /*
         * 设置按钮监听器
         */
        // 取消按钮
        mCancelBtn.setOnClickListener(mLeftClickListener);
        // 确定按钮
        mEntureBtn.setOnClickListener(mRightClickListener);



    }

}
