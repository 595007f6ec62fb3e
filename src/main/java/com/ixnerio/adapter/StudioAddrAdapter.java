/*
 * Backs the list of studio pickup addresses for an order. Each row shows the studio name, its
 * phone and its address text, and row views are reused through a ViewHolder.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.Address;

import java.util.List;

/**
 * 影楼取件地址列表: one row per studio address of the order (name, phone, address).
 */
public class StudioAddrAdapter extends BaseAdapter {

	private Context context;
	private List<Address> list;

	public StudioAddrAdapter(Context context, List<Address> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return list != null ? list.size() : 0;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_studio_address, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = list.get(position);
		// Reads the studio fields name and addrDetail, not receiveName or the province/city/area
		// parts used by the delivery-address list.
		holder.nameTv.setText(address.getName());
		holder.phoneTv.setText(address.getPhone());
		holder.addressTv.setText(address.getAddrDetail());
		return convertView;
	}

	private static class ViewHolder {
		TextView nameTv;
		TextView phoneTv;
		TextView addressTv;
	}
}
