/*
 * Lists the current user's production history, fetched page by page from the server into a
 * pull-to-refresh list. Pulling down resets startIndex to 0 and reloads, which clears the list
 * when the response arrives. Pulling up asks for the next page only while isRequestData is true.
 * getServerData posts startIndex, pageSize, userId and token. Its handler either sends the user to
 * login on a rejected token, or appends the page to the shared list and hands that list to the
 * adapter through changeData, which also ends the refresh indicator.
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
import com.ixnerio.adapter.HistoryMakAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.Product;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryMakActivity extends BaseActivity {
    private TextView newaddress;
    private PullToRefreshListView listlv;
    private HistoryMakAdapter historyMakAdapter;
    private TextView tv_empty;
    private ImageView iv_empty;

    /**
     * Stays true while the last page came back full. It is cleared by a short or empty page, and
     * pull-up sends no request while it is false.
     */
    private boolean isRequestData = true;
    /**
     * Offset sent with each request. A value of 0 makes the success handler clear the list before
     * adding the page.
     */
    private int startIndex = 0;

    /**
     * The same list instance is given to the adapter in initView and again in changeData, so
     * appending to it here changes what the list view shows.
     */
    private List<Product> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_makhistory);

        initView();

        bind();

        fillData();
    }

    /**
     * Shows the empty-state text and image when the given list is null or has no elements, and
     * hides them otherwise.
     */
    private void setIsEmpty(List<Product> list) {

        if (list == null || list.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            iv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
            iv_empty.setVisibility(View.GONE);
        }
    }

    private void initView() {

        tv_empty = (TextView) findViewById(R.id.my_history_tv_empty);
        iv_empty = (ImageView) findViewById(R.id.my_history_iv_empty);
        listlv = (PullToRefreshListView) findViewById(R.id.listlv);
        historyMakAdapter = new HistoryMakAdapter(this, list);
        // BOTH turns on pull-down (reload) and pull-up (next page) on the same list.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(historyMakAdapter);
    }

    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting to 0 makes the next response replace the list instead of extending it.
                startIndex = 0;
                historyMakAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // Starts at the number of records shown, because the last record of each
                    // full page is dropped and fetched again as the first of the next page. With a
                    // page size of 10: request 0 returns 10 records, 9 are shown, and the next
                    // request starts at 9.
                    startIndex = list.size();
                    historyMakAdapter.notifyDataSetChanged();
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

    private void fillData() {

        getServerData();
    }

    /**
     * 获取我的制作历史
     */
    public void getServerData() {

        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        params.put("userId", loginuser.getId());
        params.put("token", loginuser.getToken());
        ManGoHttpClient.post(Constants.ServerURL.makedhistory, params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        JSONObject result = JSONObject.parseObject(response.toString());
                        // Only an explicit validate of false counts as a rejected token. That case
                        // opens LoginActivity with the user's phone number as an extra and stops
                        // the refresh indicator. A missing validate falls through to the success
                        // check.
                        if (result.getBoolean("validate") != null && !result.getBoolean("validate")) {//token失效
                            MyHistoryMakActivity.this.mToast(result.getString("info"));
                            Intent intent1 = new Intent(mActivty, LoginActivity.class);
                            intent1.putExtra("phone", loginuser.getPhone());
                            startActivity(intent1);
                            listlv.onRefreshComplete();
                        } else {
                            if (!result.getBoolean("success")) {
                                Toast.makeText(MyHistoryMakActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                                listlv.onRefreshComplete();
                            } else {
                                List<Product> oLists = JSONObject.parseArray(result.getString("list"), Product.class);
                                // Decides empty-state visibility from the page just received,
                                // before it is merged into the list.
                                setIsEmpty(oLists);
                                // The clear happens only after a successful response, so a failed
                                // reload leaves the old items on screen.
                                if (startIndex == 0) {
                                    list.clear();
                                }
                                if (oLists != null && oLists.size() != 0) {
                                    // A page shorter than COMMON_PAGESIZE is taken as the last
                                    // one. For example, with a page size of 10 and 7 records
                                    // returned, all 7 are added and pull-up stops requesting. A
                                    // full page drops its last record and keeps paging on.
                                    if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                        list.addAll(oLists);
                                        isRequestData = false;
                                    } else {
                                        oLists.remove(oLists.size() - 1);
                                        list.addAll(oLists);
                                        isRequestData = true;
                                    }
                                } else {
                                    // An empty first page shows no toast. An empty later page
                                    // tells the user there is no more data. Both cases stop
                                    // further pull-up requests.
                                    if (startIndex != 0) {
                                        Toast.makeText(MyHistoryMakActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                                    }
                                    isRequestData = false;
                                }
                                changeData();
                            }

                        }
                    }

                    // Failure with a text body. Only the indicator and a toast are handled.
                    // startIndex needs no rollback because pull-up recomputes it from list.size().
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, java.lang.Throwable throwable) {
                        listlv.onRefreshComplete();
                        Toast.makeText(MyHistoryMakActivity.this, "获取我的制作历史失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    ;

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
                        listlv.onRefreshComplete();
                        Toast.makeText(MyHistoryMakActivity.this, "获取我的制作历史失败，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }


                });
    }

    /**
     * Hands the accumulated list to the adapter, redraws it, and closes any refresh indicator
     * still showing.
     */
    private void changeData() {

        historyMakAdapter.setData(list);
        historyMakAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }
}
