/*
 * Lists the user's studio entries in a pull-to-refresh list, paging through the studio-list
 * endpoint. Every resume and every pull-down reload from index 0 and replace the list on success.
 * A pull-up advances startIndex and appends the next page, but only while isRequestData is true.
 * Each request asks for COMMON_PAGESIZE items; when a full page arrives, the last item is dropped,
 * and its presence alone signals that more exist. Failures step startIndex back so the same page
 * is asked for again, and each successful result updates the empty-state views and the adapter.
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.adapter.MyPhotoAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.StudioInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyPhotoActivity extends BaseActivity
{
	/**
	 * Shared with the adapter. It is cleared when a page for index 0 arrives and appended to for
	 * later pages.
	 */
	private List<StudioInfo> list = new ArrayList<StudioInfo>();
	private MyPhotoAdapter myPhAdapter;
	private PullToRefreshListView listlv;
	/**
	 * True while the last full page suggests more data; false stops pull-up from sending requests.
	 */
	private boolean isRequestData = true;
	/**
	 * Offset sent to the server. It moves by COMMON_PAGESIZE - 1 per page, matching the number of
	 * items kept.
	 */
	private int startIndex = 0;

	private TextView tv_empty;
	private ImageView iv_empty;

	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_my);
		getScreenWidthandHeight();
		initView();
		bind();
	}
	
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * 获得屏幕的宽度和高度
	 */
	private void getScreenWidthandHeight()
	{
		// Screen size is read before the views are set up and kept in width and height for
		// getWidth and getHeight.
		DisplayMetrics metric = new DisplayMetrics();
       getWindowManager().getDefaultDisplay().getMetrics(metric);
       width = metric.widthPixels; // 屏幕宽度（像素）
       height = metric.heightPixels; // 屏幕高度（像素）
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, including the first one, starting from the first page.
		startIndex = 0;
		fillData();
	}

	private void initView()
	{
		tv_empty = (TextView) findViewById(R.id.my_photo_tv_empty);
		iv_empty = (ImageView) findViewById(R.id.my_photo_iv_empty);

		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		myPhAdapter = new MyPhotoAdapter(this, list);
		// BOTH enables pull-down to reload and pull-up to load more.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(myPhAdapter);
	}

	private void bind()
	{
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});

		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Resetting to 0 makes the success handler clear the list before adding.
				startIndex = 0;
				myPhAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (isRequestData)
				{
					// If COMMON_PAGESIZE is 10, the first request asks for 10 items from 0 and
					// keeps 9. The next page then starts at 9, right after the last item kept.
					startIndex = startIndex + (Constants.COMMON_PAGESIZE - 1);
					myPhAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
				} else
				{
					// With no more data, no request goes out, but the refresh indicator is still
					// closed after a one-second delay.
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							listlv.onRefreshComplete();
						}
					}, 1000);
				}

			}
		});
	}

	private void fillData()
	{

		getServerData();
	}

	private void setIsEmpty(List<StudioInfo> list)
	{
		if (list == null || list.size() == 0)
		{
			tv_empty.setVisibility(View.VISIBLE);
			iv_empty.setVisibility(View.VISIBLE);
		} else
		{
			tv_empty.setVisibility(View.GONE);
			iv_empty.setVisibility(View.GONE);
		}
	}

	// 请求服务器获取摄影棚列表

	public void getServerData()
	{

		RequestParams rp = new RequestParams();
		rp.put("startIndex", startIndex);
		rp.put("pageSize", Constants.COMMON_PAGESIZE);
		rp.put("userId", loginuser.getId());
		rp.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.studiolist, rp, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Boolean success = jo.getBoolean("success");
				if (!success)
				{
					Toast.makeText(MyPhotoActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
					listlv.onRefreshComplete();
					// Undoes the pull-up's advance so a retry asks for the same page; at 0 there
					// is nothing to undo.
					if (startIndex > 0)
					{
						startIndex = startIndex - (Constants.COMMON_PAGESIZE - 1);
					}
				} else
				{
					List<StudioInfo> oLists = com.alibaba.fastjson.JSONObject.parseArray(jo.getString("list"),
							StudioInfo.class);
					// Clearing only at index 0 lets later pages append while a reload replaces
					// everything.
					if (startIndex == 0)
					{
						list.clear();
					}
					if (oLists == null || oLists.size() == 0)
					{
						// The no-more-data toast appears only when paging, not on an empty first
						// load.
						if (startIndex != 0)
						{
							Toast.makeText(MyPhotoActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
						}
						isRequestData = false;
					} else
					{
						// A short page is the last one, so all of it is kept.
						if (oLists.size() < Constants.COMMON_PAGESIZE)
						{
							list.addAll(oLists);
							isRequestData = false;
						} else
						{
							// one extra item is requested to tell whether another page exists
							oLists.remove(oLists.size() - 1);
							list.addAll(oLists);
							isRequestData = true;
						}
					}
					// The empty-state views follow the accumulated list, not just this page.
					setIsEmpty(list);
					changeData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				listlv.onRefreshComplete();
				if (startIndex > 0)
				{
					startIndex = startIndex - (Constants.COMMON_PAGESIZE - 1);
				}
				mToast("获取失败，请重新尝试！");
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				listlv.onRefreshComplete();
				if (startIndex > 0)
				{
					startIndex = startIndex - (Constants.COMMON_PAGESIZE - 1);
				}
				mToast("网络连接失败，请检查网络！");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}

	private void changeData()
	{
		myPhAdapter.setData(list);
		myPhAdapter.notifyDataSetChanged();
		// The refresh indicator is closed only after the adapter has been given the new data.
		listlv.onRefreshComplete();
	}
}
