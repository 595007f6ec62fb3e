/*
 * Backs the album-folder list shown when picking photos. Each row shows the folder's cover, its
 * name and its image count. The cover is loaded from the first image's path on local storage. Row
 * views are reused through a ViewHolder kept in the tag.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.ImageFloder;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 相册列表：每行一个文件夹，封面、名字和图片张数
 */
public class ImageFloderAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageFloder> mFloders;

	public ImageFloderAdapter(Context context, List<ImageFloder> paramList) {
		mContext = context;
		mFloders = paramList;
	}

	@Override
	public int getCount() {
		// The list must not be null; there is no null guard as in the other adapters.
		return mFloders.size();
	}

	@Override
	public ImageFloder getItem(int position) {
		return mFloders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_dir, null);
			holder = new ViewHolder();
			holder.mIvCover = (ImageView) convertView.findViewById(R.id.iv_select_dir_cover);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_select_dir_name);
			holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_select_dir_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageFloder itemData = getItem(position);
		holder.mTvName.setText(itemData.getName());
		// The count gets the suffix "张", e.g. 12 becomes "12张".
		holder.mTvCount.setText(itemData.getCount() + "张");
		ImageLoaderUtils.loadImage("file://" + itemData.getFirstImagePath(), holder.mIvCover, R.color.grow_up_lv_item_bg, 100, 100);
		return convertView;
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row, not on every bind.
	 */
	private class ViewHolder {
		ImageView mIvCover;
		TextView mTvName;
		TextView mTvCount;
	}
}
