/*
 * Feeds a grid of photo cells from a caller-owned list of ThemePhotoInfo. Each cell shows a
 * thumbnail sized to a quarter of the screen width and a check icon that mirrors and toggles the
 * item's checked flag. Checking writes straight into the list items, so the caller reads the
 * selection back from its own list. Thumbnail taps go to an optional OnImgClickListener together
 * with the position.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnerio.R;
import com.ixnerio.pojo.ThemePhotoInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;

import java.util.List;

public class ThemePhotoManagerGridAdapter extends BaseAdapter{
	private Context mContext = null;
	/**
	 * Held by reference, not copied: getCount and getItem read it live, and check toggles change
	 * its elements.
	 */
	private List<ThemePhotoInfo> mPhotoDetailInfos = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Optional; while null, thumbnail taps do nothing.
	 */
	private OnImgClickListener mImgClickListener = null;

	public ThemePhotoManagerGridAdapter(Context context, List<ThemePhotoInfo> photoDetailInfos) {
		mContext = context;
		mPhotoDetailInfos = photoDetailInfos;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mPhotoDetailInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoDetailInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ThemePhotoInfo itemInfo = (ThemePhotoInfo) getItem(position);
		LogUtils.i("PhotoManagerGridAdapter--------getView---Count---->"+getCount());
		// Each call inflates a new cell without reusing convertView, so the holder set as the tag
		// below is new every time.
		View itemView = mLayoutInflater.inflate(R.layout.item_photo_manager_grid_view, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.itemLay = (RelativeLayout) itemView.findViewById(R.id.item_photo_manager_grid_view_lay);
		viewHolder.img = (ImageView) itemView.findViewById(R.id.item_photo_manager_grid_view_img);
		viewHolder.checkBoxImg = (ImageView) itemView.findViewById(R.id.item_photo_manager_grid_view_check_box);
		itemView.setTag(viewHolder);
		//对checkbox的显示进行处理
		if (itemInfo.isChecked()) {
			viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
		}else {
			viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
		}
		viewHolder.checkBoxImg.setVisibility(View.VISIBLE);
		
		//对item中的图片进行宽高设定
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
	    int screenWidth = wm.getDefaultDisplay().getWidth();
	    // Four equal columns after 30 px of total spacing. For example, a 1080 px wide screen
	    // gives (1080-30)/4 = 262 px per side, with integer division dropping the remainder.
	    int imgWidth = (screenWidth-30)/4;
		ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgWidth;
		viewHolder.img.setLayoutParams(params);
		
		//显示图片
		String path = itemInfo.getSaveName();
		// Appends an imageView2 query carrying the cell size. For a 262 px cell the path becomes
		// saveName followed by "?imageView2/0/h/262/w/262".
		path = path+"?imageView2/0/h/"+params.height+"/w/"+params.width;
		ImageLoaderUtils.loadImage(path, viewHolder.img, R.drawable.pic_mr_icon_03);
		//为图片添加点击事件
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mImgClickListener != null) {
					mImgClickListener.OnClickImg(itemInfo, position);
				}
			}
		});
		//为checkbox添加点击事件
		viewHolder.checkBoxImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Flips the flag on the ThemePhotoInfo and swaps the icon in place without
				// notifyDataSetChanged, so the list and this cell stay in step without rebinding
				// the grid.
				if (itemInfo != null) {
					if (itemInfo.isChecked()) {
						itemInfo.setChecked(false);
						viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
					}else {
						itemInfo.setChecked(true);
						viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
					}
				}
			}
		});
		return itemView;
	}

	public void setOnImgClickListener(OnImgClickListener imgClickListener){
		this.mImgClickListener = imgClickListener;
	}
	
	/**
	 * Receives the tapped item and its adapter position.
	 */
	public interface OnImgClickListener{
		public void OnClickImg(ThemePhotoInfo itemInfo,int position);
	}
	
	private class ViewHolder{
		RelativeLayout itemLay = null;
		ImageView img = null;
		ImageView checkBoxImg = null;
	}
}
