/*
 * Binds upload records to list rows that show a cover image, an upload date, a picture count and
 * an upload state. getView reuses rows through a ViewHolder tag and picks the image source: a
 * local file, a remote thumbnail, a bundled example resource or a plain color. Example records
 * then have their detail views hidden. All other records have them filled and go on to
 * updateUploadStatus, which maps the record's state code to status text, an icon and a click
 * handler. Clicks go to the UploadClickListener set through setUploadClickListener, and
 * updateUploadStatusInfo asks the list to rebind its rows after records change.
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
import com.ixnerio.pojo.UploadRecordInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;

import java.util.Vector;

public class GrowUpUploadNoteAdapter extends BaseAdapter{
	private Context mContext = null;
	private Vector<UploadRecordInfo> mUploadRecordList = null;
	private UploadClickListener mUploadClickListener = null;
	
	public GrowUpUploadNoteAdapter(Context context, Vector<UploadRecordInfo> uploadRecordList) {
		this.mContext = context;
		this.mUploadRecordList = uploadRecordList;
	}
	
	@Override
	public int getCount() {
		return mUploadRecordList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUploadRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		final UploadRecordInfo itemInfo = (UploadRecordInfo)getItem(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_frm_grow_up_refresh_lv, null);
			viewHolder.mRlGrowUpRoot = (RelativeLayout) convertView.findViewById(R.id.rl_grow_up_main_root);
			viewHolder.mItemBgImg = (ImageView) convertView.findViewById(R.id.item_frm_grow_up_refresh_lv_bg);
			viewHolder.mLlDate = (LinearLayout) convertView.findViewById(R.id.grow_up_lv_item_date);
			viewHolder.mDateYear = (TextView) convertView.findViewById(R.id.item_frm_grow_up_refresh_lv_year);
			viewHolder.mDateDay = (TextView) convertView.findViewById(R.id.item_frm_grow_up_refresh_lv_day);
			viewHolder.mDateHour = (TextView) convertView.findViewById(R.id.item_frm_grow_up_refresh_lv_hour);
			viewHolder.mTotolNum =  (TextView) convertView.findViewById(R.id.grow_up_lv_item_page_num);
			viewHolder.mUploadStatusLay = (LinearLayout) convertView.findViewById(R.id.grow_up_lv_item_upload_status_lay);
			viewHolder.mUploadStatusTag =  (TextView) convertView.findViewById(R.id.grow_up_lv_item_upload_btn);
			viewHolder.mUploadStatusContent = (TextView) convertView.findViewById(R.id.grow_up_lv_item_upload_status_content);
			convertView.setTag(viewHolder);
			viewHolder.mUploadStatusLay.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();

		}
	
		if(null != itemInfo.getPic() && !"".equals(itemInfo.getPic())){
			String url = null; 
			if(itemInfo.isPicLoacal()){
				url = "file://" + itemInfo.getPic();
			}
			else{
				// The query requests a resized image of width 500, quality 75, in JPEG format,
				// rather than the full original.
				url = itemInfo.getPic() + "?imageView2/2/w/500/q/75/format/jpg"; //缩略图
			}
			ImageLoaderUtils.loadImage(url, viewHolder.mItemBgImg, R.color.loding_color);
		}
		else{
			try{
				if(itemInfo.isExample()){
					ImageLoaderUtils.loadImage("drawable://"+itemInfo.getPicResId(), viewHolder.mItemBgImg, R.color.loding_color);//加载资源图片
				}
				else{
					viewHolder.mItemBgImg.setImageResource(R.color.grow_up_lv_item_bg);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// Example rows hide the date, count and status, and clear the root click listener so a
		// recycled row cannot keep a tap handler from an earlier record.
		if(itemInfo.isExample()){
			viewHolder.mLlDate.setVisibility(View.GONE);
			viewHolder.mTotolNum.setVisibility(View.GONE);
			viewHolder.mUploadStatusLay.setVisibility(View.GONE);
			viewHolder.mRlGrowUpRoot.setOnClickListener(null);
		}
		else{
			viewHolder.mLlDate.setVisibility(View.VISIBLE);
			viewHolder.mTotolNum.setVisibility(View.VISIBLE);
			viewHolder.mUploadStatusLay.setVisibility(View.VISIBLE);
			// The count is followed by the unit character, so a count of 8 shows as "8张".
			viewHolder.mTotolNum.setText(String.valueOf(itemInfo.getPreCount()) + "张");
			
			viewHolder.mDateYear.setText(itemInfo.getUploadYearMonth());
			viewHolder.mDateDay.setText(itemInfo.getUploadDay());
			viewHolder.mDateHour.setText(itemInfo.getUploadHourM());
			updateUploadStatus(viewHolder,itemInfo);
		}
		return convertView;
	}
	
	/**
	 * Does nothing for a null holder. It first shows the status area and clears its click listener
	 * so a recycled row drops whatever its last state set. State 0 hides the status and makes the
	 * whole row call onItemClick. State 1 shows a continue prompt whose area calls onUploadCilck.
	 * State 2 shows a waiting prompt with no click. State 3 shows the percentage. Any other code
	 * leaves the row's texts and root listener as they were.
	 */
	private void updateUploadStatus(final ViewHolder viewHolder, final UploadRecordInfo itemInfo){
    	if(null != viewHolder){
    		viewHolder.mUploadStatusLay.setVisibility(View.VISIBLE);
    		viewHolder.mUploadStatusLay.setOnClickListener(null);
    		
    		int status = itemInfo.getState();
    		// The cast truncates toward zero, so a ratio of 42.9 shows as 42.
    		int ratio = (int)itemInfo.getRatio();
    		switch(status){
    			case 0:
    				viewHolder.mUploadStatusLay.setVisibility(View.GONE);
    				
    				// The listener field is read when the tap happens, so a listener set after
    				// binding still receives it.
    				viewHolder.mRlGrowUpRoot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mUploadClickListener != null) {
								mUploadClickListener.onItemClick(itemInfo);
							}
						}
					});
    				
    				break;
    			case 1:
    				viewHolder.mUploadStatusContent.setText(mContext.getResources().getString(R.string.continue_upload));
    				//必须在设置drawable图片之前setBounds，不然图片显示不出来
    				Drawable drawable= mContext.getResources().getDrawable(R.drawable.upload_continue);  
    				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    				viewHolder.mUploadStatusTag.setCompoundDrawables(drawable, null, null, null);  
    				viewHolder.mUploadStatusTag.setText("");
    				viewHolder.mUploadStatusLay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public synchronized void onClick(View v) {
							if(mUploadClickListener != null){
								mUploadClickListener.onUploadCilck(itemInfo);
							}
						}
					});
    				viewHolder.mRlGrowUpRoot.setOnClickListener(null);
    				break;
    			case 2:
    				viewHolder.mUploadStatusContent.setText(mContext.getResources().getString(R.string.wait_for_upload));
    				//必须在设置drawable图片之前setBounds，不然图片显示不出来
    				Drawable drawable2= mContext.getResources().getDrawable(R.drawable.wait_for_upload);  
    				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
    				viewHolder.mUploadStatusTag.setCompoundDrawables(drawable2, null, null, null);  
    				viewHolder.mUploadStatusTag.setText("");
    				
    				viewHolder.mRlGrowUpRoot.setOnClickListener(null);
    				break;
    			case 3:
    				viewHolder.mUploadStatusContent.setText(mContext.getResources().getString(R.string.uploading));
    				// The icon is cleared so the percentage text stands alone, for example "42%".
    				viewHolder.mUploadStatusTag.setCompoundDrawables(null, null, null, null);
    				viewHolder.mUploadStatusTag.setText(String.valueOf(ratio) + "%");
    				
    				viewHolder.mRlGrowUpRoot.setOnClickListener(null);
    				LogUtils.d("UP_PHOTO_FAIL_ACTION:ratio:"+ratio);
    				break;
    				
				default:
					break;
    		}
    	}
    }
	
	/**
	 * Rebinds every visible row so state and ratio changes show. Like any adapter notification, it
	 * has to run on the UI thread.
	 */
	public synchronized void updateUploadStatusInfo(){
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		RelativeLayout mRlGrowUpRoot = null;
		ImageView mItemBgImg = null;
		LinearLayout mLlDate = null;
		TextView mDateYear = null;
		TextView mDateDay = null;
		TextView mDateHour = null;
		TextView mTotolNum = null;
		LinearLayout mUploadStatusLay = null;
		TextView mUploadStatusTag = null;
		TextView mUploadStatusContent = null;
	}
	
	public void setUploadClickListener(UploadClickListener uploadClickListener){
		mUploadClickListener = uploadClickListener;
	}
	
	/**
	 * onUploadCilck comes from the status area of state 1 rows, and onItemClick comes from the
	 * whole row of state 0 rows.
	 */
	public interface UploadClickListener{
		void onUploadCilck(UploadRecordInfo itemInfo);
		void onItemClick(UploadRecordInfo itemInfo);
	}
}
