/*
 * Backs the city ListView. A row shows its sort letter as a header only when it is the first row
 * with that letter, found by a linear scan. The check mark follows CityModel.isSelect. Headers
 * appear once per letter only when the list is grouped by letter, e.g. sorted with
 * PinyinComparator.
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
import com.ixnerio.cityutil.CityModel;

import java.util.List;

/**
 * 城市列表：每个首字母的第一行显示该字母，选中的城市显示勾选。
 */
public class CityAdapter extends BaseAdapter {

	private Context context;
	private List<CityModel> list;

	public CityAdapter(Context context, List<CityModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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

	/** 首字母为section的第一行，没有则为-1。 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null root, so the item layout's own root layout params are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_city, null);
			holder = new ViewHolder();
			holder.catalogTv = (TextView) convertView.findViewById(R.id.city_catalog);
			holder.nameTv = (TextView) convertView.findViewById(R.id.city_name);
			holder.selectImg = (ImageView) convertView.findViewById(R.id.city_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityModel city = list.get(position);
		// With rows A, A, B: row 0 and row 2 get "A" and "B" headers, while for row 1 the lookup
		// returns 0, which is not 1, so its header is hidden.
		if (position == getPositionForSection(city.getSortLetters().charAt(0))) {
			holder.catalogTv.setVisibility(View.VISIBLE);
			holder.catalogTv.setText(city.getSortLetters());
		} else {
			holder.catalogTv.setVisibility(View.GONE);
		}
		holder.nameTv.setText(city.getName());
		// INVISIBLE rather than GONE keeps the space of the check, so names line up whether or not
		// a city is selected.
		holder.selectImg.setVisibility(city.isSelect() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static final class ViewHolder {
		TextView catalogTv;
		TextView nameTv;
		ImageView selectImg;
	}
}
