/*
 * Shows the user's message notifications in a pull-to-refresh list that pages in both directions.
 * It reads from one of two endpoints, picked once from the launching intent's isPhoto extra; the
 * photo endpoint also sends studioId. Each request sends the shared startIndex. The success
 * handlers clear the list when startIndex is 0, append the page, set isRequestData to say whether
 * more pages remain, and redraw through changeData, while every failure path undoes the startIndex
 * step through rollBackIndex. Tapping a row opens a detail screen with that message's id, and
 * onResume restarts from the first page, so coming back from a detail screen reloads the list.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.adapter.NewsNotAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.MessageInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 消息通知列表
 */

public class NewsNotifyActivity extends BaseActivity {
	/**
	 * Whether a pull-up may fetch another page; it is cleared once a page comes back short or
	 * empty and set again after a full one.
	 */
	private boolean isRequestData = true;
	/**
	 * Offset sent as startIndex; it stays a multiple of COMMON_PAGESIZE - 1 because each pull-up
	 * adds that step and rollBackIndex removes it.
	 */
	private int startIndex = 0;
	private PullToRefreshListView listlv;
	/**
	 * Backing list handed to the adapter at creation; the response handlers change it in place and
	 * changeData passes it to the adapter again.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	private NewsNotAdapter newsNotAdapter;// listview适配器
	private boolean isPhoto = false;// 是否是相片的通知消息
	private Integer studioId;// 影楼id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_notify);
		getPhotoInfo();
		initView();
		bind();

	}

	@Override
	protected void onResume() {
		super.onResume();
		startIndex = 0;
		fillData();
	}

	private void initView() {
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		newsNotAdapter = new NewsNotAdapter(NewsNotifyActivity.this, list);
		// BOTH turns on pull-down, which reloads from 0, and pull-up, which fetches the next page,
		// as handled by the listener in bind.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(newsNotAdapter);
	}

	/**
	 * 获取摄影 消息通知
	 */
	private void getPhotoInfo() {
		Intent intent = getIntent();
		isPhoto = intent.getBooleanExtra("isPhoto", false);
		// Falls back to -1 when the intent has no studioId extra; the value goes unchanged to the
		// photo endpoint.
		studioId = intent.getIntExtra("studioId", -1);

	}

	private void bind() {
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (isPhoto) {
					Intent intent = new Intent(NewsNotifyActivity.this,
							PhotoNewsDetailActivity.class);
					intent.putExtra("type", 1);
					// The clicked position is lowered by one before indexing, so position 1 opens
					// list.get(0); the detail screen receives only this id and type 1.
					intent.putExtra("id", list.get(position - 1).getId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(NewsNotifyActivity.this,
							NewsDetailActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("id", list.get(position - 1).getId());
					startActivity(intent);
				}

			}

		});
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Setting the offset to 0 makes the success handler clear the list before adding
				// the fresh page.
				startIndex = 0;
				newsNotAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				if (isPhoto) {
					getPhotoInfoData();
				} else {
					getServerData();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// The step is one less than the page size because a full page drops its last
					// row, so the next request starts at that row: with a page size of 10, offsets
					// go 0, 9, 18 and each full page shows 9 rows.
					startIndex = startIndex + Constants.COMMON_PAGESIZE - 1;
					newsNotAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					if (isPhoto) {
						getPhotoInfoData();
					} else {
						getServerData();
					}
				} else {
					// With no more pages, no request is made; only the refresh indicator is
					// closed, after a one-second delay.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							listlv.onRefreshComplete();
						}
					}, 1000);
				}

			}

		});
	}

	/**
	 * Runs on every onResume from the first page, choosing the endpoint by isPhoto.
	 */
	private void fillData() {
		if (isPhoto) {
			getPhotoInfoData();
		} else {
			getServerData();
		}
	}

	private void getPhotoInfoData() {
		RequestParams params = new RequestParams();
		/** 用户id **/
		params.put("userId", loginuser.getId());
		/** 用户token **/
		params.put("token", loginuser.getToken());
		/** 影楼id **/
		params.put("studioId", studioId);
		/** 开始查询记录的下标 **/
		params.put("startIndex", startIndex);
		/** 每页大小 **/
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		ManGoHttpClient.post(Constants.ServerURL.studioMessage, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// The response is parsed again with fastjson so that the list field can be
						// mapped straight into MessageInfo objects.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							rollBackIndex();
							listlv.onRefreshComplete();
							Toast.makeText(NewsNotifyActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT).show();
						} else {

							List<MessageInfo> oLists = com.alibaba.fastjson.JSONObject
									.parseArray(result.getString("list"),
											MessageInfo.class);
							if (startIndex == 0) {
								list.clear();
							}
							// An empty page ends paging; the "no more data" toast appears only
							// past the first page, so an empty inbox on first load just shows a
							// cleared list.
							if (oLists == null || oLists.size() == 0) {
								if (startIndex != 0) {
									Toast.makeText(NewsNotifyActivity.this,
											"木有数据了~", Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							} else {
								// A page shorter than COMMON_PAGESIZE is the last one; a full page
								// counts as having more, and its last row is dropped here so it
								// comes back as the first row of the next request.
								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									list.addAll(oLists);
									isRequestData = false;
								} else {
									oLists.remove(oLists.size() - 1);
									list.addAll(oLists);
									isRequestData = true;
								}
							}
							changeData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure overloads, for text and for JSON error bodies, roll back
						// the offset and close the indicator, so the next pull-up asks for the
						// same page again.
						rollBackIndex();
						listlv.onRefreshComplete();
						Toast.makeText(NewsNotifyActivity.this, "获取消息失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						rollBackIndex();
						listlv.onRefreshComplete();
						// A duration of 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(NewsNotifyActivity.this, "获取消息失败，请检查网络",
								0).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Same request and paging logic as getPhotoInfoData, but without studioId and against the
	 * general message list endpoint.
	 */
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());

		ManGoHttpClient.post(Constants.ServerURL.messagelist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							rollBackIndex();
							listlv.onRefreshComplete();
							Toast.makeText(NewsNotifyActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							List<MessageInfo> oLists = com.alibaba.fastjson.JSONObject
									.parseArray(result.getString("list"),
											MessageInfo.class);
							if (startIndex == 0) {
								list.clear();
							}
							if (oLists == null || oLists.size() == 0) {
								if (startIndex != 0) {
									Toast.makeText(NewsNotifyActivity.this,
											"木有数据了~", Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							} else {
								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									list.addAll(oLists);
									isRequestData = false;
								} else {
									oLists.remove(oLists.size() - 1);
									list.addAll(oLists);
									isRequestData = true;
								}
							}
							changeData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						rollBackIndex();
						listlv.onRefreshComplete();
						Toast.makeText(NewsNotifyActivity.this, "获取消息失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						rollBackIndex();
						listlv.onRefreshComplete();
						Toast.makeText(NewsNotifyActivity.this, "获取消息失败，请检查网络",
								0).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}

	/**
	 * Ends every successful load: it rebinds the list, redraws it and closes whichever refresh
	 * indicator started the request.
	 */
	private void changeData() {
		newsNotAdapter.setData(list);
		newsNotAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}

	private void rollBackIndex() {
		// Steps back only when past the first page, so a failed first load leaves startIndex at 0
		// rather than going negative; with a page size of 10, a failed request at 18 returns to 9.
		if (startIndex > 0) {
			startIndex = startIndex - (Constants.COMMON_PAGESIZE - 1);
		}
	}
}
