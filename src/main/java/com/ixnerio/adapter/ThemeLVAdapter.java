/*
 * Binds a list of themes into cells two per row. A "my theme" item only shows its own sub-layout
 * and hides the theme layout. Any other theme sizes its image cell to half the usable screen width
 * with an aspect-scaled height. It then loads the theme picture, or the first example picture,
 * fills in the name and count, and wires an add button that opens ImportPicFromPhoneActivity for
 * that theme. Binding row 1 also records that cell's size and, when a listener is set and a stored
 * preference matches, reports the cell to the listener.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.ImportPicFromPhoneActivity;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;

import java.util.List;

/**
 * 简介：
 * 用于显示主题列表
 */
public class ThemeLVAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ThemeInfo> mThemeInfos = null;//主题数据
	private LayoutInflater layoutInflater = null;
	private final int mItemRowNum = 2;//列表一行的条目个数
	private ImageLoadFinishListener mImageLoadFinishListener = null;
	/**
	 * Shared across calls and overwritten on each bind; it only describes the view currently being
	 * bound.
	 */
	private ViewHolder mViewHolder = null;
	/**
	 * Size of row 1's image cell, recorded while binding that row and passed to the listener.
	 */
	private int showGuideWidth = 0,showGuideHeight = 0;
	
	public ThemeLVAdapter(Context context,List<ThemeInfo> datas){
		mContext = context;
		mThemeInfos = datas;
		if(mContext != null){
			layoutInflater = LayoutInflater.from(mContext);
		}
	}
	
	@Override
	public int getCount() {
		return mThemeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mThemeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ThemeInfo itemInfo = (ThemeInfo) this.getItem(position);
		// With no inflater or a null item, the passed-in view, which may be null, is returned
		// unbound.
		if(layoutInflater != null && itemInfo != null){
			if(contentView == null){
				mViewHolder = new ViewHolder();
				contentView = layoutInflater.inflate(R.layout.item_theme_lv, null);
				mViewHolder.itemLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_lv_lay);
				mViewHolder.myThemeLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_lv_my_theme_lay);
				mViewHolder.themeLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_lv_theme_lay);
				mViewHolder.themeImg = (ImageView)contentView.findViewById(R.id.item_theme_lv_theme_img);
				mViewHolder.themeName = (TextView)contentView.findViewById(R.id.item_theme_lv_theme_name);
				mViewHolder.themeImgNum = (TextView)contentView.findViewById(R.id.item_theme_lv_theme_img_num);
				mViewHolder.themeAddBtn = (ImageView)contentView.findViewById(R.id.item_theme_lv_theme_add_btn);
				contentView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder) contentView.getTag();
			}
			// This branch only switches visibility; the image, name, count and add button are left
			// as they are.
			if(itemInfo.isMyTheme()){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,CommonTools.dip2px(mContext,110));
				mViewHolder.myThemeLay.setVisibility(View.VISIBLE);
				mViewHolder.themeLay.setVisibility(View.GONE);
			}else{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				mViewHolder.myThemeLay.setVisibility(View.GONE);
				mViewHolder.themeLay.setVisibility(View.VISIBLE);
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
				int screenWidth = wm.getDefaultDisplay().getWidth();
				int imgHeight = 0,imgWidth = 0;
				// For example, a 1080 px screen at density 3 gives (1080 − 18) / 2 = 531, and a
				// 600×400 picture then gets 531/600×400 = 354. A zero result falls back to a
				// square.
				imgWidth = (screenWidth - CommonTools.dip2px(mContext, 6))/mItemRowNum;
				if(imgWidth > 0 && itemInfo.getPicWidth() > 0){
					imgHeight = (int) ((Float.valueOf(imgWidth)/Float.valueOf(itemInfo.getPicWidth())) * Float.valueOf(itemInfo.getPicHeight()));
				}
				if(imgHeight == 0){
					imgHeight = imgWidth;
				}
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mViewHolder.themeLay.getLayoutParams();
				imgParams.width = imgWidth;
				imgParams.height = imgHeight;
				if(CommonTools.setViewParams(imgParams, imgWidth, imgHeight, imgWidth)){
					mViewHolder.themeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else{
					mViewHolder.themeImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				
				// Only row 1 is recorded, and it is recorded again on every rebind of that row.
				if(position == 1){
					showGuideWidth = imgParams.width;
					showGuideHeight = imgParams.height;
					LogUtils.i("ThemeLVAdapter--getView--showGuideWidth-->"+showGuideWidth+";showGuideHeight:"+showGuideHeight);
				}
				mViewHolder.themeLay.setLayoutParams(imgParams);
				String path = itemInfo.getPic();
				// With no picture, the example-picture field is split on an ASCII or full-width
				// comma and the first piece is used; for example, "a.jpg，b.jpg" gives a.jpg. A
				// string made only of separators splits to an empty array, and then the whole
				// string is used. getExamplePic must be non-null on this path.
				if(path == null||path.trim().length() == 0){
					String regex = ",|，"; 
					String[] paths = itemInfo.getExamplePic().split(regex);
					if(paths.length >0){
						path = paths[0];
					}else{
						path = itemInfo.getExamplePic();
					}
				}
				path = path + "?imageView2/0/h/"+imgParams.height+"/w/"+imgParams.width;
				ImageLoaderUtils.loadImage(path, mViewHolder.themeImg,R.drawable.pic_mr_icon_03);
				// The callback fires only while binding row 1 with a listener set and the stored
				// "isFirstStart" value equal to that same text, so it can fire again on each
				// rebind while the value stays. The stored value must be non-null.
				if(mImageLoadFinishListener != null && position == 1){
					String isFirstStart = CommonTools.getDataFromSharedPreferences("isFirstStart");
					if((isFirstStart.equals("isFirstStart"))){
						mImageLoadFinishListener.loadFinish(itemInfo.getRemark(),mViewHolder.themeLay,showGuideWidth,showGuideHeight,itemInfo);
					}
				}
				mViewHolder.themeName.setText(itemInfo.getName());
				mViewHolder.themeImgNum.setText(String.valueOf(itemInfo.getPicSum())+"张");
				// A new listener is attached on every bind. It captures this row's itemInfo, so a
				// tap imports into the theme shown here. NEW_TASK is added and the theme is passed
				// as a Serializable under "data".
				mViewHolder.themeAddBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, ImportPicFromPhoneActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
						upPhotoGroupInfo.setToActivity(ThemeDetailsActivity.class);//设置上传完成后返回到哪个界面
						upPhotoGroupInfo.setType(itemInfo.getType());
						upPhotoGroupInfo.setId(itemInfo.getId());
						upPhotoGroupInfo.setName(itemInfo.getName());
						upPhotoGroupInfo.setNeedFinishActivityName("ImportPicFromPhoneActivity");//设置上传完成后，需要finish的界面名称
						bundle.putSerializable("data",upPhotoGroupInfo);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
					
				});
			}
			
		}
		return contentView;
	}
	
	class ViewHolder{
		RelativeLayout itemLay = null;
		RelativeLayout myThemeLay = null;
		RelativeLayout themeLay = null;
		ImageView themeImg = null;
		TextView themeName = null;
		TextView themeImgNum = null;
		ImageView themeAddBtn = null;
	}
	
	/**
	 * A null listener turns the row-1 callback off.
	 */
	public void setImageLoadingListener(ImageLoadFinishListener loadingListener){
		mImageLoadFinishListener = loadingListener;
	}
	
	public interface ImageLoadFinishListener
	{   
		/**
		 * Receives the theme's remark, the image cell view, the recorded cell size and the theme
		 * itself.
		 */
		public void loadFinish(String remark,View themeLay,int imgWidth,int imgHeight,ThemeInfo info);
	}
	
}
