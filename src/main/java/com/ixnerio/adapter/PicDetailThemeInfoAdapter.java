/*
 * Backs the knowledge list on the picture detail page. Each row shows a subject name and a
 * knowledge title. A click reports the row's position and the item id to an optional
 * ThemeInfoClickListener, which the hosting screen sets with setmThemeInfoClickListener.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.PicDetailThemeInfo;

import java.util.ArrayList;

/**
 * 图片详情页的知识列表：主题名和知识标题，点击打开该知识
 */
public class PicDetailThemeInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PicDetailThemeInfo> mThemeInfoList;
	/**
	 * Optional; clicks are ignored while it is null.
	 */
	private ThemeInfoClickListener mThemeInfoClickListener;

	public PicDetailThemeInfoAdapter(Context context, ArrayList<PicDetailThemeInfo> paramList) {
		mContext = context;
		mThemeInfoList = paramList;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return mThemeInfoList.size();
	}

	@Override
	public PicDetailThemeInfo getItem(int position) {
		return mThemeInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_detail_theme_info, null);
			holder = new ViewHolder();
			holder.mTvThemeName = (TextView) convertView.findViewById(R.id.tv_pic_detail_theme_info_theme);
			holder.mTvInfoName = (TextView) convertView.findViewById(R.id.tv_pic_detail_theme_info_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PicDetailThemeInfo itemData = getItem(position);
		holder.mTvThemeName.setText(itemData.getSubjectName());
		holder.mTvInfoName.setText(itemData.getName());
		// The listener is set on the whole row and replaced on every bind, so a recycled row
		// reports its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mThemeInfoClickListener != null) {
					// The listener is checked at click time, so one set after the adapter is
					// attached still receives clicks.
					mThemeInfoClickListener.themeInfoItemClick(position, itemData.getId());
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mTvThemeName;
		TextView mTvInfoName;
	}

	public interface ThemeInfoClickListener {
		/**
		 * paramIndex is the row position and the second argument is PicDetailThemeInfo.getId() of
		 * that row.
		 */
		void themeInfoItemClick(int paramIndex, long paramKnowlgId);
	}

	public void setmThemeInfoClickListener(ThemeInfoClickListener paramListener) {
		mThemeInfoClickListener = paramListener;
	}
}
