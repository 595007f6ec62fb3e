/*
 * Shows a pull-to-refresh list of templates that are fetched page by page from the server, and
 * opens TemplateListActivity when a row is tapped. onCreateView builds the list and its listeners.
 * Every onResume, pull-down or pull-up moves startIndex and calls getServerData, which posts the
 * request and merges the returned page into list. The fields startIndex, isRequestData and list
 * carry the paging state between these calls, and rollBackPage undoes the startIndex step when a
 * request fails. changeData hands the current list to the adapter again and ends the refresh
 * indicator.
 */
package com.ixnerio.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.activity.TemplateListActivity;
import com.ixnerio.activity.TemplateTypeActivity;
import com.ixnerio.adapter.TotalTemplateAdapter;
import com.ixnerio.base.BaseFragment;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.DownLoadPic;
import com.ixnerio.pojo.Template;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 模版界面
 */
public class TotalTemplateFragment extends BaseFragment {
    private PullToRefreshListView listlv;
    private TotalTemplateAdapter totalTemplateAdapter;
    /**
     * True while the last response was a full page, so pull-up may ask for more. A short or empty
     * page sets it to false, and only a later full page sets it back to true.
     */
    private boolean isRequestData = true;
    /**
     * Offset of the first item to request. It advances by COMMON_PAGESIZE - 1 per page because
     * consecutive pages overlap by one item.
     */
    private int startIndex = 0;
    /**
     * Backing data for the adapter and for row clicks. A cache load replaces it with a new object,
     * which is why changeData passes it to the adapter again.
     */
    private List<Template> list = new ArrayList<Template>();
    private List<DownLoadPic> downlist = new ArrayList<DownLoadPic>();
    private Integer downloadId = 0;
    private TextView newaddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_total_template, null);
        init(mainView);
        bind();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume.
        startIndex = 0;
        fillData();
    }

    private void init(View mainView) {
        listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
        totalTemplateAdapter = new TotalTemplateAdapter(getActivity(), list);
        // BOTH enables pull-down to reload the first page and pull-up to load the next page, as
        // handled in bind.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(totalTemplateAdapter);
        totalTemplateAdapter.setType(0);
    }

    private void fillData() {
        getServerData();
    }

    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host activity must be a TemplateTypeActivity, or this cast throws when a row
                // is tapped.
                TemplateTypeActivity ac = ((TemplateTypeActivity) getActivity());
                Intent intent = new Intent(getActivity(), TemplateListActivity.class);
                // Row positions are one ahead of list indexes, so tapping position 1 reads
                // list.get(0).
                intent.putExtra("id", list.get(position - 1).getId());
                intent.putExtra("hasBuy", list.get(position - 1).getHasBuy());
                intent.putExtra("templateName", list.get(position - 1).getName());
                intent.putExtra("price", list.get(position - 1).getPrice());
                // "price" and "templatePrice" carry the same value.
                intent.putExtra("templatePrice", list.get(position-1).getPrice());
                intent.putExtra("isMake", ac.isMake());
                startActivity(intent);
            }
        });
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes onSuccess clear list and re-cache the first page before
                // adding the new rows.
                startIndex = 0;
                totalTemplateAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the last page was short or empty there is nothing more to fetch. The
                // indicator is then dismissed after a one-second delay and no request is made.
                if (isRequestData) {
                    // The step is one less than the page size because a full page drops its last
                    // item. With a page size of 10, the request at 0 keeps items 0 to 8, and the
                    // next request at 9 starts with the dropped item 9.
                    startIndex = startIndex + (Constants.COMMON_PAGESIZE - 1);
                    totalTemplateAdapter.notifyDataSetChanged();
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
    }

    private void getServerData() {
        // The cache is used only for a first page when offline and a cached response exists.
        // Offline otherwise still tries the network and ends in onFailure.
        if (BaseNetworkUtils.isNetworkAvailable(getActivity()) || startIndex > 0 || aCache.getAsString("templatethree") == null) {
            RequestParams params = new RequestParams();
            params.put("startIndex", this.startIndex);
            params.put("pageSize", this.pageSize);
            params.put("userId", loginuser.getId());
            params.put("type", 0);
            ManGoHttpClient.post(Constants.ServerURL.paglist, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    Log.i("json", response.toString());
                    // A response with success false is handled like a failure: the page step is
                    // undone and the server's info text is shown.
                    if (!result.getBoolean("success")) {
                        rollBackPage();
                        listlv.onRefreshComplete();
                        Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        List<Template> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Template.class);
                        // Only a successful first-page response is cached.
                        if (startIndex == 0) {
                            aCache.put("templatethree", result.toString());
                            // Clearing only on the first page means a reload replaces the rows,
                            // while later pages append to them.
                            list.clear();
                        }
                        // An empty page adds nothing, apart from the clear above on a first page,
                        // and it stops further pull-up loads.
                        if(oLists == null || oLists.size() == 0){
                            isRequestData = false;
                        }else if (oLists.size() < Constants.COMMON_PAGESIZE) { // 当请求回来数据小于pagesize时，取消下拉事件,最后一次数据
                            list.addAll(oLists);
                            isRequestData = false; // 如果再次获取不到数据的情况下取消加载更多
                        }else{ // 加载多次的情况
                            oLists.remove(oLists.size()-1); // 移除最后一个重复数据
                            list.addAll(oLists);
                            isRequestData = true;
                        }
                        // Runs for every successful page, including an empty one, so the indicator
                        // is ended in each case.
                        changeData();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // JsonHttpResponseHandler calls this overload when the failed body is not a
                    // JSON object. Both failure overloads undo the page step and stop the
                    // indicator, and they differ only in the message shown.
                    rollBackPage();
                    listlv.onRefreshComplete();
                    mToast("获取失败，请重新尝试！");
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    rollBackPage();
                    listlv.onRefreshComplete();
                    mToast("网络连接失败，请检查网络！");
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } else {
            // Offline first-page path: rebuilds list from the first-page response that onSuccess
            // cached, leaving isRequestData as it was.
            JSONObject jobj = JSONObject.parseObject(aCache.getAsString("templatethree"));
            List<Template> cached = JSONObject.parseArray(jobj.getString("list"), Template.class);
            // A cache without a "list" array yields an empty list rather than null.
            list = cached != null ? cached : new ArrayList<Template>();
            changeData();
        }
    }

    /**
     * The list is passed again because the field may point to a new object after a cache load.
     * This also ends any refresh spinner started by a pull.
     */
    private void changeData() {
        totalTemplateAdapter.setData(list);
        totalTemplateAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }

    private void rollBackPage() {
        // The guard keeps the first page at 0. For example, with a page size of 10, a failed
        // request at 9 goes back to 0.
        if (startIndex > 0) {
            startIndex = startIndex - (Constants.COMMON_PAGESIZE - 1);
        }
    }


}
