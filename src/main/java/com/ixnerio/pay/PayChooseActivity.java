/*
 * Lets the user pay for an order or a template package through Alipay, with the order string and
 * signature made on the server. onCreate reads the amount and ids from the launching Intent. A tap
 * on the Alipay row posts them to ALI_PAY, stores the returned sign and orderInfoStr, and starts
 * AliPayThread. That thread runs PayTask and posts the result to mHandler. mHandler, on the UI
 * thread, shows a toast or opens PaySuccessActivity, and decides whether this screen closes.
 */
package com.ixnerio.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayChooseActivity extends BaseActivity implements View.OnClickListener {

	private String money;
	private String templatePrice;
	private TextView moneyTv;

	/**
	 * Sent to the server, and passed on to PaySuccessActivity, only when paymentType is 0.
	 */
	private Integer orderId = 0;
	/**
	 * 0 means an existing order paid by orderId. Any other value, including the -1 default, sends
	 * templatePackageId and userId instead.
	 */
	private int paymentType;

	/**
	 * Set in onSuccess before AliPayThread starts, and read by that thread together with
	 * orderInfoStr.
	 */
	private String sign;
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	private String orderInfoStr;
	private int templatePackageId;

	private Boolean isTemplateList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Defaults to -1 when the extra is absent.
		templatePackageId = getIntent().getIntExtra("templatePackageId", -1);
		initView();
		bindEven();

	}

	private void bindEven() {
		findViewById(R.id.aliPayRl).setOnClickListener(this);
		findViewById(R.id.weChatPayRl).setOnClickListener(this);
	}

	private void initView() {
		money = getIntent().getStringExtra("money");
		templatePrice = getIntent().getStringExtra("templatePrice");
		isTemplateList = getIntent().getBooleanExtra("isTemplateList", false);
		moneyTv = (TextView) findViewById(R.id.moneyTv);
		orderId = getIntent().getIntExtra("orderId", 0);
		paymentType = getIntent().getIntExtra("paymentType", -1);
		moneyTv.setText(money);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aliPayRl:
			payToALI();
			break;
		default:
			break;
		}
	}

	private void payToALI() {
		RequestParams params = new RequestParams();
		// Order payments send only orderId. Template payments send the package id and the current
		// user's id.
		if(paymentType == 0){
		    params.put("orderId", orderId);
		}else{
		    params.put("templatePackageId", templatePackageId);
                    // loginuser comes from BaseActivity and must be set when paying for a template
                    // package.
                    params.put("userId", loginuser.getId());
		}
		params.put("paymentType", paymentType);
		ManGoHttpClient.post(Constants.ServerURL.ALI_PAY, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The org.json response is parsed again with fastjson to read success, info and
				// the payment fields.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// When success is false, the server's info text is shown and no payment starts.
				if(!result.getBoolean("success")){
					mToast(result.getString("info"));
				}else{
					sign = result.getString("sign");
					result.getString("outTradeNo");
					result.getString("totalFee");
					result.getString("subject");
					result.getString("body");
					// Both fields are assigned before the thread starts, because it reads them
					// when it builds payInfo.
					orderInfoStr = result.getString("orderInfoStr");
					new AliPayThread().start();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Two overloads cover failures whose body arrives as plain text or as JSON, and
				// each shows its own retry message.
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mToast("网络连接失败，请检查网络！");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:

				// The intent is built for every status but started only when paymentType is 0.
				Intent intent = new Intent(mActivty,PaySuccessActivity.class);

				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// With paymentType 0, the result screen gets success true, the orderId and state
				// 2; otherwise a toast is shown. This screen closes in both cases.
				if (TextUtils.equals(resultStatus, "9000")) {
					if(paymentType == 0){
                        intent.putExtra("success", true);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("state", 2);
                        startActivity(intent);
                    }else{
                        mToast("支付成功!");
                    }
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					mToast("支付结果确认中");
				} else {
					// Any other status, null included, counts as failure, and the screen stays
					// open so Alipay can be tapped again. PaySuccessActivity shows failure here
					// because its success extra defaults to false.
					if(paymentType == 0){
                        intent.putExtra("successStr", false);
                        startActivity(intent);
                    }else{
                        mToast("支付失败:" + resultStatus);
                    }

				}
				break;
			default:
				break;
			}
		};
	};

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Runs off the UI thread because PayTask.pay returns only when the Alipay flow ends.
	 */
	private class AliPayThread extends Thread {

		@Override
		public void run() {
			// Same layout as in AliPay: the server's order string, then sign in quotes, then
			// sign_type. Unlike AliPay, sign is appended exactly as the server returned it, with
			// no URL encoding here.
			final String payInfo = orderInfoStr + "&sign=\"" + sign + "\"&"
					+ getSignType();
			PayTask alipay = new PayTask(PayChooseActivity.this);
			String result = alipay.pay(payInfo);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			// mHandler was created with the activity on the UI thread, so handleMessage runs where
			// the toasts and startActivity belong.
			mHandler.sendMessage(msg);
		}
	}
}
