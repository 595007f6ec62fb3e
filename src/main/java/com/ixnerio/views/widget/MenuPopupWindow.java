/*
 * Shows a given content view in a focusable popup of fixed width, dropped down from an anchor
 * view, and closes it on the next call while it is showing.
 */
package com.ixnerio.views.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ViewUtil;

/**
 * 类描述：　弹出管理菜单窗口
 */
public class MenuPopupWindow extends PopupWindow{


    private Context mContext = null;
    private View mConentView;


    /**
     * Width is 130 and height popHeight, both passed through CommonTools.dip2px; a fully
     * transparent background is set with outside touches enabled.
     */
    public MenuPopupWindow(Activity context,View contentView,int popHeight) {

        mContext = context;
        mConentView = contentView;

        this.setContentView(contentView);
        this.setWidth(CommonTools.dip2px(context,130));
        this.setHeight(CommonTools.dip2px(context,popHeight));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

    }

    /**
     * 弹出menu窗口
     * @param parent　父组件
     * @param yoff　y轴偏移量
     */
    public void showPopupWindow(View parent,int yoff){

        if(!this.isShowing()){
            // The x offset shifts the popup left by the content width less dip2px(60): a width of
            // 400 and 120 from dip2px give −280.
            this.showAsDropDown(parent, -(ViewUtil.getViewWidth(mConentView)-CommonTools.dip2px(mContext,60)), yoff);
        }else{
            this.dismiss();
        }
    }
}
