/*
 * Lets the user edit or delete one saved delivery address. onCreate takes the Address and the id
 * from the launching intent, finds the views and attaches listeners, then copies the address into
 * the form. Focusing the region field opens a three-wheel province/city/county picker. The
 * picker's listeners keep cityTxt up to date, and its save button copies that text into the field.
 * Saving checks the form with isNull and posts the fields to the edit endpoint. Deleting asks for
 * confirmation and posts the address id to the delete endpoint, and a successful reply to either
 * request closes the screen.
 */
package com.ixnerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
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

import org.apache.http.Header;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements OnClickListener {
	private EditText nameEdit,phoneEdit;
	private EditText addressEdit,addrdetEdit;
	private EditText codeEdit;
	private TextView saveTv,delTv;
	/**
	 * Address passed in under the "address" extra; fillData and delAddress both read it, so the
	 * launching intent must carry it.
	 */
	private Address mAddress;
	/**
	 * Region text in the form "province city county", rebuilt by each wheel listener in dialogm
	 * and copied into addressEdit when the picker's save button is pressed.
	 */
	private String cityTxt;
	private  CheckBox defaultCb;
	/**
	 * 1 when the default checkbox is checked, else 0; only the checkbox listener changes it, and
	 * it is sent as isDefault.
	 */
	private  int  defAddress=0;
	/**
	 * Id sent with the edit request, read from the "id" int extra; Bundle.getInt yields 0 when
	 * that extra is absent.
	 */
	private int  id=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		this.mAddress=(Address) this.getIntent().getSerializableExtra("address");
		initView();
		// bindEven runs before fillData so the checkbox listener is already attached when fillData
		// sets the checked state; a saved default of 1 therefore flips defAddress to 1 through
		// that listener.
		bindEven();
		fillData();
	}

	private void initView(){
		this.nameEdit=(EditText) this.findViewById(R.id.nameEdit);
		this.phoneEdit=(EditText) this.findViewById(R.id.phoneEdit);
		this.addrdetEdit=(EditText) this.findViewById(R.id.addrdetEdit);
		this.codeEdit=(EditText) this.findViewById(R.id.codeEdit);
		this.addressEdit=(EditText) this.findViewById(R.id.addressEdit);
		this.delTv=(TextView) this.findViewById(R.id.delTv);
		this.saveTv=(TextView) this.findViewById(R.id.saveTv);
		this.defaultCb=(CheckBox) this.findViewById(R.id.defaultCb);
		// getExtras is dereferenced directly, so the launching intent must carry extras.
		this.id=getIntent().getExtras().getInt("id");
	}

	private void fillData(){
		this.nameEdit.setText(this.mAddress.getReceiveName());
		this.phoneEdit.setText(this.mAddress.getPhone());
		// Joined with single spaces so saveAddress can split the field back into province, city
		// and area.
		this.addressEdit.setText(this.mAddress.getProvince()+" "+this.mAddress.getCity()+" "+this.mAddress.getArea());
		this.addrdetEdit.setText(this.mAddress.getAddress());
		this.codeEdit.setText(this.mAddress.getZip());
		// Any value other than 1 shows the box unchecked.
		if(mAddress.getIsDefault()==1){
			defaultCb.setChecked(true);
		}else{
			defaultCb.setChecked(false);
		}
	}

	private void bindEven(){
		this.delTv.setOnClickListener(this);
		this.saveTv.setOnClickListener(this);
		this.defaultCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					defAddress=1;
				else
					defAddress=0;
			}
		});

		// The region field is not typed into; gaining focus opens the picker dialog instead.
		this.addressEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				switch (v.getId()) {
				case R.id.addressEdit:
					if(hasFocus){
						// Focus is dropped at once so that the next tap on the field gains focus
						// again and reopens the picker.
						addressEdit.clearFocus();
						View view=dialogm();
						MyAlertDialog dialog=new MyAlertDialog(EditAddressActivity.this).builder().
								setView(view).
								setNegativeButton("取消", new OnClickListener() {

									@Override
									public void onClick(View v) {
										
									}
								});
						// Copies the latest cityTxt from the wheels into the field; the cancel
						// button leaves the field as it was.
						dialog.setPositiveButton("保存", new OnClickListener() {

							@Override
							public void onClick(View v) {
                                                       addressEdit.setText(cityTxt);
							}
						});
						dialog.show();
					}
					break;
				default:
					break;
				}

			}
		});
	}


	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.delTv){
			// Deletion needs confirmation: only the positive button calls delAddress, and cancel
			// just closes the dialog.
			MyAlertDialog vaDialog=new MyAlertDialog(this.mActivty).builder().setTitle("提示").setMsg("确定删除该收货地址吗？");
			vaDialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			vaDialog.setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					delAddress();
				}
			});
			vaDialog.show();
		}else if(view.getId()==R.id.saveTv){
			saveAddress();
		}
	}

	//省市区选择弹出框
	private View dialogm(){
		// Inflated without a parent because the view is handed to MyAlertDialog.
		View contentView=LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
		// The country wheel lists AddressData.PROVINCES through CountryAdapter; city and ccity get
		// their lists from updateCities and updatecCities when the wheel above them changes.
		country.setVisibleItems(3);
		country.setViewAdapter(new CountryAdapter(this));
		// CITIES[p] holds the cities of province p and COUNTIES[p][c] the counties of city c in
		// that province, so the three wheel indices index these arrays in step.
		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		city.setVisibleItems(0);//可见的
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
		ccity.setVisibleItems(0);//可见的
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The city list is rebuilt and reset to index 0 before cityTxt is read, so the
				// text uses the new province's first city. Example: province index 2 gives
				// PROVINCES[2] + " " + CITIES[2][0] + " " + COUNTIES[2][0][k], with k the county
				// wheel's current index.
				updateCities(city, cities, newValue);
				cityTxt=AddressData.PROVINCES[country.getCurrentItem()]+" "+
						AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()]+" "+
						AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Refills the county wheel for the chosen province and city before rebuilding
				// cityTxt.
				updatecCities(ccity, ccities, country.getCurrentItem(), newValue);
				cityTxt=AddressData.PROVINCES[country.getCurrentItem()]+" "+
						AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()]+" "+
						AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});
		ccity.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only the text changes here, since no wheel sits below the county wheel.
				cityTxt=AddressData.PROVINCES[country.getCurrentItem()]+" "+
						AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()]+" "+
						AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];
			}
		});


		// Each wheel starts on its second entry.
		country.setCurrentItem(1);
		city.setCurrentItem(1);
		ccity.setCurrentItem(1);
		return contentView;
	}
	/**
	 * Text adapter for the province wheel, with one row per entry of AddressData.PROVINCES.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			// 0 is passed for the text view id, which setItemTextResource then sets.
			super(context, R.layout.wheelcity_country_layout, 0);
			setItemTextResource(R.id.wheelcity_country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	/**
	 * Replaces the city wheel's adapter with the cities of province index and selects the first
	 * one. Resetting to 0 keeps the wheel index inside the new list, which may be shorter than the
	 * previous one.
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter =
				new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Same as updateCities one level down: shows the counties of city index2 in province index, in
	 * 18-size text, and selects the first.
	 */
	private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
		ArrayWheelAdapter<String> adapter =
				new ArrayWheelAdapter<String>(this, ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);
	}

	/**
	 * Reads the form. Request parameters are filled only when the detail address is non-empty and
	 * the region splits into at least three space-separated parts, and the request is sent only
	 * when isNull returns true.
	 */
	private void saveAddress(){
		RequestParams params = new RequestParams();
		String addressde=this.addressEdit.getText().toString();
		String receiveName=this.nameEdit.getText().toString();
		String phone=this.phoneEdit.getText().toString();
		String address=this.addrdetEdit.getText().toString();
		String code=this.codeEdit.getText().toString();
		// Example: "A B C" splits into A, B and C as province, city and area; any parts after the
		// third are not sent.
		if(!address.isEmpty() && addressde.split("\\ ").length>=3){
			String[] addressState=addressde.split("\\ ");
			String province=addressState[0];
			String  city=addressState[1];
			String area=addressState[2];

			params.put("receiveName",receiveName);
			params.put("id",this.id);
			params.put("phone", phone);
			params.put("province", province);
			params.put("city",city);
			params.put("area", area);
			params.put("address", address);
			// The logged-in user's id and token go with the request.
			params.put("userId", loginuser.getId());
			params.put("token", loginuser.getToken());
			params.put("zip", code);
			// 0 or 1, as set by the checkbox listener.
			params.put("isDefault", this.defAddress);
		}
		// isNull returns true only when the form passes all its checks, so the post is made only
		// for a form that validated.
		if(isNull(receiveName,phone,addressde,address)){
			ManGoHttpClient.post(Constants.ServerURL.editaddr, params,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(
						int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					com.alibaba.fastjson.JSONObject resultsObj = JSON.parseObject(response.toString());
					// A false success flag shows a failure toast and keeps the screen open; true
					// shows a success toast and finishes the activity.
					if (!resultsObj.getBoolean("success")) {
						mToast("修改地址失败！");
					}else if(resultsObj.getBoolean("success")){
						mToast("修改地址成功！");
						finish();
					}
				}
			
				// loopj calls this overload when the error body is not JSON, and the next one when
				// it is a JSON object.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					mToast("获取失败，请重新尝试！");
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					mToast("网络连接失败，请检查网络！");
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
		}
	}
	/**
	 * Validates the form and returns true only when every check passes; each failed check shows
	 * one toast and returns false. It is called with name, phone, region text and detail address,
	 * in that order. The checks run as follows: name and phone present, then region, then detail,
	 * then phone format through RegValidateUtil.
	 */
	private boolean isNull(String uname,String upsw,String pswAgain, String code){
		boolean flag=false;
		if(StringUtils.isNotBlank(upsw) && StringUtils.isNotBlank(uname)) {
			// The region message also appears when the region is "未设定" or has fewer than 3 parts.
			if(!StringUtils.isNotBlank(pswAgain) || pswAgain.contains("未设定") || pswAgain.split("\\ ").length<3){
				BaseToast.makeText(this,
						 "所在地区不为空或未设定", Toast.LENGTH_SHORT).show();
			} else
				if(!StringUtils.isNotBlank(code)){
					BaseToast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!RegValidateUtil.validatePhone(upsw)) {
			BaseToast.makeText(this,
					 "电话号码不正确", Toast.LENGTH_SHORT).show();
		}else{
			flag=true;
		}
		}else{
			BaseToast.makeText(this,
					"收货人和手机号码不能为空", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * Deletes by mAddress.getId(), not by the id extra used for editing.
	 */
	private void delAddress(){
		RequestParams params = new RequestParams();
		params.put("id", this.mAddress.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.deladdr, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject resultsObj = JSON
								.parseObject(response.toString());
						// A validate flag of false means the login has ended. The server's info
						// text is shown and LoginActivity opens with the user's phone passed
						// along, while this screen stays open. A missing validate flag skips this
						// branch.
						if (resultsObj.getBoolean("validate") != null
								&& !resultsObj.getBoolean("validate")) {
							mToast(resultsObj.getString("info"));
							Intent intent = new Intent(mActivty,
									LoginActivity.class);
							intent.putExtra("phone", loginuser.getPhone());
							startActivity(intent);
						} else if (!resultsObj.getBoolean("success")) {
							mToast("删除地址失败！");
						} else if (resultsObj.getBoolean("success")) {
							mToast("删除地址成功！");
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mToast("获取失败，请重新尝试！");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mToast("网络连接失败，请检查网络！");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
}
