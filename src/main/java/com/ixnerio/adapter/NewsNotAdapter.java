/*
 * Binds MessageInfo notifications to list rows, each showing the sender's head picture, a title,
 * time text, content and an unread red dot. Rows are inflated once and reused through a ViewHolder
 * kept in the view tag. Every bind overwrites all five views, so a recycled row carries nothing
 * over from its previous message.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.pojo.MessageInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.CircleImageView;

import java.util.List;

@SuppressWarnings("deprecation")
public class NewsNotAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<MessageInfo> list;
		
	private boolean flag = false;
	
	public NewsNotAdapter(Context context, List<MessageInfo> list){
		this.context = context;
		this.list = list;
	}
	
	public void setData(List<MessageInfo> data){
		// Swaps the list reference only; call notifyDataSetChanged afterwards to redraw.
		this.list = data;
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageInfo newsInfo = list.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_notify,null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoaderUtils.loadImage(newsInfo.getHeadPic(), holder.headIv,R.drawable.ic_launcher);
		holder.titletv.setText(newsInfo.getPushTitle());
		holder.createTimeTv.setText(newsInfo.getTimeStr());
		holder.contentTv.setText(newsInfo.getPushContent());
		
		// Only an isRead value of 1 hides the dot; 0 or any other value shows it. Both branches
		// set visibility, so a reused row never keeps a stale dot.
		if(newsInfo.getIsRead() == 1){
			holder.redcircleTv.setVisibility(View.GONE);
		}else{
			holder.redcircleTv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	private void initView(ViewHolder holder, View convertView){
		// Looks up each child once per inflated row, so later binds of the same view skip
		// findViewById.
		holder.headIv = (CircleImageView) convertView.findViewById(R.id.headIv);
		holder.titletv = (TextView) convertView.findViewById(R.id.titletv);
		holder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
		holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
		holder.redcircleTv = (TextView) convertView.findViewById(R.id.redcircleTv);
	}
	
	public final class ViewHolder{
		private CircleImageView headIv;
		private TextView titletv;
		private TextView contentTv;
		private TextView createTimeTv;
		private TextView redcircleTv;
	}

}
