package com.ixnerio.views.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 拉动刷新接口
 */
public interface ILoadingLayout {

	/**
	 * 设置最后更新的标签
	 * @param label CharSequence
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * 设置加载图像
	 * @param imageDrawable 加载的动画
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * 设置显示时拉动的文字
	 * @param pullLabel 拉动的文字
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置显示时刷新的文字
	 * @param refreshingLabel 刷新的文字
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 设置显示时释放的文字
	 * @param releaseLabel 释放的文字
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 设置Layout的文字样式
	 * @param tf 要显示的字体样式
	 */
	public void setTextTypeface(Typeface tf);
}
