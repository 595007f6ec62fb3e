/*
 * Binds a list of StudioInfo records to the rows of a photo list, one row per record, and reuses
 * inflated rows through a ViewHolder stored as the view tag. Each row shows the studio's publicity
 * picture at full screen width, an unread-count badge, and a tap area that opens
 * NewsNotifyActivity for that studio. The image view's size comes from the context's display
 * metrics. The image request size comes from the hosting MyPhotoActivity, so the adapter must be
 * built with that activity as its context.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.MyPhotoActivity;
import com.ixnerio.activity.NewsNotifyActivity;
import com.ixnerio.pojo.StudioInfo;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.List;

public class MyPhotoAdapter extends BaseAdapter{
	
	private Context context;
	
	private MyPhotoActivity activity;
	
	private List<StudioInfo> list;
	
	private boolean flag = false;
	
	public MyPhotoAdapter(Context context, List<StudioInfo> list){
		this.context = context;
		this.list = list;
		// Throws ClassCastException unless the context passed in is a MyPhotoActivity; its
		// getWidth value sizes every image request.
		this.activity = (MyPhotoActivity) context;
	}
	
	public void setData(List<StudioInfo> list){
		// Replaces the list reference without refreshing the view; the caller must call
		// notifyDataSetChanged afterwards.
		this.list = list;
	}
	
	public void setFlag(boolean flag){
		this.flag = flag;
	}
	
	@Override
	public int getCount() {
		// A null list yields no rows rather than an error.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 6;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StudioInfo studioInfo = list.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_list,null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Badge rule: 0 hides it, 1 to 98 shows the number, and 99 or more shows "99+"; for
		// example 45 shows "45" and 99 shows "99+".
		if(studioInfo.getSumNum() == 0){
			holder.newsNumTv.setVisibility(View.GONE);
		}else if(studioInfo.getSumNum() < 99){
			holder.newsNumTv.setVisibility(View.VISIBLE);
			holder.newsNumTv.setText(studioInfo.getSumNum() + "");
		}else{
			holder.newsNumTv.setVisibility(View.VISIBLE);
			holder.newsNumTv.setText("99+");
		}

		// The URL suffix puts activity.getWidth() in both the w and h slots, and ic_launcher is
		// shown until the image arrives.
		ImageLoaderUtils.loadImage(studioInfo.getPublicityPic() + "?imageView2/1/w/"+activity.getWidth() + "/h/"+activity.getWidth(), holder.studioImg,R.drawable.ic_launcher);
		
		// The listener is set on every bind, so a recycled row opens the studio it now shows and
		// not the one it was first built for.
		holder.newsNotifyRe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,NewsNotifyActivity.class);
				intent.putExtra("isPhoto", true);
				intent.putExtra("studioId", studioInfo.getId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	public int getVmWidth(){
		int width = context.getResources().getDisplayMetrics().widthPixels;
		return width;
	}
	
	public int getVmHeight() {
		int height = context.getResources().getDisplayMetrics().heightPixels;
		return height;

	}
	
	private void initView(ViewHolder holder, View convertView){
		holder.studioImg = (ImageView) convertView.findViewById(R.id.studioImg);
		holder.newsNumTv = (TextView) convertView.findViewById(R.id.newsNumTv);
		holder.myPhotoRe = (RelativeLayout) convertView.findViewById(R.id.myPhotoRe);
		holder.newsRe = (RelativeLayout) convertView.findViewById(R.id.newsRe);
		holder.newsNotifyRe = (RelativeLayout) convertView.findViewById(R.id.newsNotifyRe);
		
		// The cast requires studioImg to sit in a RelativeLayout. Height is width/4*3 with integer
		// division, so a 1080-pixel screen gives 270*3 = 810 and a 1079-pixel one gives 269*3 =
		// 807.
		LayoutParams layoutParams = (LayoutParams) holder.studioImg.getLayoutParams();
		layoutParams.width = getVmWidth();
		layoutParams.height = getVmWidth()/4*3;
		holder.studioImg.setLayoutParams(layoutParams);
	}
	
	public final class ViewHolder{
		private RelativeLayout myPhotoRe;
		private RelativeLayout newsRe;
		private RelativeLayout newsNotifyRe;
		public ImageView studioImg;
		private TextView newsNumTv;
	}

}
