/*
 * Lists theme categories, each row holding a name, a fold button and a grid of that category's
 * themes. The row adapter builds a nested grid adapter for each row from the category's theme list
 * and spread flag. The grid shows three themes while folded and all of them when spread. Tapping
 * the button flips the flag on the category and refreshes both adapters. Tapping a theme opens a
 * details screen with the newest upload group for that theme.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.ThemeDetailsActivity;
import com.ixnerio.pojo.ThemeClassifyInfo;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.MyGridView;

import java.util.List;

public class ThemeClassifyLvAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ThemeClassifyInfo> mThemeClassifyInfos = null;
	private LayoutInflater layoutInflater = null;

	public ThemeClassifyLvAdapter(Context context, List<ThemeClassifyInfo> themeClassifyInfos) {
		mContext = context;
		mThemeClassifyInfos = themeClassifyInfos;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// This reads the list directly, so the constructor must be given a non-null list.
		return mThemeClassifyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		// Each call inflates a new row and builds a new grid adapter instead of reusing
		// contentView, so every redraw reads the fold state from the category afresh.
		final ThemeClassifyInfo itemInfo = mThemeClassifyInfos.get(position);
		final ViewHolder viewHolder = new ViewHolder();
		contentView = layoutInflater.inflate(R.layout.item_theme_classify_lv, null);
		viewHolder.classifyName = (TextView) contentView.findViewById(R.id.item_theme_classify_lv_classify_name);
		viewHolder.spreadBtn = (ImageView) contentView.findViewById(R.id.item_theme_classify_lv_spread_btn);
		viewHolder.themeListGridView = (MyGridView) contentView.findViewById(R.id.item_theme_classify_lv_theme_list);
		contentView.setTag(viewHolder);

		viewHolder.classifyName.setText(itemInfo.getClassifyName());

		if(itemInfo.themeList.size() > 0){
			final ThemeListGridViewAdapter themeListGridViewAdapter = new ThemeListGridViewAdapter(mContext,itemInfo.themeList,itemInfo.isSpread());
			viewHolder.themeListGridView.setAdapter(themeListGridViewAdapter);
			if(itemInfo.isSpread()){
				viewHolder.spreadBtn.setImageResource(R.drawable.select_xl_icon_03);
			}else{
				viewHolder.spreadBtn.setImageResource(R.drawable.sq_icon_03);
			}
			// The word over the button says what a tap does: fold an open grid, open a folded one.
			((TextView) contentView.findViewById(R.id.item_theme_classify_lv_spread_word))
					.setText(itemInfo.isSpread() ? R.string.word_fold : R.string.word_spread);

			// Three or fewer themes all show while folded, so the button would change nothing and
			// is hidden. With four or more, it toggles the grid.
			if(itemInfo.themeList.size() <= 3){
				viewHolder.spreadBtn.setVisibility(View.GONE);
			}else{
				viewHolder.spreadBtn.setVisibility(View.VISIBLE);
				viewHolder.spreadBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The grid adapter copied the flag when it was built, so its own refresh
						// keeps the old count. The outer refresh redraws this row with a new grid
						// adapter that reads the new flag.
						if(itemInfo.isSpread()){
							itemInfo.setSpread(false);
							themeListGridViewAdapter.notifyDataSetChanged();
							ThemeClassifyLvAdapter.this.notifyDataSetChanged();
						}else{
							itemInfo.setSpread(true);
							themeListGridViewAdapter.notifyDataSetChanged();
							ThemeClassifyLvAdapter.this.notifyDataSetChanged();
						}
					}
				});

			}
		}else{
			viewHolder.spreadBtn.setVisibility(View.GONE);
			viewHolder.themeListGridView.setVisibility(View.GONE);
		}
		return contentView;
	}

	class ViewHolder {
		TextView classifyName = null;
		ImageView spreadBtn = null;
		MyGridView themeListGridView = null;
	}

	/**
	 * 主题Grid Adapter
	 */
	private class ThemeListGridViewAdapter extends BaseAdapter{
		private Context mContext = null;
		private List<ThemeInfo> mThemeList = null;
		private LayoutInflater layoutInflater = null;
		/**
		 * This is fixed at construction, and a change of fold state comes from a rebuilt adapter.
		 */
		private boolean isSpread = false;
		
		public ThemeListGridViewAdapter(Context context, List<ThemeInfo> themeList, boolean isSpread) {
			mContext = context;
			mThemeList = themeList;
			this.isSpread = isSpread;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// With five themes the grid shows 3 folded and 5 spread. With two themes it shows 2
			// either way.
			if(mThemeList.size() <= 3){
				return mThemeList.size();
			}else{
				if(isSpread){
					return mThemeList.size();
				}else{
					return 3;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// Unlike the outer adapter, this returns the real theme, which getView uses.
			return mThemeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			// While folded, getCount stops at 3, so the position never goes past the themes on
			// show.
			final ThemeInfo itemInfo = (ThemeInfo) getItem(position);
			ViewHolder viewHolder = null;
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = layoutInflater.inflate(R.layout.item_theme_manager_theme_list, null);
				viewHolder.contentLay = 
						(RelativeLayout) contentView.findViewById(R.id.item_theme_manager_theme_list_content_lay);
				viewHolder.contentTv = 
						(TextView) contentView.findViewById(R.id.item_theme_manager_theme_list_content);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			viewHolder.contentTv.setText(itemInfo.getName());
			viewHolder.contentLay.setTag(viewHolder);
			viewHolder.contentLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A type of -1 only shows a toast; any other type opens the details screen.
					if(itemInfo.getType() != -1){
						Intent intent = new Intent();
						intent.setClass(mContext, ThemeDetailsActivity.class);
						Bundle bundle = new Bundle();
						UpPhotoGroupInfo upPhotoGroupInfo = 
								UpPhotoUtil.getNewestUpPhotoGroupInfoByThemeId(itemInfo.getId(),itemInfo.getType());
						// If the theme has no upload group yet, an empty one is made so the screen
						// still gets the theme's type, id and name under the key data.
						if(upPhotoGroupInfo == null){
							upPhotoGroupInfo = new UpPhotoGroupInfo();
						}
						upPhotoGroupInfo.setType(itemInfo.getType());
						upPhotoGroupInfo.setId(itemInfo.getId());
						upPhotoGroupInfo.setName(itemInfo.getName());
						bundle.putSerializable("data", upPhotoGroupInfo);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						CommonToast.showToast(mContext, "数据错误");
					}
				}
			});
			
			return contentView;
		}
		
		class ViewHolder{
			RelativeLayout contentLay = null;	//内容布局
			TextView contentTv = null;	//内容文本
		}
	}
}
