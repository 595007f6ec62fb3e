/*
 * Shows a grid of Template images preceded by one extra cell that starts template creation, so
 * position 0 is that cell and position n maps to list item n-1. Each template cell has a check
 * icon that toggles selection. A pick records the template id as a string in
 * TemplateActivity.picIdList, and new picks are refused once that list holds maxPage ids. The
 * check state lives in each Template's checked flag and is redrawn from it on every bind, while
 * the click handler repaints the icon directly without a refresh.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnerio.R;
import com.ixnerio.activity.TemplateActivity;
import com.ixnerio.activity.TemplateTypeActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation", "deprecation" })
public class TemplateAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<Template> templatelist;
	
	private Integer minPage = 0;
	private Integer maxPage = 0;
	
	// Static, so all instances share it for the life of the process; the click handler below works
	// on TemplateActivity.picIdList, not on this list.
	private static List<String> picIdList = new ArrayList<String>();
	
	public TemplateAdapter(Context mContext, List<Template> templatelist) {
		this.mContext = mContext;
		this.templatelist = templatelist;
	}
	
	public static List<String> getPicIdList(){
		return picIdList;
	}
	
	public void setData(List<Template> templatelist){
		this.templatelist = templatelist;
		notifyDataSetChanged();
	}
	
	// maxPage is the selection cap and starts at 0. While it is 0, every pick is refused because
	// the size check compares against -1, so call this before users start picking.
	public void setPage(Integer minPage,Integer maxPage){
		this.minPage = minPage;
		this.maxPage = maxPage;
 	}

	@Override
	public int getCount() {
		// The extra 1 is the creation cell at position 0; a null list gives 0 rows, so that cell
		// is not shown either.
		return templatelist == null ? 0 : templatelist.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int getVmWidth(){
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		return width;
	}
	
	public int getVmHeight() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		return height;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_template_generate,null);
			holder = new ViewHolder();
			
			initView(holder, convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both cell kinds share one layout, so each branch sets the visibility of both containers
		// to undo whatever a reused view showed before.
		if(position == 0){
			holder.templateMakeRe.setVisibility(View.VISIBLE);
			holder.templateMakeRe.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,TemplateTypeActivity.class);
					intent.putExtra("isMake", true);
					mContext.startActivity(intent);
				}
			});
			holder.templatePhSel.setVisibility(View.GONE);
		}else{
			// Offset by one because position 0 is the creation cell.
			final Template template = templatelist.get(position -1);
			Boolean isChecked = template.isChecked();
			LayoutParams layoutParams = holder.babyImg.getLayoutParams();
			// The image is half the screen wide, its height follows the image, and it is capped at
			// five screen widths: a 1080-pixel screen gives width 540 and a maximum height of
			// 5400.
			layoutParams.width = getVmWidth()/2;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			holder.babyImg.setLayoutParams(layoutParams);
			holder.babyImg.setMaxWidth(getVmWidth()/2);
			holder.babyImg.setMaxHeight(getVmWidth()*5);
			
			if(isChecked){
				holder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
			}else{
				holder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
			}
			// A final copy of holder for the click handler, which repaints this row's icon itself.
			final ViewHolder itemHolder = holder;
			holder.checkImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(template != null){
						if(template.isChecked()){
							template.setChecked(false);
							itemHolder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
							// Removal matches the same ""+id string form used when adding, so an
							// id must turn into the same string both times.
							TemplateActivity.picIdList.remove(""+template.getId());
						}else{
							// Cap check: with maxPage 3, a list of 3 ids gives 3 > 2 and shows a
							// long toast naming the limit, while a list of 2 ids lets the add
							// bring it to 3.
							if(TemplateActivity.picIdList.size() > (maxPage-1)){
								BaseToast.showTextLong(mContext, "你最多只能选"+String.valueOf(maxPage)+"张");
							}else{
								TemplateActivity.picIdList.add(""+template.getId());
								template.setChecked(true);
								itemHolder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
							}
						}
					}
				}
			});
			ImageLoaderUtils.loadImage(templatelist.get(position - 1).getPic(), holder.babyImg);
			holder.templateMakeRe.setVisibility(View.GONE);
			holder.templatePhSel.setVisibility(View.VISIBLE);
		}
		
		
		return convertView;
	}
	
	private void initView(ViewHolder holder, View convertView){
		holder.templateMakeRe = (RelativeLayout) convertView.findViewById(R.id.template_make_Re);
		holder.templatePhSel = (RelativeLayout) convertView.findViewById(R.id.template_photo_select);
		holder.babyImg = (ImageView) convertView.findViewById(R.id.babyImg);
		holder.checkImg = (ImageView) convertView.findViewById(R.id.checkImg);
	}
	
	public final class ViewHolder{
		private RelativeLayout templateMakeRe;
		private RelativeLayout templatePhSel;
		private ImageView babyImg;
		private ImageView checkImg;
	}

}
