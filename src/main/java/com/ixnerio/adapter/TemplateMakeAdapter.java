/*
 * Shows template pictures with a tap-to-check mark on each and collects the ids of the checked
 * templates. The checked state lives on each Template: getView redraws the mark from it and
 * selectPic flips it. The id list is static, shared by every instance and read through getIds.
 * setIsShowState shows or hides every mark, and setData swaps the list together with a type value;
 * each refreshes the rows.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnerio.R;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateMakeAdapter extends BaseAdapter{

	private Context mContext;
	private boolean isShow;
	private Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
	private Integer type=0;
	private List<Template> templatelist;
	/**
	 * These lists are static, so they outlive any one adapter and are the same for every instance.
	 * In the shown code, ids changes only through selectPic.
	 */
	private static List<String> picIdList = new ArrayList<String>();
	private static List<Integer> ids = new ArrayList<Integer>();
	public TemplateMakeAdapter(Context mContext,List<Template> templatelist) {
		this.mContext=mContext;
		this.templatelist=templatelist;
	}
	public static List<String> getPicIdList() {
		return picIdList;
	}
	public static List<Integer> getIds() {
		return ids;
	}
	public void setIsShowState(boolean isShow){
		this.isShow=isShow;
		notifyDataSetChanged();
	}
	/**
	 * A position with no entry counts as unset, so its first call stores true and each later call
	 * flips it.
	 */
	public void setSelectedMap(int potion){

		if(map.get(potion)!=null&&map.get(potion))
			map.put(potion, false);
		else
			map.put(potion, true);
	}
	public void setData(List<Template> list,Integer type){
		this.templatelist=list;
		this.type=type;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return templatelist==null?0:templatelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public int getVmWidth() {
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		return width;
	}
	public int getVmHeight() {
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		return height;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Template template = templatelist.get(position);
		Boolean isChecked = template.isChecked();

		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_template_make, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		if (type == 1) {
			holder.checkImg.setVisibility(View.GONE);
		}
		if(isShow){
			holder.checkImg.setVisibility(View.VISIBLE);
		}else{
			holder.checkImg.setVisibility(View.GONE);
		}
		// The image is half the screen wide, with its height taken from the image and capped at
		// five screen widths. A 720-pixel screen gives 360 wide by at most 3600 tall.
		ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)holder.babyImg.getLayoutParams();
		lp.width = getVmWidth()/2;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.babyImg.setLayoutParams(lp);
		holder.babyImg.setMaxWidth(getVmWidth()/2);
		holder.babyImg.setMaxHeight(getVmWidth() * 5);
		// The mark is set from the template on every call, because a recycled view may still show
		// the previous row's mark.
		if (isChecked) {
			holder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
		}else{
			holder.checkImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
		}
		// A new listener on each call binds the view to this row's template and holder. It
		// replaces the listener left from the row the view showed before.
		holder.checkImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				selectPic(template, holder.checkImg);
			}
		});

		ImageLoaderUtils.loadImage(templatelist.get(position).getPic(), holder.babyImg);
		return convertView;
	}
	/**
	 * If the template is unchecked, this adds its id, shows the checked mark and sets the flag; if
	 * checked, it does the reverse. The mark changes in place, without refreshing the list.
	 */
	private void selectPic(Template template ,ImageView checkImg) {
		boolean isChecked = template.isChecked();
		if (!isChecked) {
			ids.add(template.getId());
			checkImg.setImageResource(R.drawable.pic_gouxuan_icon2_03);
			template.setChecked(true);
		}else{
			ids.remove(template.getId());
			checkImg.setImageResource(R.drawable.pic_gouxuan_icon1_03);
			template.setChecked(false);
		}
	}
	private void initView(ViewHolder holder,View v){
		holder.babyImg = (ImageView)v.findViewById(R.id.babyImg);
		holder.checkImg = (ImageView)v.findViewById(R.id.checkImg);

	}


	public final class ViewHolder {
		private ImageView babyImg;
		private ImageView checkImg;

	}
}
