/*
 * Lists ThemeInfo entries as rows with a picture, a name and a delete button, reusing rows through
 * a ViewHolder held in the view tag. The adapter never removes items itself. A delete tap only
 * reports the row position to the registered delButtonClickListener, which must change the list
 * and refresh the adapter.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class RelatedThemeAdapter extends BaseAdapter {

	// context
	private Context mContext;
	// 主题数据
	private ArrayList<ThemeInfo> mThemeInfoList;
	// 删除按钮监听器
	private delButtonClickListener mDelButtonClickListener;

	public RelatedThemeAdapter(Context context,
			ArrayList<ThemeInfo> paramList) {
		mContext = context;
		mThemeInfoList = paramList;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null.
		return mThemeInfoList.size();
	}

	@Override
	public ThemeInfo getItem(int arg0) {
		return mThemeInfoList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids shift when earlier items are removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ThemeInfo itemData = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_related_theme, null);
			holder = new ViewHolder();
			holder.mThemePic = (ImageView) convertView
					.findViewById(R.id.iv_related_theme_pic);
			holder.mThemeName = (TextView) convertView
					.findViewById(R.id.tv_related_theme_name);
			holder.mDelTheme = (Button) convertView
					.findViewById(R.id.bt_related_theme_del);
			// Caching the holder in the tag lets reused rows skip the lookups; the image request
			// below asks for a 100 by 100 version through its URL suffix.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置主题图片
		ImageLoaderUtils.getNetImgAsync(mContext, itemData.getPic() + "?imageView2/1/w/100/h/100",
				holder.mThemePic);
		// 设置主题名字
		holder.mThemeName.setText(itemData.getName());
		// 删除按钮事件
		holder.mDelTheme.setOnClickListener(new OnClickListener() {

			// The position captured here is the row being bound; the listener is reassigned on
			// each bind, so a recycled button reports its current row.
			@Override
			public void onClick(View v) {
				// With no listener registered the tap does nothing.
				if (mDelButtonClickListener != null) {
					mDelButtonClickListener.onClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * A holder is created only when a new row is inflated, and getView reads its fields directly.
	 */
	private class ViewHolder {

		/** 删除按钮 */
		Button mDelTheme;

		/** 主题名字 */
		TextView mThemeName;

		/** 主题图片 */
		ImageView mThemePic;

	}

	/**
	 * 删除按钮监听器
	 */
	public interface delButtonClickListener {
		public void onClick(int position);
	}

	/**
	 * 设置删除按钮监听器
	 */
	public void setmDelButtonClickListener(
			delButtonClickListener mItemClickListener) {
		this.mDelButtonClickListener = mItemClickListener;
	}
}
