/*
 * Backs the list of studios attached to a system message, showing one publicity picture per row.
 * The list is empty until setData supplies studios.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.pojo.StudioInfo;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.List;

/**
 * The studios named by a system message, one picture per row.
 */
public class NewsDetailAdapter extends BaseAdapter {

	private Context context;
	private List<StudioInfo> list;

	public NewsDetailAdapter(Context context) {
		this.context = context;
	}

	/** Also redraws the list, since the caller sets the data after the adapter. */
	public void setData(List<StudioInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null until setData has been called, which gives zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The whole row is later cast to ImageView, so the root of item_news_studio_list has
			// to be an ImageView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_studio_list, parent, false);
		}
		// ic_launcher is given to the loader as the fallback image for this studio's publicity
		// picture.
		ImageLoaderUtils.loadImage(list.get(position).getPublicityPic(), (ImageView) convertView, R.drawable.ic_launcher);
		return convertView;
	}
}
