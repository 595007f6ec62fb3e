/*
 * Binds a Vector of monthly photo records to grid cells, each showing a month number and a photo
 * count. getView inflates a cell only when no recycled view is given, and caches its child views
 * in a ViewHolder stored as the view's tag. It then styles the cell in three passes that run in a
 * fixed order: whether the month has photos, whether it is the current month, and whether it falls
 * later in the current year. Each pass sets both of its branches, because a recycled cell still
 * carries the last styling it was given. The constructor keeps the caller's Vector itself, so
 * edits to it appear after the adapter is notified.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.UpPhotoMonthRecordInfo;
import com.ixnerio.utils.CommonTools;

import java.util.Vector;

public class GrowUpMonthAdapter extends BaseAdapter{
	private Context mContext = null;
	private Vector<UpPhotoMonthRecordInfo> monthRecordInfos = null;
	
	public GrowUpMonthAdapter(Context context, Vector<UpPhotoMonthRecordInfo> monthRecordInfos){
		this.mContext = context;
		this.monthRecordInfos = monthRecordInfos;
	}
	
	@Override
	public int getCount() {
		return monthRecordInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return monthRecordInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever records are inserted or removed
		// ahead of an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		final UpPhotoMonthRecordInfo itemInfo = (UpPhotoMonthRecordInfo)getItem(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout_* attributes on the item's root are
			// not applied.
			convertView = mLayoutInflater.inflate(R.layout.item_frm_grow_up_refresh_grid_view, null);
			viewHolder.itemLay = (LinearLayout) convertView.findViewById(R.id.item_frm_grow_up_refresh_grid_view_lay);
			viewHolder.mCurrentMonthIco = (ImageView) convertView.findViewById(R.id.item_frm_grow_up_refresh_grid_view_current_month_ico);
			viewHolder.monthTv = (TextView) convertView.findViewById(R.id.item_frm_grow_up_refresh_grid_view_month);
			viewHolder.photoNum = (TextView) convertView.findViewById(R.id.item_frm_grow_up_refresh_grid_view_photo_num);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();

		}
		
		// A total above zero gets the green background and the have-photo icon. Zero or a negative
		// total gets the white background and the no-photo icon.
		if(itemInfo.getSumTotal() > 0){
			viewHolder.itemLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_light_green_bg));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.grow_up_have_photo);  
			// The drawable needs bounds before setCompoundDrawables, which uses them as given.
			// Without bounds the icon does not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.photoNum.setCompoundDrawables(drawable, null, null, null);  
			viewHolder.photoNum.setVisibility(View.VISIBLE);
			viewHolder.monthTv.setTextColor(mContext.getResources().getColor(R.color.grow_up_month_color_have_photo));
		}
		else{
			viewHolder.itemLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_white_bg));
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.grow_up_have_no_photo);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.photoNum.setCompoundDrawables(drawable, null, null, null); 
			viewHolder.photoNum.setVisibility(View.VISIBLE);
			viewHolder.monthTv.setTextColor(mContext.getResources().getColor(R.color.grow_up_month_color));
		}
		
		// This pass overrides the month text color set by the photo pass, so the two passes must
		// stay in this order.
		if(itemInfo.getYear() == CommonTools.getCurrentYear() && itemInfo.getMonth() == CommonTools.getCurrentMounth()){
			viewHolder.mCurrentMonthIco.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The current month gets the tag-height dimension for both its left and top margins so
			// the text clears the current-month icon. Other months take their left margin from the
			// img_num_margin_top dimension. Fresh params replace the XML ones on every bind.
			layoutParams.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.grow_up_item_current_month_tag_height), 
									mContext.getResources().getDimensionPixelSize(R.dimen.grow_up_item_current_month_tag_height), 
									0, 0);
			viewHolder.monthTv.setLayoutParams(layoutParams);
			viewHolder.monthTv.setTextColor(mContext.getResources().getColor(R.color.grow_up_current_month_color));
		}
		else{
			viewHolder.mCurrentMonthIco.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(mContext.getResources().getDimensionPixelSize(R.dimen.grow_up_item_img_num_margin_top), 
									mContext.getResources().getDimensionPixelSize(R.dimen.grow_up_item_current_month_tag_height), 
									0, 0);
			viewHolder.monthTv.setLayoutParams(layoutParams);
		}
		
		// A later month of the current year overrides both earlier passes, turning gray with its
		// count hidden. For example, with current month 5, an item for month 7 of this year turns
		// gray, while month 3 keeps its earlier styling. Months of later years are not caught by
		// this check.
		if(itemInfo.getYear() == CommonTools.getCurrentYear() && itemInfo.getMonth() > CommonTools.getCurrentMounth()){
			viewHolder.itemLay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_gray_bg));
			viewHolder.monthTv.setTextColor(mContext.getResources().getColor(R.color.grow_up_month_color));
			viewHolder.photoNum.setVisibility(View.GONE);
		}
		
		// Appends the month character to the number, so month 7 shows as "7月".
		viewHolder.monthTv.setText(String.valueOf(itemInfo.getMonth()) + "月");
		// The leading space separates the count from its left icon, so 12 shows as " 12".
		viewHolder.photoNum.setText(" " + String.valueOf(itemInfo.getSumTotal()));

		return convertView;
		
	}
	
	/**
	 * Caches a cell's child views so that rebinding a recycled cell skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		LinearLayout itemLay = null;
		ImageView mCurrentMonthIco = null;
		TextView monthTv = null;
		TextView photoNum = null;
	}
	
	
}
