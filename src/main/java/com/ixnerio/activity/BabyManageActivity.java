/*
 * Lists the user's babies in a pull-to-refresh list and lets the user choose the major (default)
 * baby. The list is fetched from the baby-list endpoint on each onResume and on a pull in either
 * direction. Each fetch replaces babylist, which is then handed to the adapter. Tapping a row
 * posts that baby to the major endpoint; on success the activity marks the flags locally, stores
 * the baby as the default and on the user, and closes. The add row opens AddBabyActivity, and the
 * refetch in onResume shows any baby added there on return.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.BabyManageAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.BabyInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BabyManageActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private View addBabyBtn;
	private PullToRefreshListView listlv;
	private ListView babyLv;
	private RelativeLayout addbabyre;
	/**
	 * Replaced by a new list on each successful fetch, so changeData must pass it to the adapter
	 * again.
	 */
	private List<BabyInfo> babylist = new ArrayList<>();
	private BabyManageAdapter babyManageAdapter;
	private boolean isRequestData = true;
	private boolean unChange = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_manage);
		init();
		bind();
	}

	@Override
	public void back(View view) {
		// With an empty list nothing is saved; otherwise the listed entry of the default baby is
		// saved as the default baby and the user's.
		if (babylist.size() != 0) {
			// Entries are matched by id, so the freshly fetched copy replaces the stored one. If
			// no entry matches, the stored baby is saved unchanged.
			for (BabyInfo b : babylist)
				if (b.getId() == babyInfo.getId())
					babyInfo = b;
			loginuser.setBabyInfo(babyInfo);
			MyApplication.getInstance().saveUserInfo(loginuser);
			MyApplication.getInstance().saveDefalutBaby(babyInfo);
		}

		finish();
	}

	private void init() {
		addbabyre = (RelativeLayout) findViewById(R.id.addbabyre);
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		babyLv = listlv.getRefreshableView();

		addBabyBtn = LayoutInflater.from(mActivty).inflate(R.layout.btn_addbaby,
				null);
		// BOTH lets a pull from either end trigger getServerData. Both directions reload the whole
		// list with no paging.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getServerData();
			}
		});
		babyManageAdapter = new BabyManageAdapter(this, babylist);
		listlv.setAdapter(babyManageAdapter);
	}

	private void bind() {
		addbabyre.setOnClickListener(this);
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include one leading header row, so position 1 maps to babylist
				// index 0.
				defaultBaby(babylist.get(position - 1));
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		getServerData();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.addbabyre) {
			Intent intent = new Intent(this, AddBabyActivity.class);
			startActivity(intent);

		}

	}

	/**
	 * Sends the chosen baby's id with the user's id and token. On a false "success" flag only a
	 * toast is shown and nothing local changes.
	 */
	private void defaultBaby(final BabyInfo babyinfo) {

		RequestParams params = new RequestParams();
		params.put("id", babyinfo.getId());
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.babymajor, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject parseObject = JSON
								.parseObject(response.toString());
						if (!parseObject.getBoolean("success")) {
							mToast("切换主宝宝失败！");
						} else if (parseObject.getBoolean("success")) {
							mToast("切换主宝宝成功！");

							// The tapped object is itself taken from babylist, so the loop finds
							// it. For example, with three babies and the second one tapped,
							// entries 0 and 2 get isMajor 0 and entry 1 gets 1.
							for (int i = 0; i < babylist.size(); i++) {
								if (!babylist.get(i).equals(babyinfo)) {
									babylist.get(i).setIsMajor(0);
								} else {
									babyinfo.setIsMajor(1);
								}

							}
							babyManageAdapter.setData(babylist);
							babyManageAdapter.notifyDataSetChanged();
							// The chosen baby is saved both on the user and as the default baby,
							// the same pair that back writes.
							loginuser.setBabyInfo(babyinfo);
							MyApplication.getInstance()
									.saveUserInfo(loginuser);
							MyApplication.getInstance()
									.saveDefalutBaby(babyinfo);
							BabyManageActivity.this.finish();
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

	/**
	 * Sends only the userId. Every response path calls onRefreshComplete, directly or through
	 * changeData, so the pull indicator always stops.
	 */
	private void getServerData() {
		RequestParams params = new RequestParams();
		params.put("userId", loginuser.getId());

		ManGoHttpClient.post(Constants.ServerURL.babylist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject parseObject = JSON
								.parseObject(response.toString());
						if (!parseObject.getBoolean("success")) {
							BaseToast.makeText(BabyManageActivity.this,
									parseObject.getString("info"), BaseToast.LENGTH_SHORT).show();
							listlv.onRefreshComplete();
						} else if (parseObject.getBoolean("success")) {
							babylist = JSONArray.parseArray(
									parseObject.getString("list"),
									BabyInfo.class);
							changeData();

							// Cleared after the first successful load.
							unChange = false;

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						BaseToast.makeText(BabyManageActivity.this, "获取失败，请重新尝试！",
								0).show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						BaseToast.makeText(BabyManageActivity.this,
								"网络连接失败，请检查网络！", BaseToast.LENGTH_SHORT).show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});

	}

	private void changeData() {

		babyManageAdapter.setData(babylist);
		babyManageAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
}
