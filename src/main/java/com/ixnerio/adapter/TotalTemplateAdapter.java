/*
 * Binds Template packages to rows showing a banner image, a title, a price and a purchase-state
 * button, and reuses row views through a ViewHolder. The price string decides whether a row is
 * free or paid. A free row shows a red free label, and a paid row shows the price plus a purchased
 * or not-purchased label taken from hasBuy. Tapping the button opens TemplateListActivity when the
 * package is bought or priced exactly "0". Otherwise it opens PayChooseActivity with the package
 * id and price. setData swaps the list and redraws.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.TemplateListActivity;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.DownLoadPic;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.DownloadUtil;
import com.ixnerio.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class TotalTemplateAdapter extends BaseAdapter {
	List<Template> list ;
	private Context context ;
	public TotalTemplateAdapter(Context context, List<Template> list) {
		this.context = context ;
		this.list = list ;
	}
	
	/**
	 * Replaces the list reference and redraws. A null list shows zero rows because getCount guards
	 * against it.
	 */
	public void setData(List<Template> list) {
		this.list = list ;
		notifyDataSetChanged();
	}
	/**
	 * When this is 1 the download area is hidden on every row.
	 */
	private Integer type = 0 ; // 0 下载 1 查看更多
	private Integer flag = 0 ;
	public void setType(int type) {
		this.type = type ;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Template template = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_total_template, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset first because a recycled row may still carry GONE from an earlier
		// free row or from type 1.
		holder.downloadRe.setVisibility(View.VISIBLE);
		if(type == 1){
			holder.downloadRe.setVisibility(View.GONE);
		}
		// The price must be non-null. Only the exact string "0" hides the button here; "0.0" and
		// "0.00" keep it visible but are still labelled free below.
		if(template.getPrice().equals("0")){
			holder.downloadRe.setVisibility(View.GONE);
		}else{
			if(template.getHasBuy() != null){
				if(template.getHasBuy()){
					holder.downloadTv.setText("已购买");
				}else{
					holder.downloadTv.setText("未购买");
				}
			}
			
		}
		if(template.getHasBuy() != null){
			if(template.getHasBuy()){
				holder.downloadTv.setText("已购买");
			}else{
				holder.downloadTv.setText("未购买");
			}
		}
		// "0", "0.0" and "0.00" count as free. Any other string, such as "12.00", is shown as the
		// price beside the money icon.
		if(!template.getPrice().equals("0")&&!template.getPrice().equals("0.0")&&!template.getPrice().equals("0.00")){
			holder.downloadTv.setVisibility(View.VISIBLE);
			holder.priceTv.setText(template.getPrice());
			holder.moneyIm.setVisibility(View.VISIBLE);
		}else{
			holder.downloadTv.setText("免费");
			// Html.fromHtml renders the free label in red.
			holder.priceTv.setText(Html.fromHtml(" <font color=#ff0000>免费</font>"));
			holder.moneyIm.setVisibility(View.INVISIBLE);
		}
		
		
		holder.downloadRe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Boolean.TRUE.equals accepts a null hasBuy and treats it as not bought. For
				// example, price "5" with a null hasBuy opens PayChooseActivity.
				if(Boolean.TRUE.equals(template.getHasBuy())||template.getPrice().equals("0")){
					Intent intent = new Intent(context,TemplateListActivity.class);
					// The id and name are read from the list by position when the tap happens.
					// Price and hasBuy come from the Template captured at bind time.
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("templateName", list.get(position).getName());
					intent.putExtra("price", template.getPrice());
					intent.putExtra("hasBuy", template.getHasBuy());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,PayChooseActivity.class);
					intent.putExtra("templatePackageId", template.getId());
					intent.putExtra("money", template.getPrice());
					intent.putExtra("paymentType", 1);
					context.startActivity(intent);
				}
				
			}
		});
		
		holder.titleTv.setText(template.getName());
		ImageLoaderUtils.loadImage(template.getPic(), holder.templateImg, R.drawable.ic_launcher);
		return convertView;
	}
	private String fileName ;
	private List<DownLoadPic> downlist ;
	private boolean isRequestData = true ;
	private int startIndex = 0 ;
	private Integer max ;
	private String url ;
	private List<String> urls = new ArrayList<String>();
	private DownloadUtil mDownloadUtil;

	String localPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/LoveBaby/download/img" + "/我的模板包";

	
	/**
	 * Returns the display width in pixels from the resource display metrics; initView uses it to
	 * size the banner.
	 */
	public int getVmWidth(){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;  
        return screenWidth;
    }
	
	public int getVmHeight(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;  
		return screenHeight;
	}
	/**
	 * Runs only for newly inflated rows, so each view's banner is sized once: full screen width
	 * and half as tall, e.g. 1080 x 540 px. The cast requires templateImg to sit inside a
	 * RelativeLayout.
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.templateImg = (ImageView) convertView
				.findViewById(R.id.templateImg);
		holder.gobuy = (RelativeLayout) convertView.findViewById(R.id.gobuy);
		holder.picList = (RelativeLayout) convertView.findViewById(R.id.picList);
		holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
		holder.priceTv = (TextView)convertView.findViewById(R.id.priceTv);
		holder.downloadTv = (TextView)convertView.findViewById(R.id.downloadTv);
		holder.downloadRe = (RelativeLayout)convertView.findViewById(R.id.downloadRe);
		holder.moneyIm = (TextView)convertView.findViewById(R.id.moneyIm);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.templateImg
				.getLayoutParams();
		layoutParams.width = getVmWidth();
		layoutParams.height = getVmWidth() / 2;
		holder.templateImg.setLayoutParams(layoutParams);
		
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		private RelativeLayout picList;
		private RelativeLayout gobuy;
		public ImageView templateImg;
		private TextView titleTv;
		private TextView priceTv;
		private TextView downloadTv;
		private RelativeLayout downloadRe;
		private TextView moneyIm;
	}
}
