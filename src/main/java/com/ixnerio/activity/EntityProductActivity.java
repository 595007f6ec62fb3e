/*
 * Shows the product list with pull-down refresh and pull-up paging, and opens the matching making
 * screen for a tapped product. startIndex, isRequestData and list are shared between the refresh
 * listeners and the response handler. Pulls move startIndex, and getServerData posts it with the
 * page size. The handler then replaces or appends rows, records whether more pages exist and hands
 * the list to the adapter through changeData, while failed requests step startIndex back. A tip
 * banner shows on the first three visits and is hidden for good after that, or on a long press.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.EntityProAdapter;
import com.ixnerio.adapter.TemplateAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.Product;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Paged product list. Each full page is fetched with one item of overlap, and the latest successful
 * response is cached under "entityone" for offline use.
 */
public class EntityProductActivity extends BaseActivity {
	private ImageView addPic;
	private EntityProAdapter entityProAdapter;
	private PullToRefreshListView listlv;
	/** 是否开始请求数据 */
	private boolean isRequestData = true;
	/**
	 * Offset sent to the server; each pull-up advances it by one less than the page size. If the
	 * page size were 10, offsets would run 0, 9, 18, so item 9 is fetched twice but kept once.
	 */
	private int startIndex = 0;
	private TextView myProTv,newaddress;
	/**
	 * Rows shown by the adapter; cleared when a first page arrives and appended to for later
	 * pages.
	 */
	private List<Product> list = new ArrayList<Product>();
	private RelativeLayout rl_notify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entity_product);
		initView();
		bind();
		fillData();
	}

	private void initView() {
		rl_notify = (RelativeLayout) findViewById(R.id.emtity_product_rl_notify);
		listlv = (PullToRefreshListView) this.findViewById(R.id.listlv);
		this.addPic = (ImageView) this.findViewById(R.id.addPic);
		entityProAdapter = new EntityProAdapter(this, list);
		// 设置上拉下拉都可用
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(entityProAdapter);
		// The banner stays visible until the app marks the tip count as full.
		if (MyApplication.getInstance().isFullNotifyNum()) {
			rl_notify.setVisibility(View.GONE);
		}else{
			rl_notify.setVisibility(View.VISIBLE);			
		}
	}

	private void bind() {
		this.addPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EntityProductActivity.this,
						MyHistoryMakActivity.class);
				startActivity(intent);
			}
		});

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The data index is position - 1, one behind the list row position. makeType 0
				// opens TemplateActivity; any other value opens ImportPicFromPhoneActivity with
				// maxPage passed as picNumber.
				if (list.get(position - 1).getMakeType() == 0) {
					Intent intent = new Intent(EntityProductActivity.this,
							TemplateActivity.class);
					intent.putExtra("productId", list.get(position - 1).getId());
					intent.putExtra("minPage", list.get(position - 1).getMinPage());
					intent.putExtra("maxPage", list.get(position - 1).getMaxPage());
					startActivity(intent);

				} else {
					Intent intent = new Intent(mActivty,
							ImportPicFromPhoneActivity.class);
					intent.putExtra("picNumber", list.get(position - 1)
							.getMaxPage());
					intent.putExtra("minPage", list.get(position - 1)
							.getMinPage());
					intent.putExtra("productId", list.get(position - 1).getId());
					intent.putExtra("isPicBook", true);
					startActivity(intent);
				}

			}
		});

		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the success handler clear the list before adding the new
				// first page.
				startIndex = 0;
				entityProAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pages are requested only while the last reply signalled more data; otherwise the
				// spinner is stopped after one second without a request.
				if (isRequestData) {
					startIndex += Constants.COMMON_PAGESIZE - 1;
					entityProAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							listlv.onRefreshComplete();
						}
					}, 1000);

				}
			}
		});
		
		rl_notify.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// 长按隐藏提示界面
				rl_notify.setVisibility(View.GONE);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Empties TemplateAdapter's picture id list each time this screen returns to the
		// foreground.
		TemplateAdapter.getPicIdList().clear();
	}

	private void fillData(){
		// Counts visits while the tip is not full. Visits 1 to 3 keep the banner; the fourth
		// raises the count to 4, hides the banner, marks it full and resets the count to 0.
		if (!MyApplication.getInstance().isFullNotifyNum()) {
			// 初始化时没显示满三次才递增
			MyApplication.getInstance().setNotifyNum(
					MyApplication.getInstance().getNotifyNum() + 1);
			if (MyApplication.getInstance().getNotifyNum() > 3) {// 超过三次之后
				rl_notify.setVisibility(View.GONE);
				MyApplication.getInstance().updateIsFull(true);
				MyApplication.getInstance().setNotifyNum(0);
			}
		}
		getServerData();
	}

	public void getServerData() {
		// With no network, the cached response is shown. Every successful reply overwrites the cache, so it
		// holds the most recent page received, which may not be the first.
		if (!BaseNetworkUtils.isNetworkAvailable(mActivty)
				&& aCache.getAsString("entityone") != null) {
			// The offline branch needs both no network and a cached reply; list is replaced by the
			// cached page rather than appended to, and startIndex is left as it was.
			list = JSONObject.parseArray(
					JSONObject.parseObject(aCache.getAsString("entityone")).getString("list"),
					Product.class);
			changeData();
		} else {
			RequestParams params = new RequestParams();
			// 起始位置
			params.put("startIndex", this.startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			ManGoHttpClient.post(Constants.ServerURL.entitylist, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							JSONObject resultsObj = JSONObject.parseObject(response
									.toString());
							// The reply is cached only after "success" is checked, so unsuccessful
							// replies are not cached.
							if (!resultsObj.getBoolean("success")) {
								// Steps startIndex back so the next pull-up retries the same
								// offset; the > 0 guard keeps a failed first page at 0.
								if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
								listlv.onRefreshComplete();
								Toast.makeText(EntityProductActivity.this,
										resultsObj.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								aCache.put("entityone", resultsObj.toString());
								List<Product> oLists = JSONObject.parseArray(
										resultsObj.getString("list"),
										Product.class);
								// 如果是第一页就要把集合清空
								if (startIndex == 0) {
									list.clear();
								}
								// 如果为空或者条数为0就是没有数据了
								if (oLists == null || oLists.size() == 0) {
									// 只在非第一页时提示没有更多数据
									if (startIndex != 0) {
										Toast.makeText(
												EntityProductActivity.this,
												"木有数据了~", Toast.LENGTH_SHORT)
												.show();
									}
									// 设置请求数据为false
									isRequestData = false;
								} else {
									// 这里包含返回条数等于或者大于1得情况
									if (oLists.size() < Constants.COMMON_PAGESIZE) {
										// A short page is the last one, so paging stops.
										list.addAll(oLists);
										isRequestData = false;
									} else {
										// 去掉最后一条，它会作为下一页的第一条再次返回
										oLists.remove(oLists.size() - 1);
										// Example with a page size of 10: ten items arrive, nine
										// are kept, and the next offset starts at the dropped one.
										list.addAll(oLists);
										// 设置请求数据为true
										isRequestData = true;
									}
								}
								changeData();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Both failure overloads roll back startIndex in the same way as the
							// unsuccessful reply above.
							if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
							listlv.onRefreshComplete();
							mToast("获取失败，请重新尝试！");
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, org.json.JSONObject errorResponse) {
							if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
							listlv.onRefreshComplete();
							mToast("网络连接失败，请检查网络！");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}
	private void changeData() {
		// setData receives the current list object, which the offline branch may have replaced.
		entityProAdapter.setData(list);
		entityProAdapter.notifyDataSetChanged();
		// 完成刷新功能
		listlv.onRefreshComplete();
	}
}
