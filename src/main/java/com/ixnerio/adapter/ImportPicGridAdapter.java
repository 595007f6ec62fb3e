/*
 * Backs a grid of phone photos for one date group and toggles their selection. Selection state
 * lives in two places that are kept in step: each ImportPicInfo's select flag and the static path
 * list ImportPicFromPhoneActivity.mSPathListSelected, which is shared with every other grid.
 * selectPic checks the limits in order: the template cap, then the picture-book rules, then a hard
 * cap of 30. Both listeners are static fields, so setting one affects every instance. The
 * four-argument constructor casts the context to ImportPicFromPhoneActivity. The one-argument
 * constructor leaves activity null and lets getView work out the cell width later.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.pojo.ImportPicInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.MyAlertDialog;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class ImportPicGridAdapter extends BaseAdapter {

	/**
	 * Static, so the last listener set is shared by all grid adapters.
	 */
	private static ItemImportPicGridClickSelListener mClickListener;
	private static ItemImportPicPreviewClickListener mPreviewClickListener;
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 for an adapter made with the one-argument constructor.
	 */
	private ArrayList<ImportPicInfo> psInfo = new ArrayList<ImportPicInfo>();;
	/**
	 * Index of this grid's date group; previewPicClick passes it on to the preview listener.
	 */
	private int mIndex;
	private boolean isTemplete = false;
	private int picNumber;
	private boolean isPicBook;
	private int minPage;

	public int getMinPage() {
		return minPage;
	}

	public void setMinPage(int minPage) {
		this.minPage = minPage;
	}

	public void setIsPicBook(boolean isPicBook) {
		this.isPicBook = isPicBook;
	}

	public boolean isTemplete() {
		return isTemplete;
	}

	public void setTemplete(boolean isTemplete) {
		this.isTemplete = isTemplete;
	}

	public int isPicNumber() {
		return picNumber;
	}

	public void setPicNumber(int picNumber) {
		this.picNumber = picNumber;
	}

	public ImportPicGridAdapter(Context context) {
		mContext = context;
	}

	private int imgWidth = 0;
    private ImportPicFromPhoneActivity activity;

	private void getWidth() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// For a 1080-pixel screen this gives (1080 - 30) / 4 = 262 pixels per square cell.
		imgWidth = (screenWidth - 30) / 4;
	}

	public ImportPicGridAdapter(Context context, int paramIndex,
			ArrayList<ImportPicInfo> paramsInfo) {
		mContext = context;
		this.psInfo = paramsInfo;
		this.mIndex = paramIndex;
		getWidth();
		// The host must be ImportPicFromPhoneActivity, or this throws ClassCastException; the
		// dialog's "继续" path calls back into it.
		activity = (ImportPicFromPhoneActivity) mContext;
	}

	public void setPhotoList(int paramIndex, ArrayList<ImportPicInfo> paramsInfo) {
		// A null list is ignored, and the current list and index are kept.
		if (paramsInfo != null) {
			if (psInfo == null) {
				psInfo = new ArrayList<ImportPicInfo>();
			}
			this.psInfo = paramsInfo;
			this.mIndex = paramIndex;
		}
	}

	public int getCount() {
		return psInfo.size();
	}

	public ImportPicInfo getItem(int position) {
		return psInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Final copies let the anonymous click listeners capture this bind's position and item.
		final int position1 = position;
		final ImportPicInfo itemData = getItem(position);
		final boolean isSelect = itemData.ismIsSelect();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_import_pic, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.iv_import_pic_photo);
			holder.mButton = (Button) convertView
					.findViewById(R.id.bt_import_pic_select);
			holder.mVclickEx = (View) convertView
					.findViewById(R.id.view_import_pic_sel_ex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (!isSelect) {
			holder.mButton.setBackgroundResource(R.drawable.pic_gouxuan_icon1_03);
		} else {
			holder.mButton.setBackgroundResource(R.drawable.pic_gouxuan_icon2_03);
		}
		// Listeners are set again on every bind, so a recycled cell acts on its current item and
		// not on the one it showed before.
		holder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previewPicClick(itemData, position1);
			}
		});

		holder.mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPic(itemData, position1, holder.mButton);
			}
		});

		holder.mVclickEx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPic(itemData, position1, holder.mButton);
			}
		});

		String url = itemData.getmPath();

		// Covers the one-argument constructor, which never computed the width.
		if (this.imgWidth < 1) {
			getWidth();
		}
		ViewGroup.LayoutParams params = holder.mImageView.getLayoutParams();
		params.width = this.imgWidth;
		params.height = this.imgWidth;
		holder.mImageView.setLayoutParams(params);
		ViewGroup.LayoutParams params_clickView = holder.mVclickEx
				.getLayoutParams();
		// The extra tap area is a square of half the cell, for example 131 pixels for a 262-pixel
		// cell.
		params_clickView.width = this.imgWidth / 2;
		params_clickView.height = this.imgWidth / 2;
		holder.mVclickEx.setLayoutParams(params_clickView);

		ImageLoaderUtils.loadImage("file://"+url, holder.mImageView, new ImageSize(this.imgWidth, this.imgWidth));
		return convertView;
	}

	private class ViewHolder {
		ImageView mImageView;
		Button mButton;
		View mVclickEx;
	}

	public interface ItemImportPicGridClickSelListener {
		public void onClick(int position, String parth, boolean isChecked);
	}

	public ItemImportPicGridClickSelListener getmClickListener() {
		return mClickListener;
	}

	public static void setmClickListener(
			ItemImportPicGridClickSelListener mClickListener) {
		ImportPicGridAdapter.mClickListener = mClickListener;
	}

	public interface ItemImportPicPreviewClickListener {
		public void onClick(int index, int position, String parth,
				boolean isChecked);
	}

	public ItemImportPicPreviewClickListener getmPreviewClickListener() {
		return mPreviewClickListener;
	}

	public static void setmPreviewClickListener(
			ItemImportPicPreviewClickListener mPreviewClickListener) {
		ImportPicGridAdapter.mPreviewClickListener = mPreviewClickListener;
	}

	private void selectPic(final ImportPicInfo paramItemData, int position,
			final Button paramBt) {
		// bl is the state before the tap; the listener at the end receives !bl, the new state.
		boolean bl = paramItemData.ismIsSelect();
		if (!bl) {//选中
			//选择模板模式下，目前选择图片的数量 小于等于模板所需要的图片数量
			if (isTemplete
					&& ImportPicFromPhoneActivity.mSPathListSelected.size() == picNumber) {
				BaseToast.showTextLong(mContext, "你最多选" + picNumber + "张");
				return;
			}
			if (isPicBook) {//判断是图书模式下的选择
				// With minPage 20 the dialog opens only when exactly 20 are selected, and only
				// while fewer than 30 are. Choosing "继续" then adds the 21st path, so later taps
				// skip the dialog and go on to the checks below.
				if (minPage ==ImportPicFromPhoneActivity.mSPathListSelected.size()
						&& ImportPicFromPhoneActivity.mSPathListSelected.size() < 30) {
					MyAlertDialog vaDialog = new MyAlertDialog(mContext)
							.builder()
							.setTitle("提示")
							.setMsg("超出产品最低限制张数，超出价=超出张数*单价。是否继续？");
					vaDialog.setNegativeButton("不了",
							new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The path has not been added yet at this point; this branch
									// only puts the icon and flag back to unselected.
									ImportPicFromPhoneActivity.mSPathListSelected
											.remove(paramItemData.getmPath());
									paramBt.setBackgroundResource(R.drawable.pic_gouxuan_icon1_03);
									paramItemData.setmIsSelect(false);
								}
							});

					vaDialog.setPositiveButton("继续",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Adds the photo and calls showMultiSelect; mClickListener is
									// not notified on this path because of the return below.
									ImportPicFromPhoneActivity.mSPathListSelected
											.add(paramItemData.getmPath());
									paramBt.setBackgroundResource(R.drawable.pic_gouxuan_icon2_03);
									paramItemData.setmIsSelect(true);
									activity.showMultiSelect();
								}
							});
					vaDialog.show();
					return;
				}else if (ImportPicFromPhoneActivity.picNumber == ImportPicFromPhoneActivity.mSPathListSelected.size()) {
					BaseToast.showTextLong(mContext, "你最多选" + ImportPicFromPhoneActivity.picNumber + "张");
					return;	
				}
			}

			// Applies in every mode: once 30 paths are selected, no more can be added.
			if (ImportPicFromPhoneActivity.mSPathListSelected.size() == 30) { //最多30张
				BaseToast.showTextLong(mContext, "你最多选30张");
				return;
			}
			ImportPicFromPhoneActivity.mSPathListSelected.add(paramItemData.getmPath());
			paramBt.setBackgroundResource(R.drawable.pic_gouxuan_icon2_03);
			paramItemData.setmIsSelect(true);
		} else {
			// Deselecting is never blocked by any limit.
			ImportPicFromPhoneActivity.mSPathListSelected.remove(paramItemData.getmPath());
			paramBt.setBackgroundResource(R.drawable.pic_gouxuan_icon1_03);
			paramItemData.setmIsSelect(false);
		}

		// Reached only when the selection changed right away, not when the dialog was shown.
		if (mClickListener != null) {
			mClickListener.onClick(position, paramItemData.getmPath(),
					!bl);
		}
	}

	private void previewPicClick(ImportPicInfo paramItemData, int position) {
		if (mPreviewClickListener != null) {
			// The preview gets the group index, the position inside the group, the path and the
			// current selection.
			boolean bl = paramItemData.ismIsSelect();
			mPreviewClickListener.onClick(mIndex, position,
					paramItemData.getmPath(), bl);
		}
	}
}
