/*
 * Shows one order's details and offers the one action that fits its state. onCreate reads the
 * order id and state from the launching intent. The order is then loaded from the local cache when
 * the device is offline and a cached copy exists; otherwise it comes from the order-detail
 * endpoint, and the response is cached before putData fills the views. The action button's label
 * is set first from the intent state in bind and may be changed again by putData from the server's
 * state. Clicks, however, are always dispatched on the intent state. Confirming receipt or
 * deleting posts to the server and closes the screen on success.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity
{
	private TextView stateTv, nameTv, phoneTv, titleTv, moneyTv, infomTv, babynameTv, actualmonTv, addressTv,
			logisticsTv, ordernumTv, readyTv, babyRemark, number, artificialTv;

	private RoundRectImageView circleheadImg;
	private TextView contactTv;
	private TextView orderTimeTv;
	private RelativeLayout logisticsRe, rl_remark;
	private RelativeLayout rl_phone;

	/**
	 * Order loaded from the cache or the server. It is null until that load finishes, which is why
	 * the pay branch returns early while it is missing.
	 */
	private OrderInfo orderInfo;
	/**
	 * Order id from the intent extra "id", defaulting to 0. It is both the request parameter and
	 * the suffix of the cache key.
	 */
	private Integer id = 0;
	/**
	 * Order state from the intent. It picks the first button label in bind and decides what a
	 * click sends.
	 */
	private Integer state = 0;
	private Integer type;
	private View line2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Views must be found before fillData runs, because a cached load calls putData
		// synchronously and writes into them.
		initView();
		fillData();
		bind();
	}

	private void fillData()
	{
		getServerData();
	}

	private void initView()
	{
		line2 = findViewById(R.id.line2);

		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);

		// Extras are read here, before fillData builds its request from id and bind branches on
		// state.
		id = getIntent().getIntExtra("id", 0);
		state = getIntent().getIntExtra("state", 0);
		type = getIntent().getIntExtra("type", -1);
		logisticsRe = (RelativeLayout) findViewById(R.id.logisticsRe);
		ordernumTv = (TextView) findViewById(R.id.ordernumTv);
		stateTv = (TextView) findViewById(R.id.stateTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		moneyTv = (TextView) findViewById(R.id.moneyTv);
		number = (TextView) findViewById(R.id.number);
		artificialTv = (TextView) findViewById(R.id.artificialTv);
		infomTv = (TextView) findViewById(R.id.infomTv);
		babynameTv = (TextView) findViewById(R.id.babynameTv);
		orderTimeTv = (TextView) findViewById(R.id.orderTimeTv);
		actualmonTv = (TextView) findViewById(R.id.actualmonTv);
		contactTv = (TextView) findViewById(R.id.contactTv);
		logisticsTv = (TextView) findViewById(R.id.logisticsTv);

		readyTv = (TextView) findViewById(R.id.readyTv);
		circleheadImg = (RoundRectImageView) findViewById(R.id.circleheadImg);
		babyRemark = (TextView) findViewById(R.id.remarkTv);

		rl_phone = (RelativeLayout) findViewById(R.id.activity_order_detail_rl_phone);
	}

	private void bind()
	{
		// States 8 and 9 both end in deletion; only 8 also shows the logistics row.
		if (state == 8)
		{
			logisticsRe.setVisibility(View.VISIBLE);
			readyTv.setText("删除订单");
		}

		if (state == 1)
		{
			readyTv.setText("确定付款");
		}
		// States 5, 6 and 7 get the confirm-receipt label and the logistics row.
		if (state >= 5 && state < 8)
		{
			readyTv.setText("确认查收");
			logisticsRe.setVisibility(View.VISIBLE);
		}
		if (state == 9)
		{
			readyTv.setText("删除订单");
		}

		readyTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Branches on the intent state, not on orderInfo's state, so a label changed later
				// by putData does not change which request is sent.
				if (state == 1)
				{
					// Paying needs the loaded order's id and total, so a click before the load
					// finishes does nothing.
					if (orderInfo == null)
						return;
					Intent i = new Intent(MyOrderDetailActivity.this, PayChooseActivity.class);
					i.putExtra("orderId", orderInfo.getId());
					i.putExtra("paymentType", 0);
					i.putExtra("money", orderInfo.getTotalPrice().toString());
					startActivity(i);
				} else if (state >= 5 && state <= 6)
				{
					// The screen closes only after the server confirms receipt.
					conFirmOrder();
				} else if (state >= 8 && state <= 9)
				{
					deleteOrder();

				} else
				{
					// Every other state, such as 2 to 4 or 7, only shows a toast.
					mToast("还未签收！");
				}

			}
		});
	}

	/**
	 * Confirms receipt using the user's id and token.
	 */
	private void conFirmOrder()
	{
		RequestParams rp = new RequestParams();
		// The order is identified by the intent id, and the request is authenticated with the
		// logged-in user's id and token.
		rp.put("orderId", id);
		rp.put("userId", loginuser.getId());
		rp.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.confirmorder, rp, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Boolean success = jo.getBoolean("success");
				// A false success flag shows the server's info message and keeps the screen open.
				if (!success)
				{
					Toast.makeText(MyOrderDetailActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				} else
				{
					mToast("确认收货成功！");
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// loopj calls one of these two failure overloads, depending on whether the error
				// body parses as JSON. Both only toast, so the screen stays open.
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				mToast("网络连接失败，请检查网络！");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}

	public void getServerData()
	{
		// The cache is used only when the network is unavailable and an entry exists for this id.
		// In every other case, including offline with no cached entry, the request is sent.
		if (!BaseNetworkUtils.isNetworkAvailable(mActivty) && aCache.getAsString("orderInfotwo" + id) != null)
		{
			// The cached string is the whole server response, so the order is read from its
			// orderInfo key exactly as on the network path.
			com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(aCache
					.getAsString("orderInfotwo" + id));
			orderInfo = jo.getObject("orderInfo", OrderInfo.class);
			putData();
		} else
		{
			RequestParams rp = new RequestParams();
			rp.put("orderId", id);
			rp.put("type", 0);
			ManGoHttpClient.post(Constants.ServerURL.orderdetail, rp, new JsonHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					// The raw response is cached only after the success check, so failed responses
					// are not stored.
					Boolean success = jo.getBoolean("success");
					if (!success)
					{
						Toast.makeText(MyOrderDetailActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
						return;
					} else
					{
						// Keyed by order id, so each order keeps its own copy for later offline
						// visits.
						aCache.put("orderInfotwo" + id, jo.toString());
						orderInfo = jo.getObject("orderInfo", OrderInfo.class);
						putData();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{
					mToast("获取失败，请重新尝试！");
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					mToast("网络连接失败，请检查网络！");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

			});
		}
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder()
	{

		// Same parameters as the confirm request; only the endpoint and the success toast differ.
		RequestParams rp = new RequestParams();
		rp.put("orderId", id);
		rp.put("userId", loginuser.getId());
		rp.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.delorder, rp, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Boolean success = jo.getBoolean("success");
				if (!success)
				{
					Toast.makeText(MyOrderDetailActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				} else
				{
					mToast("删除订单成功！");
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				mToast("网络连接失败，请检查网络！");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}

	private void putData()
	{
		// Type 1 orders hide the phone row; any other type shows it.
		if (orderInfo.getType() == 1)
			rl_phone.setVisibility(View.GONE);
		else
			rl_phone.setVisibility(View.VISIBLE);

		// A second pass over the button, driven by the server's state, which may differ from the
		// intent state used in bind. States 2, 3, 4 and 7 hide the button.
		switch (orderInfo.getState())
		{
		case 1:
			readyTv.setText("确定付款");
			break;
		case 2:
		case 3:
		case 4:
		case 7:
			readyTv.setVisibility(View.GONE);
			break;
		case 5:
			// In state 5 the button shows only for a non-zero type, keeping whatever label bind
			// gave it.
			if (orderInfo.getType() == 0)
			{
				readyTv.setVisibility(View.GONE);
			} else
			{
				readyTv.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			readyTv.setVisibility(View.VISIBLE);
			logisticsRe.setVisibility(View.VISIBLE);
			readyTv.setText("确认查收");
			break;
		case 8:
			readyTv.setVisibility(View.VISIBLE);
			readyTv.setText("删除订单");
			break;
		default:
			break;
		}
		ordernumTv.setText(orderInfo.getOrderNum());
		stateTv.setText(orderInfo.getStateStr());
		nameTv.setText(orderInfo.getReceiveName());
		phoneTv.setText(orderInfo.getPhone());
		addressTv.setText(orderInfo.getAddrDetail());
		titleTv.setText(orderInfo.getProductName());
		// Prefixing an empty string converts the price to a String, so setText receives text.
		moneyTv.setText("" + orderInfo.getPrice());
		number.setText("数量" + orderInfo.getSum());
		artificialTv.setText("厂家人工费" + orderInfo.getManualWorkCost());
		infomTv.setText(orderInfo.getSizePriceName());
		// An empty remark hides both the remark row and the divider line above it.
		if (orderInfo.getRemark().equals(""))
		{
			line2.setVisibility(View.GONE);
			rl_remark.setVisibility(View.GONE);
		} else
		{
			line2.setVisibility(View.VISIBLE);
			rl_remark.setVisibility(View.VISIBLE);
			babyRemark.setText(orderInfo.getRemark() + "");
		}
		babynameTv.setText(orderInfo.getBabyName());

		orderTimeTv.setText(orderInfo.getCreateTime());
		actualmonTv.setText("" + orderInfo.getTotalPrice());
		contactTv.setText(orderInfo.getLinkPhone());
		// Courier name and tracking number share one view, separated by a space.
		logisticsTv.setText(orderInfo.getExpress() + " " + orderInfo.getExpressNo());
		// The launcher icon is the fallback image for the product picture.
		ImageLoaderUtils.loadImage(orderInfo.getProductPic(), circleheadImg, R.drawable.ic_launcher);
	}
}
