/*
 * Shows one row per order with product details and action buttons chosen from the order's state,
 * and runs the actions those buttons stand for. getView binds the data, lets showStateBtn set the
 * buttons, and wires the taps. Cancel goes through a confirm dialog to a POST and then asks the
 * owning MyOrderActivity to reload. The confirm button routes by its own label to the payment
 * screen, to a confirm-receipt POST that marks the order finished locally, or to a delete POST
 * that removes the order from the list. Each request sends the user's id and token, so setData
 * must supply loginuser before any button is tapped, and the context passed in must be a
 * MyOrderActivity because the constructor casts it.
 */
package com.ixnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.activity.MyOrderActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.MyAlertDialog;
import com.ixnerio.views.imageviews.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor and by setData with the caller's own list object, so the removal
	 * in delOrder changes that list as well.
	 */
	private List<OrderInfo> list = new ArrayList<OrderInfo>();
	private boolean flag = false;
	private UserInfo loginuser;
	private MyOrderActivity activity;

	public MyOrderAdapter(Context context , List<OrderInfo> list) {
		this.context = context;
		this.list = list;
		// Kept as the activity so it can reload after a cancel and start the phone call.
		this.activity = (MyOrderActivity) context;
		
	}
	/**
	 * Also stores the user whose id and token every order request sends. Like the constructor, it
	 * does not notify the view.
	 */
	public void setData(List<OrderInfo> list, UserInfo loginuser) {
		this.list = list;
		this.loginuser = loginuser;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled, so every text and the button state are bound again here, and the three
	 * click listeners are set anew for this order each time.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderInfo orderInfo = list.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_my, null);
			holder = new ViewHolder();
			initView(holder, convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(orderInfo.getProductName());
		holder.stateTv.setText(orderInfo.getStateStr());
		// Appending an empty string passes the price as text whatever its numeric type; an int
		// handed to setText would be read as a resource id.
		holder.moneyTv.setText(orderInfo.getPrice() + "");
		holder.numberTv.setText("数量" + orderInfo.getSum());
		holder.styleTv.setText(orderInfo.getSizePriceName());
		ImageLoaderUtils.loadImage(orderInfo.getProductPic(), holder.circleheadImg, R.drawable.ic_launcher);
		showStateBtn(holder, orderInfo);
		
		holder.cancelTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling needs confirmation: only the positive button sends the request, and
				// the negative button's handler is empty.
				MyAlertDialog vaDialog = new MyAlertDialog(context).builder().setTitle("提示").setMsg("取消订单？");
				vaDialog.setNegativeButton("点错了", new View.OnClickListener() {
					public void onClick(View view) {
					}
				});
				vaDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelOrder(orderInfo);
					}
				});
				vaDialog.show();
			}
		});
		// holder is reassigned above, so the listener captures this final copy.
		final ViewHolder holderCopy = holder;
		holder.confirmTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The action is chosen from the label that showStateBtn wrote, so a label changed
				// there but not here sends the tap to delete. Example: an order in state 6 shows
				// 确认查收, and a tap calls conFirmOrder. Any other label, such as 删除订单 for states 8
				// and 9, deletes the order.
				if (holderCopy.confirmTv.getText().toString().equals("确定付款")) {
					// 跳到支付页面
					Intent intent = new Intent(context, PayChooseActivity.class);
					intent.putExtra("orderId", orderInfo.getId());
					intent.putExtra("paymentType",0);
					intent.putExtra("money", orderInfo.getTotalPrice().toString());
					context.startActivity(intent);
				} else if (holderCopy.confirmTv.getText().toString().equals("确认查收")) {
					// 确认
					conFirmOrder(orderInfo);
				} else {
					// 删除
					delOrder(orderInfo);
				}
			}
		});

		holder.afterSalePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callToAfterSale(orderInfo.getServicePhone());
				
			}
		});
		return convertView;
	}

	/**
	 * ACTION_CALL with a tel URI places the call directly rather than opening the dialer. Android
	 * allows this only when the app holds the CALL_PHONE permission.
	 */
	private void callToAfterSale(String phone) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("tel://"+phone));
		intent.setAction(Intent.ACTION_CALL);
		activity.startActivity(intent);
		
	}
	
	/**
	 * Maps order state to buttons. State 1 shows confirm and cancel; 2, 3, 4 and 7 hide both; 5
	 * offers receipt confirmation unless type is 0; 6 always offers it; 8 and 9 offer deletion,
	 * and 9 also replaces the state text. Other states leave the views as the recycled row had
	 * them. Only state 8 shows the after-sale phone view.
	 */
	private void showStateBtn(ViewHolder holder, OrderInfo orderInfo) {
		// Reset first, because a recycled row may still show this view from an earlier state-8
		// order.
		holder.afterSalePhone.setVisibility(View.GONE);
		switch (orderInfo.getState()) {
		case 1: {
			holder.confirmTv.setVisibility(View.VISIBLE);
			holder.confirmTv.setText("确定付款");
			holder.cancelTv.setVisibility(View.VISIBLE);
			break;
		}
		case 2: 
		case 3: 
		case 4: 
		case 7: {
			holder.confirmTv.setVisibility(View.GONE);
			holder.cancelTv.setVisibility(View.GONE);
			break;
		}
		case 5: {
			// 类型为0时不显示确认查收
			if(orderInfo.getType()==0){
				holder.confirmTv.setVisibility(View.GONE);
				holder.cancelTv.setVisibility(View.GONE);
			}else{
				holder.confirmTv.setVisibility(View.VISIBLE);
				holder.confirmTv.setText("确认查收");
				holder.cancelTv.setVisibility(View.GONE);
			}
			break;
		}
		case 6: {
			holder.confirmTv.setVisibility(View.VISIBLE);
			holder.confirmTv.setText("确认查收");
			holder.cancelTv.setVisibility(View.GONE);
			break;
		}
		case 8: {
			//已完成
			holder.confirmTv.setVisibility(View.VISIBLE);
			holder.confirmTv.setText("删除订单");
			holder.cancelTv.setVisibility(View.GONE);
			holder.afterSalePhone.setVisibility(View.VISIBLE);
			break;
		}
		case 9: {
			//交易关闭
			holder.stateTv.setText("交易关闭");
			holder.confirmTv.setVisibility(View.VISIBLE);
			holder.confirmTv.setText("删除订单");
			holder.cancelTv.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
		
	}
	/**
	 * On success the order leaves the list and the view refreshes; when the server refuses, its
	 * info text is shown. The two onFailure overloads cover a failure with a plain-text body and
	 * one with a JSON body, and each shows its own message.
	 */
	private void delOrder(final OrderInfo orderInfo) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderInfo.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.delorder, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (result.getBoolean("success")) {
					list.remove(orderInfo);
					notifyDataSetChanged();
				} else {
					BaseToast.makeText(context, result.getString("info"), BaseToast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				BaseToast.makeText(context, "获取失败，请重新尝试！", BaseToast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				BaseToast.makeText(context, "网络连接失败，请检查网络！", BaseToast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * On success the state is set to 8 locally instead of reloading, so showStateBtn then offers
	 * deletion and the after-sale phone for this row.
	 */
	private void conFirmOrder(final OrderInfo orderInfo) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderInfo.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.confirmorder, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (result.getBoolean("success")) {
					orderInfo.setState(8);
					orderInfo.setStateStr("已完成");
					notifyDataSetChanged();
				} else {
					BaseToast.makeText(context, result.getString("info"), BaseToast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				BaseToast.makeText(context, "获取失败，请重新尝试！", BaseToast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				BaseToast.makeText(context, "网络连接失败，请检查网络！", BaseToast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Looks up each child view once, when the row is inflated.
	 */
	private void initView(ViewHolder holder, View convertView) {

		holder.confirmTv = (TextView) convertView.findViewById(R.id.confirmTv);
		holder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
		holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
		holder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
		holder.numberTv = (TextView) convertView.findViewById(R.id.numberTv);
		holder.styleTv = (TextView) convertView.findViewById(R.id.styleTv);
		holder.cancelTv = (TextView) convertView.findViewById(R.id.cancelTv);
		holder.circleheadImg = (RoundRectImageView) convertView.findViewById(R.id.circleheadImg);
		holder.afterSalePhone = (TextView) convertView.findViewById(R.id.item_order_tv_after_sale_phone);
	}

	/**
	 * Unlike the other two requests, success triggers a full reload through the activity rather
	 * than a local edit, and messages use Toast instead of BaseToast.
	 */
	private void cancelOrder(final OrderInfo orderInfo) {
		RequestParams params = new RequestParams();
		params.put("orderId", orderInfo.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.cancelorder, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (result.getBoolean("success")) {
					activity.getServerData();
				} else {
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "请重试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "无网络！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Holds the row's child views in the convertView tag, so recycled rows skip the lookups.
	 */
	public final class ViewHolder {

		private TextView confirmTv;
		private TextView titleTv;
		private TextView stateTv;
		private TextView moneyTv;
		private TextView numberTv;
		private TextView styleTv;
		private TextView cancelTv;
		private RoundRectImageView circleheadImg;
		private TextView afterSalePhone;
	}

}
