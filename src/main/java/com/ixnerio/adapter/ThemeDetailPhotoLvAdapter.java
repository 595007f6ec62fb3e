/*
 * Feeds a ListView with photo cells for one theme, optionally preceded at position 0 by a
 * knowledge cell when a non-empty knowledge list has been set. getView picks one of two layouts
 * per position. It reuses a recycled view only when its tag holds the matching holder type. It
 * then sizes each cell to half the usable screen width and scales the photo height to keep the
 * photo's aspect ratio. Taps in the knowledge cell go through one shared click listener that maps
 * view ids to knowledge entries and opens WebActivity with a title and URL. getCount and getView
 * both branch on the knowledge list, so calling setKnowledgeList changes the row count and the
 * layout of row 0 from the next count and bind on.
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
import com.ixnerio.activity.WebActivity;
import com.ixnerio.pojo.KnowledgeInfo;
import com.ixnerio.pojo.ThemePhotoInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;

import java.util.List;

/**
 * 简介：
 * 用于展示主题详细照片列表的listview
 */
public class ThemeDetailPhotoLvAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ThemePhotoInfo> mThemeInfos = null;//相片数据
	private List<KnowledgeInfo> mKnowledgeList = null;//知识列表数据
	private LayoutInflater layoutInflater = null;
	/**
	 * Divisor for the usable screen width: each cell gets 1/mItemRowNum of it.
	 */
	private int mItemRowNum = 2;//列表一行的条目个数
	/**
	 * Shared across calls and overwritten on every getView, so it only describes the view being
	 * bound in the current call.
	 */
	private BaseViewHolder mBaseViewHolder = null;
	/**
	 * 构造函数
	 * @param context
	 * @param datas 相片数据集合
	 */
	public ThemeDetailPhotoLvAdapter(Context context,List<ThemePhotoInfo> datas){
		mContext = context;
		mThemeInfos = datas;
		// With a null context no inflater is made, and getView later uses both layoutInflater and
		// mContext without checks, so the context must be non-null before the list is drawn.
		if(mContext != null){
			layoutInflater = LayoutInflater.from(mContext);
		}
	}
	
	@Override
	public int getCount() {
		// mThemeInfos must be non-null here.
		int count = 0;
		// With knowledge entries the count is the photo count, or 1 when there are no photos so
		// the knowledge cell still shows; for example 5 photos give 5 rows, the knowledge cell at
		// 0 and photos 1 to 4. Without knowledge entries the count is one less than the photo
		// count, because getView reads photo position+1; for example 5 photos give 4 rows showing
		// photos 1 to 4, and no photos give 0 rows.
		if(mKnowledgeList != null && mKnowledgeList.size() > 0){
			count = mThemeInfos.size() > 0 ? mThemeInfos.size() : mThemeInfos.size() + 1;
		}else{
			count =mThemeInfos.size() > 0 ? mThemeInfos.size()-1 : mThemeInfos.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the photo at the raw index with no offset; getView applies the row-to-photo
		// mapping itself.
		return mThemeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Kept by reference; a null or empty list turns the knowledge cell off.
	 */
	public void setKnowledgeList(List<KnowledgeInfo> knowledgeList){
		mKnowledgeList = knowledgeList;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		if(contentView == null){
			// First inflation: row 0 gets the knowledge layout when knowledge entries exist, and
			// every other row gets the photo layout. The holder is stored as the view's tag for
			// reuse.
			if(mKnowledgeList != null && mKnowledgeList.size() > 0 && position == 0){
				mBaseViewHolder = new KnowledgeViewHolder();
				contentView = layoutInflater.inflate(R.layout.item_theme_detail_lv_knowledge, null);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_lay);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeName = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_name);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeImg = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_img);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1 = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_content1);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2 = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_content2);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMore = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_more);
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMoreIco = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_more_ico);
				contentView.setTag(mBaseViewHolder);
			}else{
				mBaseViewHolder = new ViewHolder();
				contentView = layoutInflater.inflate(R.layout.item_theme_detail_lv, null);
				((ViewHolder)mBaseViewHolder).themeImgLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_detail_lv_theme_img_lay);
				((ViewHolder)mBaseViewHolder).themeImg = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_theme_img);
				contentView.setTag(mBaseViewHolder);
			}
		}else{
			// getViewTypeCount is not overridden, so ListView treats every row as one type and may
			// hand back a view of the other kind. The holder type from the tag is checked, and a
			// fresh view is inflated when it does not match the row.
			mBaseViewHolder = (BaseViewHolder)contentView.getTag();
			if(mKnowledgeList != null && mKnowledgeList.size() > 0 && position == 0){
				if(!(mBaseViewHolder instanceof KnowledgeViewHolder)){
					mBaseViewHolder = new KnowledgeViewHolder();
					contentView = layoutInflater.inflate(R.layout.item_theme_detail_lv_knowledge, null);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_lay);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeName = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_name);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeImg = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_img);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1 = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_content1);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2 = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_content2);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMore = (TextView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_more);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMoreIco = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_knowledge_knowledge_more_ico);
					contentView.setTag(mBaseViewHolder);
				}
			}else{
				if(!(mBaseViewHolder instanceof ViewHolder)){
					mBaseViewHolder = new ViewHolder();
					contentView = layoutInflater.inflate(R.layout.item_theme_detail_lv, null);
					((ViewHolder)mBaseViewHolder).themeImgLay = (RelativeLayout)contentView.findViewById(R.id.item_theme_detail_lv_theme_img_lay);
					((ViewHolder)mBaseViewHolder).themeImg = (ImageView)contentView.findViewById(R.id.item_theme_detail_lv_theme_img);
					contentView.setTag(mBaseViewHolder);
				}
			}
		}
		
		// The screen width is read on every bind from the default display.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// Two items per row, from the screen width minus 6 dp. Example: a 1080 screen at density 3
		// loses 18 px, giving 531 per item.
		int itemWidth = (screenWidth - CommonTools.dip2px(mContext, 6))/mItemRowNum;
		if(mKnowledgeList != null && mKnowledgeList.size() > 0){
			if(position == 0){
				// The knowledge cell gets the same width as a photo cell, and its height wraps its
				// content.
				ViewGroup.LayoutParams params = ((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeLay.getLayoutParams();
				params.width = itemWidth;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeLay.setLayoutParams(params);
				
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeName.setText("知识百科");
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeImg.setOnClickListener(clickListener);
				// Entry 0 supplies the cell's image, shown with a placeholder drawable while it
				// loads; tapping it opens entry 0's URL.
				ImageLoaderUtils.loadImage(mKnowledgeList.get(0).getPic(), ((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeImg, R.drawable.pic_mr_icon_03);
				// Entries 1 and 2 fill the two text lines only when they exist and have a
				// non-blank name, and are hidden (GONE) otherwise. getName must be non-null for
				// those entries.
				if(mKnowledgeList.size() > 1 && mKnowledgeList.get(1).getName().trim().length() > 0){
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1.setText(mKnowledgeList.get(1).getName());
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1.setVisibility(View.VISIBLE);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1.setOnClickListener(clickListener);
				}else{
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent1.setVisibility(View.GONE);
				}
				if(mKnowledgeList.size() > 2 && mKnowledgeList.get(2).getName().trim().length() > 0){
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2.setText(mKnowledgeList.get(2).getName());
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2.setVisibility(View.VISIBLE);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2.setOnClickListener(clickListener);
				}else{
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeContent2.setVisibility(View.GONE);
				}
				// With at least three entries the "more" text and icon show; tapping the text
				// opens entry 0's more-URL under the 知识百科 title.
				if(mKnowledgeList.size() >= 3){
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMore.setVisibility(View.VISIBLE);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMoreIco.setVisibility(View.VISIBLE);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMore.setOnClickListener(clickListener);
				}else{
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMore.setVisibility(View.GONE);
					((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeMoreIco.setVisibility(View.GONE);
				}
				((KnowledgeViewHolder)mBaseViewHolder).mKnowledgeLay.setOnClickListener(clickListener);
			}else{
				// Row 0 is the knowledge cell here, so a photo row reads the photo at its own
				// position.
				ThemePhotoInfo itemInfo = (ThemePhotoInfo) this.getItem(position);
				int imgHeight = 0;
				// The height scales the photo's height by itemWidth / photo width. For example,
				// itemWidth 531 with a 1000×1500 photo gives 531/1000×1500 = 796.5, truncated to
				// 796.
				if(itemWidth > 0 && Float.valueOf(itemInfo.getWidth()) > 0){
					imgHeight = (int) ((Float.valueOf(itemWidth)/Float.valueOf(itemInfo.getWidth())) * Float.valueOf(itemInfo.getHeight()));
				}
				// Falls back to a square cell when the photo width is not positive or the product
				// truncates to 0.
				if(imgHeight == 0){
					imgHeight = itemWidth;
				}
				RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) ((ViewHolder)mBaseViewHolder).themeImgLay.getLayoutParams();
				imgParams.width = itemWidth;
				imgParams.height = imgHeight;
				// The boolean result of CommonTools.setViewParams chooses between cropping and
				// stretching the image.
				if(CommonTools.setViewParams(imgParams, itemWidth, imgHeight, itemWidth)){
					((ViewHolder)mBaseViewHolder).themeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else{
					((ViewHolder)mBaseViewHolder).themeImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				((ViewHolder)mBaseViewHolder).themeImgLay.setLayoutParams(imgParams);
				
				// The request carries the cell's final height and width in its query, read from
				// the params after setViewParams; for example, 531×796 appends
				// "?imageView2/0/h/796/w/531".
				String path = itemInfo.getSaveName();
				path = path + "?imageView2/0/h/"+imgParams.height+"/w/"+imgParams.width;
				ImageLoaderUtils.loadImage(path, ((ViewHolder)mBaseViewHolder).themeImg,R.drawable.pic_mr_icon_03);
			}
		}else{
			// Without a knowledge cell, row p shows photo p+1.
			ThemePhotoInfo itemInfo = (ThemePhotoInfo) getItem(position+1);
			int imgHeight = 0;
			if(itemWidth > 0 && Float.valueOf(itemInfo.getWidth()) > 0){
				imgHeight = (int) ((Float.valueOf(itemWidth)/Float.valueOf(itemInfo.getWidth())) * Float.valueOf(itemInfo.getHeight()));
			}
			if(imgHeight == 0){
				imgHeight = itemWidth;
			}
			RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) ((ViewHolder)mBaseViewHolder).themeImgLay.getLayoutParams();
			imgParams.width = itemWidth;
			imgParams.height = imgHeight;
			if(CommonTools.setViewParams(imgParams, itemWidth, imgHeight, itemWidth)){
				((ViewHolder)mBaseViewHolder).themeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				((ViewHolder)mBaseViewHolder).themeImg.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			((ViewHolder)mBaseViewHolder).themeImgLay.setLayoutParams(imgParams);
			
			String path = itemInfo.getSaveName();
			path = path + "?imageView2/0/h/"+imgParams.height+"/w/"+imgParams.width;
			ImageLoaderUtils.loadImage(path, ((ViewHolder)mBaseViewHolder).themeImg,R.drawable.pic_mr_icon_03);
		}
		
		// May be a newly inflated view rather than the recycled one passed in.
		return contentView;
	}
	
	/**
	 * Dispatches on view id. Ids not listed, such as the knowledge cell's outer layout, do nothing
	 * when tapped. Each case reads mKnowledgeList at tap time, so the list must still hold the
	 * tapped index.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.item_theme_detail_lv_knowledge_knowledge_img:
				onKnowledgeItemClick(0);//知识图片被点击
				break;
			case R.id.item_theme_detail_lv_knowledge_knowledge_content1:
				onKnowledgeItemClick(1);//知识1被点击
				break;
			case R.id.item_theme_detail_lv_knowledge_knowledge_content2:
				onKnowledgeItemClick(2);//知识2被点击
				break;
			case R.id.item_theme_detail_lv_knowledge_knowledge_more:
				toWebActivity("知识百科",mKnowledgeList.get(0).getMoreUrl());
				break;
			}
			
		}
	};
	
	/**
	 * 跳转到详细知识页面
	 * @param position
	 */
	private void onKnowledgeItemClick(int position){
		// Opens the entry's URL with an empty title.
		String url = mKnowledgeList.get(position).getUrl();
		toWebActivity("",url);
	}
	
	private void toWebActivity(String titleName,String url){
		LogUtils.i("ThemeDetailPhotoLvAdapter---toWebActivity--url-->"+url);
		// Opens the page only for a non-null URL that is not blank after trimming, and shows a
		// toast otherwise. The intent carries no FLAG_ACTIVITY_NEW_TASK, so mContext has to be an
		// Activity for startActivity to succeed.
		if(url != null && url != "" && url.trim().length()>0){
			Intent intent = new Intent();
			intent.setClass(mContext, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title",titleName);
			bundle.putString("url",url);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}else{
			CommonToast.showToast(mContext, "无法打开页面");
		}
	}
	
	/**
	 * Empty common supertype so that a row's tag can hold either holder, and instanceof decides
	 * whether a recycled view can be reused.
	 */
	class BaseViewHolder{
		
	}
	
	class ViewHolder extends BaseViewHolder{
		RelativeLayout themeImgLay = null;
		ImageView themeImg = null;
	}
	
	class KnowledgeViewHolder extends BaseViewHolder{
		RelativeLayout mKnowledgeLay = null;
		TextView mKnowledgeName = null;
		ImageView mKnowledgeImg = null;
		TextView mKnowledgeContent1 = null;
		TextView mKnowledgeContent2 = null;
		TextView mKnowledgeMore = null;
		ImageView mKnowledgeMoreIco = null;
	}

}
