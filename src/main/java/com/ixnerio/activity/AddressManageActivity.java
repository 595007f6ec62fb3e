/*
 * Shows the user's delivery addresses in a pull-to-refresh list, loaded page by page from the
 * server and cached in aCache under "addressInfo" for use when there is no network. Pulling down
 * reloads from index 0, and pulling up loads the next page while isRequestData is true. With type
 * 1, tapping a row returns that Address to the caller; otherwise the tap asks the server to make
 * it the default, saves it through MyApplication and closes the screen. onResume reloads the first
 * page, so an address added in NewAddressActivity appears on return.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.AddressManageAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.Address;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddressManageActivity extends BaseActivity implements View.OnClickListener {
	private TextView newaddress;
	/**
	 * True while the last page came back full; it turns false once a short or empty page shows
	 * there is nothing more to load.
	 */
	private boolean isRequestData = true;
	private AddressManageAdapter addressAdapter;
	private PullToRefreshListView listlv;
	/**
	 * Offset sent as "startIndex"; pages advance by COMMON_PAGESIZE - 1 because of how
	 * getServerData trims a full page.
	 */
	private int startIndex = 0;
	private List<Address> myAddressList = new ArrayList<Address>();
	/**
	 * From the "type" intent extra: 1 means the screen picks an address for the caller, 0 means it
	 * manages the default address.
	 */
	private Integer type = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		init();
		bind();
	}

	private void init() {
		type = getIntent().getIntExtra("type", 0);
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		addressAdapter = new AddressManageAdapter(this, myAddressList);
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(addressAdapter);
		newaddress = (TextView) findViewById(R.id.newaddress);
	}
	private void bind() {
		newaddress.setOnClickListener(this);
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新执行动作加载最新数据
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startIndex = 0;
				addressAdapter.notifyDataSetChanged();
				getServerData();
			};

			// 上拉加载执行动作添加更多数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (isRequestData) {// 判断是否请求服务器

					// Advances by one less than the page size so the row dropped from the last
					// full page is fetched again as the first row of this one; with a page size of
					// 10, offsets go 0, 9, 18.
					startIndex += (Constants.COMMON_PAGESIZE - 1);
					addressAdapter.notifyDataSetChanged();
					// 请求服务器
					getServerData();
				} else {
					/**
					 * 服务器无数据
					 */
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			};
		});
		// 列表点击侦听
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted by one from myAddressList indexes, so row N maps to
				// element N-1.
				if (type == 1) {
					setResult(RESULT_OK,new Intent().putExtra("address", myAddressList.get(position-1)));
					finish();
				} else {
					defaultAddress(myAddressList.get(position-1),position-1);
				}
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// Reloads from the first page every time the screen returns to the foreground.
		startIndex = 0;
		getServerData();
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.newaddress) {
			Intent intent = new Intent(this, NewAddressActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			// The selection screen closes after opening NewAddressActivity, so it is not on the
			// stack when that screen finishes.
			if (type == 1) {
				finish();
			}

		}
	}
	/**
	 * Asks the server to make this address the default; on success, it clears the flag on every
	 * other loaded address, sets it on this one, persists it and closes the screen.
	 */
	private void defaultAddress(final Address deliveryAddress,final int pos) {
		RequestParams params = new RequestParams();
		params.put("id", deliveryAddress.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.defaddress, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());

				if (!result.getBoolean("success")) {
					mToast("切换默认地址失败!");

				} else if (result.getBoolean("success")) {
					mToast("切换默认地址成功!");
					for (int i = 0; i < myAddressList.size(); i++) {
						// Matching relies on Address.equals, so the tapped object must be one of
						// the entries currently in myAddressList.
						if(!myAddressList.get(i).equals(deliveryAddress)){
							myAddressList.get(i).setIsDefault(0);
						}else{
							deliveryAddress.setIsDefault(1);
						}
					}
					MyApplication.getInstance().saveDefalutAddr(deliveryAddress);
					addressAdapter.notifyDataSetChanged();
					finish();
				} 
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				mToast("网络连接失败，请检查网络！");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	private void getServerData() {
		// Offline with cached data: the list is replaced by the cached copy, which holds every
		// page loaded so far, instead of making a request.
		if (!BaseNetworkUtils.isNetworkAvailable(mActivty) && aCache.getAsString("addressInfo")!=null) {
			com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(aCache.getAsString("addressInfo"));
			myAddressList = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Address.class);
			changeData();
		} else {
			RequestParams params = new RequestParams();
			params.put("userId", loginuser.getId());
			params.put("startIndex", startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			ManGoHttpClient.post(Constants.ServerURL.addrlist, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());

					// A "validate" value of false sends the user to LoginActivity with their phone
					// prefilled; if "validate" is absent, the normal success and failure handling
					// applies.
					if (result.getBoolean("validate") != null && !result.getBoolean("validate")) {
						mToast(result.getString("info"));
						Intent intent = new Intent(mActivty, LoginActivity.class);
						intent.putExtra("phone", loginuser.getPhone());
						startActivity(intent);
					} else {
						if (!result.getBoolean("success")) {
							// Rolls back the advance made by the pull-up, so the next attempt asks
							// for the same page again.
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							listlv.onRefreshComplete();
							Toast.makeText(AddressManageActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							List<Address> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Address.class);

							// Page 0 replaces the list; later pages append to it.
							if (startIndex == 0) {
								myAddressList.clear();
							}

							if (oLists == null || oLists.size() == 0) {
								if (startIndex != 0) {
									Toast.makeText(AddressManageActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							} else {
								// A full page means more may follow, so its last row is held back
								// and counted again at the next offset; with a page size of 10, a
								// full reply of 10 rows adds 9.
								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									myAddressList.addAll(oLists);
									isRequestData = false;
								} else {
									// 如果查询到的数据大于了每页的条数则去掉最后一条
									oLists.remove(oLists.size() - 1);
									myAddressList.addAll(oLists);
									isRequestData = true;
								}
							}
							// Stored for the offline branch above, holding every page loaded so far.
							result.put("list", myAddressList);
							aCache.put("addressInfo", result.toString());
							changeData();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Same rollback as the unsuccessful-reply case, so a retry repeats the failed
					// page rather than skipping it.
					if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
					listlv.onRefreshComplete();
					mToast("获取失败，请重新尝试！");
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
					if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
					listlv.onRefreshComplete();
					mToast("网络连接失败，请检查网络！");
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});

		}

	}
	/**
	 * Gives the adapter the current list reference, which matters after the offline branch assigns
	 * a new list, then stops the refresh indicator.
	 */
	private void changeData() {
		addressAdapter.setData(myAddressList);
		addressAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
}
