/*
 * Shows an order's product, price and quantity, lets the user pick a delivery or pickup address,
 * and submits the order before handing off to payment selection. The intent's type extra switches
 * between two modes. Mode 0 uses the studio pickup addresses carried in the order and picks
 * through StudioAddrActivity; mode 1 loads the user's own addresses on every resume and picks
 * through AddressManageActivity. The chosen address lives in the static address field: putData,
 * getMyAddressList and onActivityResult set it, submitOrder reads it, and onDestroy clears it.
 * putData draws the screen from orderInfo and address and runs again whenever the address list
 * arrives.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.Address;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.RoundRectImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 订单提交页面
 * 
 */

public class OrderSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Order passed in by the caller as a Serializable extra; the screen requires it, since
	 * initView and putData read it directly.
	 */
	private OrderInfo orderInfo;
	private EditText remarkEdit;
	private RelativeLayout addressRl;
	private TextView titleTv, pricaeTv, totalPriceTv, numTv, workCostTv,
			specTv, gopayTv, addressTv;
	private RoundRectImageView productPic;
	private EditText phoneEdit;
	private TextView defAddrTv, nameTv, phoneTv;
	private RelativeLayout phoneRe;
	private int orderId;// 订单号
	private int type;// 订单类型，0选择影楼取件地址，1选择我的收货地址

	/**
	 * Because it is public static, a single selection is shared by every instance and can be
	 * written by other classes; onDestroy resets it so the next order starts with none.
	 */
	public static Address address;// 地址对象
	private List<Address> addressList = new ArrayList<Address>();
	private String store;
	// 选择影楼地址回调requestCode
	private final int CHOOSE_STUDIOADDR_RESULT_CODE = 1;
	// 选择我的收货地址回调requestCode
	private final int CHOOSE_MYADDRESS_RESULT_CODE = 2;
	private String phone;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes match those used in onClick, and both branches do the same thing.
		// resultCode is not checked, so any return carrying an address extra replaces the
		// selection, while a return without data keeps the previous one.
		switch (requestCode) {
		case CHOOSE_STUDIOADDR_RESULT_CODE:
			if (data != null) {
				address = (Address) data.getSerializableExtra("address");
				if (address != null) {
					defAddrTv.setVisibility(View.GONE);
					addressTv.setVisibility(View.VISIBLE);
					phoneTv.setVisibility(View.VISIBLE);
					nameTv.setVisibility(View.VISIBLE);
					addressTv.setText(address.getAddrDetail());
					phoneTv.setText(address.getPhone());
					nameTv.setText(address.getReceiveName());
				}
			}
			break;
		case CHOOSE_MYADDRESS_RESULT_CODE:
			if (data != null) {
				address = (Address) data.getSerializableExtra("address");
				if (address != null) {
					defAddrTv.setVisibility(View.GONE);
					addressTv.setVisibility(View.VISIBLE);
					phoneTv.setVisibility(View.VISIBLE);
					nameTv.setVisibility(View.VISIBLE);
					addressTv.setText(address.getAddrDetail());
					phoneTv.setText(address.getPhone());
					nameTv.setText(address.getReceiveName());
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_invite_submit);
		initView();
		bindEven();
		// The screen is filled right away from the order. For type 1, onResume refills it once the
		// user's addresses have loaded.
		fillData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		address = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (type == 1) {
			getMyAddressList();
		}
	}

	private void initView() {
		defAddrTv = (TextView) findViewById(R.id.defAddrTv);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		addressRl = (RelativeLayout) findViewById(R.id.addressRl);
		titleTv = (TextView) findViewById(R.id.titleTv);
		pricaeTv = (TextView) findViewById(R.id.pricaeTv);
		totalPriceTv = (TextView) findViewById(R.id.totalPriceTv);
		numTv = (TextView) findViewById(R.id.numTv);
		workCostTv = (TextView) findViewById(R.id.workCostTv);
		specTv = (TextView) findViewById(R.id.specTv);
		phoneRe = (RelativeLayout) findViewById(R.id.phoneRe);
		gopayTv = (TextView) findViewById(R.id.gopayTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		productPic = (RoundRectImageView) findViewById(R.id.productPic);
		remarkEdit = (EditText) findViewById(R.id.remarkEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		nameTv = (TextView) findViewById(R.id.nameTv);
		phoneTv = (TextView) findViewById(R.id.phoneTv);
		orderId = getIntent().getIntExtra("orderId", 0);
		// Defaults to 0, the studio pickup mode, when the caller passes no type; mode 1 also hides
		// the contact phone row.
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			phoneRe.setVisibility(View.GONE);
		} else {
			phoneRe.setVisibility(View.VISIBLE);
		}
		// With no studio addresses in the order, the empty-state row shows a prompt that matches
		// the mode; putData makes this choice again later from the address field.
		if (orderInfo.getAddrList() == null
				|| orderInfo.getAddrList().size() == 0) {
			defAddrTv.setVisibility(View.VISIBLE);
			if (type == 1) {
				defAddrTv.setHint("请选择收货地址");
			} else {
				defAddrTv.setHint("选择取件影楼地址");
			}
		} else {
			defAddrTv.setVisibility(View.GONE);
		}

	}

	private void fillData() {
		putData();
	}

	private void bindEven() {
		addressRl.setOnClickListener(this);
		gopayTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two separate checks rather than else-if; the ids differ, so one click triggers at most
		// one action.
		if (v.getId() == R.id.gopayTv) {
			submitOrder();
		}
		if (v.getId() == R.id.addressRl) {
			if (type == 0) {
				Intent intent = new Intent(OrderSubmitActivity.this,
						StudioAddrActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderInfo", orderInfo);
				intent.putExtras(bundle);
				startActivityForResult(intent, CHOOSE_STUDIOADDR_RESULT_CODE);
			} else {
				// 我的收货地址
				Intent intent = new Intent(OrderSubmitActivity.this,
						AddressManageActivity.class);
				intent.putExtra("type", 1);
				startActivityForResult(intent, CHOOSE_MYADDRESS_RESULT_CODE);

			}
		}

	};

	/**
	 * 提交订单，成功后进入支付方式选择
	 */
	private void submitOrder() {
		// 检验收获地址
		if (address == null) {
			Toast.makeText(OrderSubmitActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// Past the address check, the selected address's own phone is sent as phone and
		// phoneEdit's text as linkPhone, along with the order id, remark, address detail and
		// receiver name.
		RequestParams params = new RequestParams();
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		params.put("id", orderInfo.getId());// 订单号id
		params.put("remark", remarkEdit.getText().toString());
		params.put("phone", address.getPhone());
		// In mode 1 studioId is sent as 0; in mode 0 the selected studio address's id is sent as
		// the studio id.
		if (type == 1) {
			params.put("studioId", 0);
		} else {
			params.put("studioId", address.getId());// 影楼地址id
		}

		params.put("addrDetail", address.getAddrDetail());
		params.put("receiveName", address.getReceiveName());
		params.put("linkPhone", phoneEdit.getText().toString());
		ManGoHttpClient.post(Constants.ServerURL.submitOrder, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							mToast(result.getString("info"));
						} else {
							Intent intent = new Intent(
									OrderSubmitActivity.this,
									PayChooseActivity.class);
							// The payment screen gets the total as a string, the order's own id
							// rather than the orderId extra, and paymentType 0.
							intent.putExtra("money", orderInfo.getTotalPrice()
									.toString());
							intent.putExtra("orderId", orderInfo.getId());
							intent.putExtra("paymentType", 0);
							startActivity(intent);

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Submission failures only show a toast; the user stays on this screen and
						// can tap again.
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

	private void putData() {
		// The pattern keeps exactly two decimals and at least one integer digit: 12.5 becomes
		// "12.50" and 0 becomes "0.00".
		DecimalFormat df = new DecimalFormat("######0.00");
		titleTv.setText(orderInfo.getProductName());
		// In mode 0 this always resets the selection to the first studio address. In that mode
		// putData runs only from onCreate, so a later pick from StudioAddrActivity is not
		// overwritten.
		if (type == 0 && orderInfo.getAddrList() != null
				&& orderInfo.getAddrList().size() != 0) {
			address = orderInfo.getAddrList().get(0);
		}
		// With no address selected, the name, phone and address rows are hidden and the prompt row
		// shows a mode-specific hint instead.
		if (address != null) {
			phoneTv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.VISIBLE);
			addressTv.setVisibility(View.VISIBLE);
			defAddrTv.setVisibility(View.GONE);
			phoneTv.setText(address.getPhone());
			nameTv.setText(address.getReceiveName());
			addressTv.setText(address.getAddrDetail());
		} else {
			phoneTv.setVisibility(View.GONE);
			nameTv.setVisibility(View.GONE);
			addressTv.setVisibility(View.GONE);
			defAddrTv.setVisibility(View.VISIBLE);
			if (type == 1) {
				defAddrTv.setHint("请选择收货地址");
			} else {
				defAddrTv.setHint("选择取件影楼地址");
			}
		}
		ImageLoaderUtils.loadImage(orderInfo.getProductPic(), productPic,
				R.drawable.ic_launcher);
		pricaeTv.setText(df.format(orderInfo.getPrice()));
		numTv.setText("数量:" + orderInfo.getSum() + "本");
		workCostTv.setText("厂家人工费:" + orderInfo.getManualWorkCost());
		specTv.setText("规格:" + orderInfo.getSizePriceName());
		totalPriceTv.setText(Html.fromHtml("<font color='#333333'>合计:</font><font color='#ff0000'>￥"
				+ df.format(orderInfo.getTotalPrice()) + "</font>"));
		// Fills the editable contact phone with the logged-in user's phone every time putData
		// runs, which in mode 1 includes each reload of the address list, replacing any edit.
		phoneEdit.setText(loginuser.getPhone());
	}

	/**
	 * 获取我的地址信息
	 */
	private void getMyAddressList() {
		// An address already picked (or saved by NewAddressActivity) is kept; the list only fills
		// an empty choice. With nothing picked, a failed call or an empty list blocks submission.
		RequestParams params = new RequestParams();
		params.put("userId", loginuser.getId());
		ManGoHttpClient.post(Constants.ServerURL.addrlist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						// A refusal from the server only shows its info message; the screen is not
						// redrawn.
						if (!result.getBoolean("success")) {
							Toast.makeText(mActivty, result.getString("info"),
									0).show();
						} else {

							List<Address> oLists = com.alibaba.fastjson.JSONObject
									.parseArray(result.getString("list"),
											Address.class);

							if (oLists != null && oLists.size() != 0) {
								// addressList keeps the latest non-empty result; an empty result
								// leaves both the previous list and the selection unchanged.
								addressList = oLists;
								// With nothing picked yet, the first address the server returns
								// becomes the selection. fillData redraws the screen with it.
								if (address == null) {
									address = addressList.get(0);
								}
							}
							fillData();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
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
}
