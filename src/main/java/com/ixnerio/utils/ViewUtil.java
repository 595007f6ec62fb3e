/*
 * Measures, locates and resizes views; the measuring methods force a measure pass with no size
 * limits, so they give the view's preferred size, not its laid-out size.
 */
package com.ixnerio.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
	
	
	
	/**
	 * 获取view的宽度
	 */
	public static int getViewWidth(View view)
	{
		int m_viewWidth = 0;
		if (view != null)
		{
			// UNSPECIFIED lets the view choose any size; this also overwrites its measured size
			// until the next layout, and a null view yields 0.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			LogUtils.i("ViewUtil---getViewWidth---->"+view.getMeasuredWidth());
			m_viewWidth =  view.getMeasuredWidth();
		}
		return m_viewWidth;
	}
	
	/**
	 * 获取view的高度
	 */
	public static int getViewHeight(View view)
	{
		int m_viewHeight = 0;
		if (view != null)
		{
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			
			LogUtils.i("ViewUtil---getViewHeight---->"+view.getMeasuredHeight());
			m_viewHeight =  view.getMeasuredHeight();
		}
		return m_viewHeight;
	}
	
	/**
	 * 获取view在窗体中的位置
	 */
	public static int[] getViewLocation(View view)
	{
		// Index 0 gets x and index 1 gets y, in window coordinates.
		int [] locations = new int [2];
		view.getLocationInWindow(locations);
		LogUtils.i("ViewUtil---getViewLocation--x-->"+locations[0]+";y:"+locations[1]);
		return locations;
	}
	
	/**
	 * 设置view的大小
	 * @param w 宽度
	 * @param h 高度
	 */
	public static void setViewSize(View view,int w,int h)
	{
		if (view != null)
		{
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// A negative argument leaves that dimension unchanged, e.g. setViewSize(v, 200, -1)
			// sets only the width; MATCH_PARENT and WRAP_CONTENT are negative, so they cannot be
			// set here.
			if(w>=0){
				params.width = w;
			}
			
			if(h>=0){
				params.height = h;
			}
			view.setLayoutParams(params);
		}
	}

}
