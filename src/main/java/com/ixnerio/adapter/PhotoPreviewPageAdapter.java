/*
 * Supplies ViewPager pages for a list of PhotoPreviewInfo. Each page is a new full-size ImageView
 * created in instantiateItem and removed in destroyItem. A tap on a page is passed, with its
 * position and record, to an optional ViewPagerListener.
 */
package com.ixnerio.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.List;

/** 
 * 图片巡航适配器
 */
public class PhotoPreviewPageAdapter extends PagerAdapter {

	private List<PhotoPreviewInfo> mPhotoPreviewInfos = null;
	private ViewPagerListener mViewPagerListener;

	public PhotoPreviewPageAdapter(List<PhotoPreviewInfo> list) {
		mPhotoPreviewInfos = list;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null.
		return mPhotoPreviewInfos.size();
	}

	@Override
	public void destroyItem(ViewGroup viewGroup, int position, Object object) {
		viewGroup.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(container.getContext());
		int screenWidth = CommonTools.getScreenWidth(container.getContext());
		// The URL gets a suffix carrying the screen width in pixels, and the black background
		// colour serves as the placeholder.
		ImageLoaderUtils.loadImage(mPhotoPreviewInfos.get(position).getUrl() + "?imageView2/2/w/"
				+ screenWidth, imageView, R.color.common_black_bg_color);
		
		container.addView(imageView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// 画面触碰事件监听
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after the pages were built still
				// receives the taps.
				if (mViewPagerListener != null) {
					mViewPagerListener.OnViewPagerPicClickListener(position,
							mPhotoPreviewInfos.get(position));
				}
			}
		});

		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough here.
		return view == object;
	}

	public ViewPagerListener getmViewPagerListener() {
		return mViewPagerListener;
	}

	public void setmViewPagerListener(ViewPagerListener mViewPagerListener) {
		this.mViewPagerListener = mViewPagerListener;
	}

	public interface ViewPagerListener {
		public void OnViewPagerPicClickListener(int position,
				PhotoPreviewInfo photoPreviewInfo);
	}
}
