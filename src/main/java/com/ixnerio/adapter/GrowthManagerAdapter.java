/*
 * Shows theme photos as square grid thumbnails and, in manager mode, a checkbox per photo whose
 * checked state lives on the photo object. getView inflates a new cell on every call and does not
 * use convertView. It sizes the thumbnail from the screen width and wires two taps: the image
 * reports to OnGrowthItemClickListener, while the checkbox toggles the item's flag and icon in
 * place. A mode change through setmIsManger only shows once cells are rebound, so callers notify
 * the adapter afterwards.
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

public class GrowthManagerAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ThemePhotoInfo> mPhotoDetailInfos = null;
	private LayoutInflater mLayoutInflater = null;
	private OnGrowthItemClickListener mImgClickListener = null;
	/**
	 * Only the value 1 shows checkboxes, so any value other than 1 behaves as normal mode.
	 */
	private int mIsManger = 0;// 是否处于管理状态 0 :正常； 1：删除状态；

	public GrowthManagerAdapter(Context context, List<ThemePhotoInfo> photoDetailInfos, boolean isManager) {
		this.mContext = context;
		this.mPhotoDetailInfos = photoDetailInfos;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mIsManger = isManager ? 1 : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ThemePhotoInfo itemInfo = (ThemePhotoInfo) getItem(position);
		LogUtils.i("PhotoManagerGridAdapter--------getView---Count---->" + getCount());

		// Each call builds a new cell and holder, so nothing carries over from an earlier bind.
		final ViewHolder viewHolder = new ViewHolder();
		convertView = mLayoutInflater.inflate(R.layout.item_photo_manager_grid_view, null);
		viewHolder.itemLay = (RelativeLayout) convertView.findViewById(R.id.item_photo_manager_grid_view_lay);
		viewHolder.img = (ImageView) convertView.findViewById(R.id.item_photo_manager_grid_view_img);
		viewHolder.checkBoxImg = (ImageView) convertView.findViewById(R.id.item_photo_manager_grid_view_check_box);
		convertView.setTag(viewHolder);

		// The icon is read from the item's checked flag, so selections survive scrolling and
		// rebinds.
		if (mIsManger == 1) {
			if (itemInfo.isChecked()) {
				viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
			} else {
				viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
			}
			viewHolder.checkBoxImg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBoxImg.setVisibility(View.GONE);
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Four columns share the screen width less 30 px, using integer division. For example, a
		// width of 1080 gives (1080 - 30) / 4 = 262.
		int imgWidth = (screenWidth - 30) / 4;

		ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
		params.width = imgWidth;
		params.height = imgWidth;
		viewHolder.img.setLayoutParams(params);

		// The query requests a 200 by 200 thumbnail for the grid.
		ImageLoaderUtils.loadImage(itemInfo.getSaveName()+"?imageView2/1/w/200/h/200", viewHolder.img, R.color.loding_color);

		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mImgClickListener != null) {
					mImgClickListener.OnItemClick(itemInfo, position);
				}
			}
		});

		// Flips the item's flag and swaps the icon directly, so only this cell changes without a
		// rebind of the adapter.
		viewHolder.checkBoxImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemInfo != null) {
					if (itemInfo.isChecked()) {
						itemInfo.setChecked(false);
						viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
					} else {
						itemInfo.setChecked(true);
						viewHolder.checkBoxImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
					}
				}

			}
		});

		return convertView;
	}

	public void setOnImgClickListener(OnGrowthItemClickListener listener) {
		mImgClickListener = listener;
	}

	private class ViewHolder {
		RelativeLayout itemLay = null;
		ImageView img = null;
		ImageView checkBoxImg = null;
	}

	public interface OnGrowthItemClickListener {
		void OnItemClick(ThemePhotoInfo ThemePhotoInfo, int position);

		void OnCheckBtClick(ThemePhotoInfo ThemePhotoInfo, int position);
	}

	/**
	 * Returns the raw mode value, 1 for manager mode.
	 */
	public int ismIsManger() {
		return mIsManger;
	}

	public void setmIsManger(int mIsManger) {
		this.mIsManger = mIsManger;
	}
}
