/*
 * Shows search results as rows holding a theme name and an add icon, reusing rows through a
 * ViewHolder in the view tag. The icon's drawable reflects each SearchThemeInfo's isAdded flag.
 * Tapping the icon reports the row position to the registered SelectButtonClickListener, which
 * decides what adding does and must refresh the adapter afterwards. When a search string is set,
 * CommonTools.setMultiColorText redraws the name in two colours using that string.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.SearchThemeInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.StringUtils;

import java.util.ArrayList;

public class SearchThemeAdapter extends BaseAdapter {

	// context
	private Context mContext;
	// 主题数据
	private ArrayList<SearchThemeInfo> mThemeInfoList;
	// 搜索特效
	private String mSpecStr;
	// 添加按钮监听器
	private SelectButtonClickListener mSelButtonClickListener;

	public SearchThemeAdapter(Context context,
			ArrayList<SearchThemeInfo> paramList, String paramSpecStr) {
		mContext = context;
		mThemeInfoList = paramList;
		mSpecStr = paramSpecStr;
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null.
		return mThemeInfoList.size();
	}

	@Override
	public SearchThemeInfo getItem(int arg0) {
		return mThemeInfoList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the id.
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SearchThemeInfo itemData = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_search_theme_add, null);
			holder = new ViewHolder();
			holder.mThemeAdd = (ImageView) convertView
					.findViewById(R.id.iv_search_theme_add);
			holder.mThemeName = (TextView) convertView
					.findViewById(R.id.tv_search_theme_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 是否添加图标
		if (itemData.isAdded()) {
			// Both branches set a drawable, so a reused row always shows the state of its current
			// item.
			holder.mThemeAdd.setBackgroundResource(R.drawable.add_theme_add_icon_03);
		} else {
			holder.mThemeAdd.setBackgroundResource(R.drawable.add_theme_add_icon2_03);
		}

		// 设置主题名字
		holder.mThemeName.setText(itemData.getName());
		// 如果特效字段为非空，则设置关键字变色
		if (StringUtils.isNotBlank(mSpecStr)) {
			// Runs after the plain setText above, so a blank search string leaves the name in its
			// default colours; black and main_color are passed as the two colours.
			CommonTools.setMultiColorText(holder.mThemeName,
					itemData.getName(), mSpecStr,
					mContext.getResources().getColor(R.color.black_color),
					mContext.getResources().getColor(R.color.main_color));
		}

		// 选择按钮事件
		holder.mThemeAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener registered the tap is ignored; the position is the one captured
				// when this row was bound.
				if (mSelButtonClickListener != null) {
					mSelButtonClickListener.onClick(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {

		/** 添加标识 */
		ImageView mThemeAdd;

		/** 主题名字 */
		TextView mThemeName;

	}

	/**
	 * 添加按钮监听器
	 */
	public interface SelectButtonClickListener {
		public void onClick(int position);
	}

	/**
	 * 设置添加按钮监听器
	 */
	public void setmSelButtonClickListener(
			SelectButtonClickListener mItemClickListener) {
		this.mSelButtonClickListener = mItemClickListener;
	}

	public String getmSpecStr() {
		return mSpecStr;
	}

	public void setmSpecStr(String mSpecStr) {
		// Changes the highlight string only; rows are redrawn with it after notifyDataSetChanged.
		this.mSpecStr = mSpecStr;
	}
}
