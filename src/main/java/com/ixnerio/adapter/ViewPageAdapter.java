/*
 * Pages through imported pictures by creating one ImageView per page. Each page loads its picture
 * from a local file path and reports taps, with the position and item, to an optional
 * ViewPagerListener. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes
 * the pager destroy and rebuild its live pages. A list set through setListViews therefore appears
 * after the next refresh.
 */
package com.ixnerio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.pojo.ImportPicInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * 类说明: ViewPage的适配器 <br>
 */
public class ViewPageAdapter extends PagerAdapter {
	private ArrayList<ImportPicInfo> listViews;
	/**
	 * Records the list size when the list is set; getCount reads the list directly instead.
	 */
	private int size;
	private ViewPagerListener mViewPagerListener = null;
	
	
	public ViewPageAdapter(ArrayList<ImportPicInfo> listViews) {
		this.listViews = listViews;
		size = listViews == null ? 0 : listViews.size();
	}

	/**
	 * Does not notify; the caller calls notifyDataSetChanged for the pager to rebuild its pages.
	 */
	public void setListViews(ArrayList<ImportPicInfo> listViews) {
		this.listViews = listViews;
		size = listViews == null ? 0 : listViews.size();
	}

	@Override
	public int getCount() {
		return listViews == null ? 0 : listViews.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key object is the ImageView itself, so it is removed directly from the
		// container.
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
	    ImageView imageView = new ImageView(container.getContext());
	    int screenWidth=CommonTools.getScreenWidth(container.getContext());
	    int screenHeight=CommonTools.getScreenWidth(container.getContext());
	    ImageLoaderUtils.loadImage("file://"+listViews.get(position).getmPath(), imageView, new ImageSize(screenWidth, screenHeight), R.color.common_black_bg_color);
		// -1 and -1 are MATCH_PARENT for width and height, so the image fills the page.
		container.addView(imageView, -1, -1);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mViewPagerListener != null) {
					// Looks the item up when the tap happens, so it comes from the list current at
					// that moment.
					mViewPagerListener.OnViewPagerPicClickListener(position, listViews.get(position));
				}
			}
		});
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches instantiateItem, which returns the view itself as the key.
		return view == object;
	}

	public ViewPagerListener getmViewPagerListener() {
		return mViewPagerListener;
	}

	public void setmViewPagerListener(ViewPagerListener mViewPagerListener) {
		this.mViewPagerListener = mViewPagerListener;
	}
	
	public interface ViewPagerListener {
		public void OnViewPagerPicClickListener(int position,ImportPicInfo mImportPicInfo);
	}
}
