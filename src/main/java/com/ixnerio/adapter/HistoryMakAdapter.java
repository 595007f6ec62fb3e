/*
 * Shows a list of past orders, one row per Product, with the price, name, creation time, state, a
 * picture and a "查看(n)" label built from the product's sumNum. Rows are recycled through a
 * ViewHolder kept in each row view's tag. initView fills that holder once per new row and sizes
 * the picture from the screen width. Every bind sets new click listeners on the row's two labels,
 * which start StyleChooseActivity or TemplateMakerActivity with the product's ids as extras.
 * setData only swaps the list reference, so the list redraws only after notifyDataSetChanged is
 * called.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.StyleChooseActivity;
import com.ixnerio.activity.TemplateMakerActivity;
import com.ixnerio.pojo.Product;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.SmartImageView;

import java.text.DecimalFormat;
import java.util.List;

public class HistoryMakAdapter extends BaseAdapter {

	private List<Product> list;
	private List<Template> templatelist;
	private int startIndex = 0;
	public void setData(List<Product> list) {
		this.list = list;
	}
	private Context context;
	public HistoryMakAdapter(Context context, List<Product> list) {
		this.context = context;
		this.list = list;
	}

	private boolean flag=false;
	public void setFlag(boolean flag){
		this.flag=flag;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows rather than an exception.
		return list != null ? list.size() : 0;
	}

	@Override
	public String getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product product=list.get(position);
		// The pattern gives at least one integer digit and exactly one decimal, so 12.34 shows as
		// "12.3" and 5 shows as "5.0".
		DecimalFormat df = new DecimalFormat("######0.0");
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_makhistory_my,null);
			holder=new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
			// These lines run for both new and recycled rows, so a reused view gets this product's
			// text and listeners, replacing those of the row it showed before.
			holder.moneyTv.setText("￥"+df.format(product.getTotalPrice()));
			holder.nameTv.setText(product.getName());
			holder.timeTv.setText(product.getCreateTime()); 
			String s=product.getSumNum();
			holder.makeTv.setText("查看("+s+ ")");
			holder.makeAgainTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,StyleChooseActivity. class);
					intent.putExtra("productId",product.getProductId());
					intent. putExtra("orderId",product.getOrderId());
					// The same sumNum value is sent under both the "sumNum" and "picnum" keys.
					intent.putExtra("sumNum", product.getSumNum());
					intent.putExtra("picnum", product.getSumNum());
					intent.putExtra("historytype", 1);
					context.startActivity(intent);
				}
			});
			
			holder.makeTv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(context,TemplateMakerActivity. class);
					intent.putExtra("type", 1);
					intent.putExtra("orderId",product.getOrderId());
					intent.putExtra("makeType",product.getMakeType());
					context.startActivity(intent);
				}
			});
			holder.stateTv.setText(product.getStateStr());
            ImageLoaderUtils.loadImage(product.getPic(),holder.historyImg,R.drawable.ic_launcher);
		return convertView;
	}

	public int getVmWidth() {
		int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
		return deviceWidth;
	}

	public int getVmHeight() {
		int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
		return deviceHeight;
	}

	private void initView(ViewHolder holder, View convertView) {

		holder.historyImg=(SmartImageView) convertView.findViewById(R.id.historyImg);
		holder.moneyTv=(TextView) convertView.findViewById(R.id.moneyTv);
		holder.makeTv=(TextView) convertView.findViewById(R.id.makeTv);
		holder.nameTv=(TextView) convertView.findViewById(R.id.nameTv);
		holder.stateTv=(TextView) convertView.findViewById(R.id.stateTv);
		holder.timeTv=(TextView) convertView.findViewById(R.id.timeTv);
		holder.makeAgainTv=(TextView) convertView.findViewById(R.id.makeAgainTv);
		// The cast needs historyImg's parent to be a RelativeLayout; any other parent throws
		// ClassCastException here.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.historyImg.getLayoutParams();
		layoutParams.width = getVmWidth();
		// Integer division runs before the multiply: a width of 1082 gives 1082/5 = 216, then
		// 216*2 = 432.
		layoutParams.height = getVmWidth()/5*2;
		holder.historyImg.setLayoutParams(layoutParams);
	
	}

	public final class ViewHolder {

		private RelativeLayout newsRe;
		private RelativeLayout myPhotoRe;
		public SmartImageView historyImg;
		private TextView moneyTv;
		private TextView makeTv;
		private TextView nameTv;
		private TextView stateTv;
		private TextView timeTv;
		private TextView makeAgainTv;
	}
}
