/*
 * Shows the user's orders in a pull-to-refresh list, fetched page by page, and opens a detail
 * screen when an order is tapped. getServerData sends a request when the network is available or
 * nothing is cached yet. Otherwise it rebuilds the list from the response cached under
 * "orderInfoone". Paging advances startIndex by one less than the page size, because each full
 * page drops its last record. Every failure path steps startIndex back by the same amount. The
 * screen reloads from offset 0 in onCreate and again on every resume.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.adapter.MyOrderAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.OrderInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private TextView newaddress;
    private PullToRefreshListView listlv;
    private MyOrderAdapter myOrderAdapter;
    private ImageView iv_noorder;
    private TextView tv_noorder;

    /**
     * True while the last page was full. Pull-up requests nothing once a short or empty page has
     * cleared it.
     */
    private boolean isRequestData = true;
    /**
     * Offset sent to the server. Pull-up advances it, failures roll it back, and pull-down and
     * onResume reset it to 0.
     */
    public int startIndex = 0;

    /**
     * The offline branch may replace this with a new list. The adapter receives the current
     * instance through setData in changeData.
     */
    private List<OrderInfo> orderlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_my);
        initView();

        bind();

        getServerData();
    }


    private void initView() {


        iv_noorder = (ImageView) findViewById(R.id.order_iv_noorder);
        tv_noorder = (TextView) findViewById(R.id.myorder_tv_noorder);
        listlv = (PullToRefreshListView) findViewById(R.id.listlv);
        myOrderAdapter = new MyOrderAdapter(this, orderlist);
        // BOTH enables pull-down reload and pull-up paging.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(myOrderAdapter);
    }

    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailActivity.class);
                // The click position is reduced by one to index orderlist, so list rows count one
                // entry before the first order. The id, state and type of that order go to
                // MyOrderDetailActivity.
                intent.putExtra("id", orderlist.get(position - 1).getId());
                intent.putExtra("state", orderlist.get(position - 1).getState());
                intent.putExtra("types", orderlist.get(position - 1).getType());
                startActivity(intent);
            }
        });
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting to 0 makes the next successful response clear the list before adding
                // the page.
                startIndex = 0;
                myOrderAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // Advances by one less than the page size, because each full page keeps only
                    // pageSize - 1 records. With a page size of 10, the offsets run 0, 9, 18.
                    startIndex += Constants.COMMON_PAGESIZE - 1;
                    myOrderAdapter.notifyDataSetChanged();
                    listlv.setRefreshing(true);
                    getServerData();
                } else {
                    // No request is sent. The indicator started by the pull is closed after 1000
                    // ms.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so opening the screen sends two
        // requests. It reloads the list from the first page.
        startIndex = 0;
        getServerData();
    }

    public void getServerData() {
        // The cache is used only when the network is unavailable and a cached response exists.
        // With no network and no cache, a request is still attempted.
        if (BaseNetworkUtils.isNetworkAvailable(mActivty) || aCache.getAsString("orderInfoone") == null) {
            RequestParams params = new RequestParams();
            params.put("userId", loginuser.getId());
            params.put("startIndex", startIndex);
            params.put("type", 0);
            params.put("pageSize", Constants.COMMON_PAGESIZE);
            ManGoHttpClient.post(Constants.ServerURL.orderlist, params,
                    new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            JSONObject result = JSONObject.parseObject(response.toString());
                            // A successful response is cached whatever its page. Offline mode
                            // therefore shows only the most recent page.
                            if (!result.getBoolean("success")) {
                                Toast.makeText(MyOrderActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                                // Undoes the pull-up step so the next pull-up asks for the same
                                // offset again. For example, 9 goes back to 0. The guard keeps a
                                // reload at 0 from going negative.
                                if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
                                listlv.onRefreshComplete();
                            } else {
                                aCache.put("orderInfoone", result.toString());
                                List<OrderInfo> oLists = JSONObject.parseArray(result.getString("myOrderList"), OrderInfo.class);
                                // Clears only on a successful first-page response, so a failed
                                // reload keeps the old orders.
                                if (startIndex == 0) {
                                    orderlist.clear();
                                }
                                if (oLists != null && oLists.size() != 0) {
                                    // A page shorter than COMMON_PAGESIZE is the last one, and all
                                    // of it is kept. A full page drops its last record and leaves
                                    // paging on.
                                    if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                        orderlist.addAll(oLists);
                                        isRequestData = false;
                                    } else {
                                        oLists.remove(oLists.size() - 1);
                                        orderlist.addAll(oLists);
                                        isRequestData = true;
                                    }
                                } else {

                                    isRequestData = false;
                                }
                                // Empty-state visibility follows the whole accumulated list, not
                                // just the page just received.
                                if (orderlist.size() == 0) {
                                    iv_noorder.setVisibility(View.VISIBLE);
                                    tv_noorder.setVisibility(View.VISIBLE);
                                } else {
                                    iv_noorder.setVisibility(View.GONE);
                                    tv_noorder.setVisibility(View.GONE);

                                }
                                changeData();
                            }
                        }

                        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, java.lang.Throwable throwable) {
                            // Same rollback as on an unsuccessful response, so a failed pull-up
                            // can be retried at the same offset.
                            if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
                            listlv.onRefreshComplete();
                            mToast("获取失败，请重新尝试！");
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        ;

                        @Override
                        public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                            // Failure with a JSON body, or none, also rolls back the offset and
                            // shows a network-check message.
                            if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
                            listlv.onRefreshComplete();
                            mToast("网络连接失败，请检查网络！");
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }


                    });
        } else {
            // Offline path: the whole list is replaced by the orders in the cached response.
            // startIndex and isRequestData are left unchanged.
            orderlist = JSONObject.parseArray(JSONObject.parseObject(aCache.getAsString("orderInfoone")).getString("myOrderList"), OrderInfo.class);
            // Falls back to an empty list when the cached order list parses to null, so the size
            // check and the adapter always get a list.
            if (orderlist == null) {
                orderlist = new ArrayList<>();
            }

            if (orderlist.size() == 0) {
                iv_noorder.setVisibility(View.VISIBLE);
                tv_noorder.setVisibility(View.VISIBLE);
            } else {
                iv_noorder.setVisibility(View.GONE);
                tv_noorder.setVisibility(View.GONE);

            }
            changeData();
        }
    }

    private void changeData() {

        // Passes loginuser along with the orders to the adapter, then redraws and closes any
        // refresh indicator still showing.
        myOrderAdapter.setData(orderlist, loginuser);
        myOrderAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }
}
