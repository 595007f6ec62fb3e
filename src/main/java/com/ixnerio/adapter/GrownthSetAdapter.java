/*
 * Binds growth-set entries to list cells that show a darkened cover thumbnail, a day, a month-year
 * label and a picture count, and reports taps through ItemClickListener. getView reuses cells
 * through a ViewHolder tag and loads the cover asynchronously from the entry's save name with
 * thumbnail query parameters. It attaches a fresh click listener on every bind so the callback
 * receives the item and position of the current bind.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.GrownthSetInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.XCRoundRectImageView;

import java.util.ArrayList;

public class GrownthSetAdapter extends BaseAdapter {
	private ArrayList<GrownthSetInfo> mGrownSetList;
	private Context mContext;
	private ItemClickListener mItemClickListener;

	public GrownthSetAdapter(Context context, ArrayList<GrownthSetInfo> paramList) {
		this.mContext = context;
		this.mGrownSetList = paramList;
	}

	@Override
	public int getCount() {
		return mGrownSetList.size();
	}

	@Override
	public GrownthSetInfo getItem(int position) {
		return mGrownSetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GrownthSetInfo itemData = (GrownthSetInfo) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_grown_set, null);
			holder = new ViewHolder();
			holder.mRlItem = (RelativeLayout) convertView.findViewById(R.id.id_rl_item_grown_set);
			holder.mIvImage = (XCRoundRectImageView) convertView.findViewById(R.id.id_grown_set_item_iamge);
			holder.mTvDay = ((TextView) convertView.findViewById(R.id.id_grown_set_item_day));
			holder.mTvYear = ((TextView) convertView.findViewById(R.id.id_grown_set_item_year));
			holder.mTvPageNum = ((TextView) convertView.findViewById(R.id.id_grown_set_page_num));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int pageNum = itemData.getPicSum();

		// The query requests a width-500, quality-75 JPEG instead of the full image.
		ImageLoaderUtils.getNetImgAsync(mContext, itemData.getSaveName()+"?imageView2/2/w/500/q/75/format/jpg", holder.mIvImage);
		// The ARGB color has alpha 0x55, about a third opaque black, which dims the cover under
		// the text.
		holder.mIvImage.setColorFilter(Color.parseColor("#55000000"));
		// The picture sum is followed by the unit character, so 12 shows as "12张".
		holder.mTvPageNum.setText(String.valueOf(pageNum) + "张");
		holder.mTvDay.setText(itemData.getmDay());
		holder.mTvYear.setText(itemData.getmMonthYear());
		// Replacing the listener on each bind keeps a recycled cell from reporting the entry it
		// showed before.
		holder.mRlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The listener is looked up at tap time, so taps before setmItemClickListener are
				// ignored.
				if (GrownthSetAdapter.this.mItemClickListener != null) {
					GrownthSetAdapter.this.mItemClickListener.onClick(itemData, position);
				}
			}
		});

		return convertView;
	}

	public ItemClickListener getmItemClickListener() {
		return this.mItemClickListener;
	}

	public void setmItemClickListener(ItemClickListener paramItemClickListener) {
		this.mItemClickListener = paramItemClickListener;
	}

	private class ViewHolder {
		XCRoundRectImageView mIvImage;
		RelativeLayout mRlItem;
		LinearLayout mLlImage;
		TextView mTvDay;
		TextView mTvPageNum;
		TextView mTvYear;
	}

	public static abstract interface ItemClickListener {
		public abstract void onClick(GrownthSetInfo itemData,int position);
	}
}
