/*
 * Shows template images in a list, inflating one item layout per row and loading each template's
 * psd image into it. Each row keeps its ImageView in a ViewHolder tag, so a recycled view skips
 * the lookup. Callers swap the backing list through setData, which refreshes the rows, and
 * getCount treats a null list as empty.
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
import com.ixnerio.utils.ImageFetcher;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.flowview.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListAdapter extends BaseAdapter{

	private Context mContext;
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private boolean mIsSelect;
	private int currentType;
	/**
	 * Per-position toggle flags, where a missing key counts as false.
	 */
	private Map<Integer,Boolean> map = new HashMap<Integer, Boolean>();
	private ImageFetcher mImageFetcher;
	private List<Template> templatelist;
	private XListView mListView;
	private int position=0;
	public TemplateListAdapter(Context mContext,List<Template> templatelist) {
		this.mContext=mContext;
		this.templatelist=templatelist;
	}
	public void setSelectedMap(int potion){

		// The first call for a position stores true, and each later call flips the stored value.
		if(map.get(potion)!=null&&map.get(potion))
			map.put(potion, false);
		else
			map.put(potion, true);
	}
	public void setData(List<Template> list){
		this.templatelist=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return templatelist==null?0:templatelist.size();
	}
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	@Override
	public int getItemViewType(int position) {
		if(position==0){
			return FIRST_TYPE;
		}else{
			return OTHERS_TYPE;
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_templet_list, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// The image is half the screen wide and its height follows the image. On a 1080-pixel-wide
		// screen it is at most 540 wide and 5400 tall.
		ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)holder.babyImg.getLayoutParams();
		lp.width = getVmWidth()/2;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.babyImg.setLayoutParams(lp);
		holder.babyImg.setMaxWidth(getVmWidth()/2);
		holder.babyImg.setMaxHeight(getVmWidth() * 5);
		// This runs on every call, recycled view or not, so a reused view is pointed at this
		// position's image.
		ImageLoaderUtils.loadImage(templatelist.get(position).getPsd(), holder.babyImg,R.drawable.all_default);
		return convertView;
	}

	private void initView(ViewHolder holder,View v){
		holder.babyImg = (ImageView)v.findViewById(R.id.babyImg);

	}


	public final class ViewHolder {
		private ImageView babyImg;
	}
}
