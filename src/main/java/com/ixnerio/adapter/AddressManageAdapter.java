/*
 * Backs the delivery-address ListView. Each row shows the receiver, phone, the full
 * region-plus-street line, and a mark when the address is the default. Its edit button starts
 * EditAddressActivity for that row. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.EditAddressActivity;
import com.ixnerio.pojo.Address;

import java.util.List;

/**
 * Rows of the delivery address list: receiver, phone, region and detail, a mark on the default
 * address, and "编辑", which opens EditAddressActivity with the row's "address" and its int "id".
 */
public class AddressManageAdapter extends BaseAdapter {

	private Context context;
	private List<Address> list;

	public AddressManageAdapter(Context context, List<Address> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list without notifying the ListView; the caller must call notifyDataSetChanged
	 * for the new rows to appear.
	 */
	public void setData(List<Address> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, not Address.getId().
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// final so that the click listener below captures this row's address, not whichever
		// address the recycled view showed before.
		final Address address = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// and leaves adding it to the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address_manage, parent, false);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.addressTv);
			holder.defAddrTv = (TextView) convertView.findViewById(R.id.defAddrTv);
			holder.editTv = (TextView) convertView.findViewById(R.id.editTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(address.getReceiveName());
		holder.phoneTv.setText(address.getPhone());
		// Joined with no separators, e.g. "浙江省" + "杭州市" + "西湖区" + "文三路1号" gives "浙江省杭州市西湖区文三路1号".
		// A null part appears as the text "null".
		holder.addressTv.setText(address.getProvince() + address.getCity() + address.getArea() + address.getAddress());
		// Only isDefault == 1 shows the mark; any other value hides it with GONE, so it takes no
		// space.
		holder.defAddrTv.setVisibility(address.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, replacing the one left from the recycled row.
		holder.editTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditAddressActivity.class);
				intent.putExtra("address", address);
				// The int id is sent as its own extra next to the whole Serializable address.
				intent.putExtra("id", address.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView nameTv, phoneTv, addressTv, defAddrTv, editTv;
	}
}
