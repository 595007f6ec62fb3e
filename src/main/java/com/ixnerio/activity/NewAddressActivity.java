/*
 * Collects a new shipping address from a form, lets the user pick province, city and county from
 * three linked wheels in a dialog, validates the input and posts it to the server. Focusing the
 * region field opens the dialog, each wheel change rebuilds cityTxt, and the dialog's save button
 * copies that text into the field as "province city county". Saving splits the text on spaces into
 * three parts, checks the fields through isNull and a length test, then posts. On success the
 * returned list is stored and, when the activity was opened with type 1, one entry is handed to
 * OrderSubmitActivity.address before the screen closes.
 */
package com.ixnerio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.Address;
import com.ixnerio.views.MyAlertDialog;
import com.ixnerio.utils.RegValidateUtil;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.views.wheelcity.AddressData;
import com.ixnerio.views.wheelcity.OnWheelChangedListener;
import com.ixnerio.views.wheelcity.WheelView;
import com.ixnerio.views.wheelcity.adapters.AbstractWheelTextAdapter;
import com.ixnerio.views.wheelcity.adapters.ArrayWheelAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新的收获地址
 */
public class NewAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * addressEdit is filled only from the wheel dialog's save button; the other fields are typed
	 * directly.
	 */
	private EditText nameEdit, phoneEdit, addressEdit, addressDetailEdit,
			codeEdit;
	private TextView saveTv;
	/** 默认地址复选框 */
	private CheckBox defaultAddrCb;
	/** 是否默认地址 */
	private int defAddress = 0;;
	private RelativeLayout defaultAddRe;
	/**
	 * Replaced by the server's list after a successful save.
	 */
	private List<Address> addrList = new ArrayList<Address>();
	/**
	 * 0新建地址 1确认订单页面新建地址
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_new);
		// A missing extra means 0; only type 1 makes the save callback pass an address back to the
		// order screen.
		type = getIntent().getIntExtra("type", 0);
		this.init();
		this.bind();
	}

	/**
	 * Must run after init, since it attaches listeners to the views that init looks up.
	 */
	private void bind() {
		saveTv.setOnClickListener(this);
		// 默认地址选择B
		defaultAddrCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					defAddress = 1;
				} else {
					defAddress = 0;
				}
			}
		});

		addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.addressEdit:
					if (hasFocus) {
						// Focus is dropped at once, so a later tap focuses the field again and
						// reopens the picker instead of editing text.
						addressEdit.clearFocus();
						// A fresh wheel view is built for each dialog, so earlier wheel positions
						// are not kept, while cityTxt still holds the last text built.
						View view = dialogm();
						MyAlertDialog dialog1 = new MyAlertDialog(
								NewAddressActivity.this)
								.builder()
								.setView(view)
								.setNegativeButton("取消",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
											}
										});
						// Copies whatever cityTxt last held from the wheel listeners; cancel
						// leaves the field unchanged.
						dialog1.setPositiveButton("保存", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								addressEdit.setText(cityTxt);
							}
						});
						dialog1.show();
					}
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Last region built by the wheel listeners, with province, city and county joined by single
	 * spaces; saveAddress splits it on spaces, so a name that itself contains a space would shift
	 * the parts.
	 */
	private String cityTxt;

	/**
	 * Builds the three-wheel picker: the province wheel drives the city wheel, the city wheel
	 * drives the county wheel, and every change rebuilds cityTxt from the current index of all
	 * three wheels.
	 */
	private View dialogm() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView
				.findViewById(R.id.wheelcity_country);
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));

		// The tables are indexed together: CITIES[p] lists the cities of province p and
		// COUNTIES[p][c] the counties of city c in it, so the three wheel indices must stay in
		// step.
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView
				.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);
		final WheelView ccity = (WheelView) contentView
				.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Swaps in the new province's cities and resets that wheel to 0 before cityTxt is
				// rebuilt, so the text reads the first city of the new province.
				updateCities(city, cities, newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Same step one level down: loads the counties of the chosen city and resets the
				// county wheel to its first entry before rebuilding the text.
				updatecCities(ccity, ccities, country.getCurrentItem(),
						newValue);
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		ccity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the county moved, so the province and city indices already match the
				// tables.
				cityTxt = AddressData.PROVINCES[country.getCurrentItem()] + " "
						+ AddressData.CITIES[country.getCurrentItem()][city
								.getCurrentItem()]
						+ " "
						+ AddressData.COUNTIES[country.getCurrentItem()][city
								.getCurrentItem()][ccity.getCurrentItem()];
			}
		});

		// Listeners are attached before these positions are set, so any change events raised here
		// reach them in province, city, county order.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);

		return contentView;
	}

	/**
	 * Updates the city wheel
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Example: index 2 shows cities[2] at text size 18 and selects its first entry.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	private void updatecCities(WheelView city, String cities[][][], int index,
			int index2) {
		// cities[index][index2] are the counties of city index2 in province index.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Adapter for countries
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		// Countries names
		private String countries[] = AddressData.PROVINCES;

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context) {
			// Each item inflates wheelcity_country_layout, and the province name is set into its
			// wheelcity_country_name view.
			super(context, R.layout.wheelcity_country_layout,
					0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Count and text both come from AddressData.PROVINCES, so the wheel position is the
			// same province index used in CITIES and COUNTIES.
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	private void init() {
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		addressDetailEdit = (EditText) findViewById(R.id.addressDetailEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		defaultAddrCb = (CheckBox) findViewById(R.id.defaultAddrCb);
		saveTv = (TextView) findViewById(R.id.saveTv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveTv:
			saveAddress();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the form, builds parameters, validates, then posts to Constants.ServerURL.newaddr;
	 * every validation failure shows a toast and returns without a request.
	 */
	private void saveAddress() {
		RequestParams params = new RequestParams();
		String addressde = addressEdit.getText().toString();
		String receiveName = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String address = addressDetailEdit.getText().toString();
		String code = codeEdit.getText().toString();
		// 所在地区格式为 "省 市 区"
		String addressState[] = addressde.split("\\ ");
		if (!address.isEmpty() && addressState.length >= 3) {
			String province = addressState[0];
			String city = addressState[1];
			String area = addressState[2];

			// loginuser's id and token identify the user to the server.
			params.put("userId", loginuser.getId());
			params.put("token", loginuser.getToken());
			params.put("address", address);
			params.put("province", province);// 省份
			params.put("city", city); // 城市
			params.put("area", area); // 区县
			params.put("receiveName", receiveName);// 收货人姓名
			params.put("phone", phone);// 手机号码
			params.put("isDefault", defAddress);// 是否是默认地址 0 :非默认 1:默认
			params.put("zip", code);// 邮政编码
		}
		// isNull returns true only when all its checks pass; on false it has already shown its own
		// toast.
		if (!isNull(receiveName, phone, addressde, address)) {
			return;
		}
		// This length test runs after isNull's validatePhone check, so a number that check accepts
		// is still rejected here unless it has exactly 11 characters.
		if (phone.length() != 11) {
			mToast("手机号位数不对，请检查！");
			return;
		} else if ("".equals(codeEdit.getText().toString())) {
			mToast("没有填写邮政编码！");
			return;
		}
		ManGoHttpClient.post(Constants.ServerURL.newaddr, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Re-parses the org.json response with fastjson to read success, info and
						// list.
						com.alibaba.fastjson.JSONObject result = JSON.parseObject(response
								.toString());
						// With success false the server's info text is shown and the form stays
						// open for correction.
						if (!result.getBoolean("success")) {
							BaseToast.makeText(NewAddressActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else if (result.getBoolean("success")) {
							BaseToast.makeText(NewAddressActivity.this, "添加成功",
									Toast.LENGTH_SHORT).show();
							addrList = JSON.parseArray(
									result.getString("list"), Address.class);
							// Only for type 1: a new default address is taken as entry 0;
							// otherwise entry 0 when the list holds one address, else entry 1.
							// Example: defAddress 0 with three returned addresses gives
							// addrList.get(1).
							if (type == 1) {
								if (defAddress == 1) {
									OrderSubmitActivity.address = addrList
											.get(0);
								} else {
									if (addrList.size() == 1) {
										OrderSubmitActivity.address = addrList
												.get(0);
									} else {
										OrderSubmitActivity.address = addrList
												.get(1);
									}
								}
							}
							// The screen closes only on success; failures keep the form filled.
							NewAddressActivity.this.finish();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads only show a toast, so the user can press save
						// again with the same input.
						BaseToast.makeText(NewAddressActivity.this,
								"获取失败，请重新尝试！", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						BaseToast.makeText(NewAddressActivity.this,
								"网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	/**
	 * Checks run in this order and stop at the first failure: name and phone, region, detail
	 * address, then phone format. A region containing "未设定" is rejected with the region message.
	 */
	private boolean isNull(String receiveName, String phone, String addressde,
			String address) {
		if (!StringUtils.isNotBlank(phone) || !StringUtils.isNotBlank(receiveName)) {
			BaseToast.makeText(this, "收货人和手机号码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!StringUtils.isNotBlank(addressde) || addressde.contains("未设定")) {
			BaseToast.makeText(this, "所在地区不为空或未设定", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!StringUtils.isNotBlank(address)) {
			BaseToast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		// saveAddress adds its 11-character length test after this returns true.
		if (!RegValidateUtil.validatePhone(phone)) {
			BaseToast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}
}
