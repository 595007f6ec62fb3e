/*
 * Backs the grid of related themes on the picture detail page, one SearchThemeInfo name per cell.
 * The list passed in must be non-null.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.SearchThemeInfo;

import java.util.ArrayList;

/**
 * 图片详情页的关联主题：每格一个主题名
 */
public class PicDetailThemeNameAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SearchThemeInfo> mThemeNameList;

	public PicDetailThemeNameAdapter(Context context, ArrayList<SearchThemeInfo> paramList) {
		mContext = context;
		mThemeNameList = paramList;
	}

	@Override
	public int getCount() {
		return mThemeNameList.size();
	}

	@Override
	public SearchThemeInfo getItem(int position) {
		return mThemeNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a holder, the name TextView is looked up again on every bind, including for
		// recycled cells.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pic_detail_theme_name, null);
		}
		((TextView) convertView.findViewById(R.id.tv_pic_detail_theme_name)).setText(getItem(position).getName());
		return convertView;
	}
}
