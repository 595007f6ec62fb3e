/*
 * Shows label strings as toggleable buttons and tracks selection per position in a map, so several
 * positions can be selected at once. setSelectedMap flips one position and reset clears them all.
 * A selected position renders white text on the pressed background, and the others render gray
 * text on the normal background. setSelectedMap does not redraw, so callers follow it with
 * notifyDataSetChanged; reset and setData redraw on their own.
 */
package com.ixnerio.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WayLabelAdapter extends BaseAdapter {
	private Context context;
	private boolean flag = false;
	private List<String> list = new ArrayList<String>();
	/**
	 * Maps position to selected. A missing key means unselected, so a new or cleared map shows
	 * nothing selected.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private Boolean hasStudioReceive;
	Integer expressReceivePrice;
	Integer studioReceivePrice;

	public WayLabelAdapter(Context context, List<String> list, Boolean hasStudioReceive) {
		this.context = context;
		this.list = list;
		this.hasStudioReceive = hasStudioReceive;
	}

	// 设置选中
	public void setSelectedMap(int selectedPosition) {
		if (map.get(selectedPosition) != null && map.get(selectedPosition)) {
			map.put(selectedPosition, false);
		} else {
			map.put(selectedPosition, true);
		}
	}

	// 重置选中
	public void reset() {
		map.clear();
		notifyDataSetChanged();
	}

	/**
	 * Stores both prices and redraws the rows.
	 */
	public void setData(Integer expressReceivePrice, Integer studioReceivePrice) {
		this.expressReceivePrice = expressReceivePrice;
		this.studioReceivePrice = studioReceivePrice;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * API 16 is needed for View.setBackground used below.
	 */
	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_style_label, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.labelNameBtn.setText(list.get(position));

		// Both branches set the colour and the background, so a recycled row never keeps the
		// previous row's selection look.
		if (map.get(position) != null && map.get(position)) {
			holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.white));
			holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_press));
		} else {
			holder.labelNameBtn.setTextColor(context.getResources().getColor(R.color.gray_color));
			holder.labelNameBtn.setBackground(context.getResources().getDrawable(R.drawable.label_btn_normal));
		}
		return convertView;
	}

	private void initView(ViewHolder holder, View convertView) {
		holder.labelNameBtn = (TextView) convertView.findViewById(R.id.labelNameBtn);
	}

	public final class ViewHolder {
		public TextView labelNameBtn;
	}
}
