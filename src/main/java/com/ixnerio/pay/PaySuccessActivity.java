/*
 * Shows the outcome of an Alipay payment opened by PayChooseActivity. The success extra, false
 * when absent, chooses the title, image, text and button style in fillData. orderId and state are
 * kept only to pass on. After a success, the button opens MyOrderDetailActivity with them. In
 * either case it then closes this screen.
 */
package com.ixnerio.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnerio.R;
import com.ixnerio.activity.MyOrderDetailActivity;
import com.ixnerio.base.BaseActivity;

/**
 * 支付结果页面
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{

	private TextView payState;
	private ImageView paySuccessIm;
	private Button payDo;
	private boolean paySuccess;
	private TextView contentTv;
	private int orderId;
	private int state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		paySuccess = getIntent().getBooleanExtra("success", false);
		// -1 and 0 are the fallbacks when the extras are missing; PayChooseActivity sends state 2
		// on success.
		orderId = getIntent().getIntExtra("orderId", -1);
		state = getIntent().getIntExtra("state", 0);
		// initView must run before fillData and bindEven, because both use the views it looks up.
		initView();
		fillData();
		bindEven();

	}

	private void bindEven() {
		payDo.setOnClickListener(this);
	}

	private void fillData() {
		if(paySuccess){
			payState.setText("支付成功");
			paySuccessIm.setImageResource(R.drawable.pay_cg);
			contentTv.setText("恭喜您！支付成功");
			payDo.setText("查看订单详情");
		}else{
			payState.setText("支付失败");
			paySuccessIm.setImageResource(R.drawable.pay_sb);
			contentTv.setText("很遗憾！支付失败");
			payDo.setText("重新支付");
			payDo.setTextColor(getResources().getColor(R.color.red));
			payDo.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_btn_shape));
		}

	}

	private void initView() {
		payState = (TextView) findViewById(R.id.payState);
		paySuccessIm = (ImageView) findViewById(R.id.paySuccessIm);
		payDo = (Button) findViewById(R.id.payDo);
		contentTv = (TextView) findViewById(R.id.contentTv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payDo:
			if(paySuccess){
				Intent intent = new Intent(mActivty, MyOrderDetailActivity.class);
				intent.putExtra("id", orderId);
				intent.putExtra("state", state);
				startActivity(intent);
			}
			// Closes after either outcome. After a failure, where the button reads retry, this
			// returns to the payment screen that was left open beneath.
			finish();
			break;
		default:
			break;
		}
	}
}
