/*
 * Shows a paged list of templates fetched from the server and opens TemplateListActivity for a
 * tapped template. A fetch starts at offset zero on onResume and on pull-down, and at the number
 * of items kept so far on pull-up. getServerData either replays a cached first page when offline
 * or posts a request whose reply is added to list. list, startIndex and isRequestData are shared
 * across these callbacks. The fetch paths end in changeData or onRefreshComplete, which releases
 * the refresh indicator.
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
import com.ixnerio.pojo.Template;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DownloadTemFragment extends BaseFragment {

    private TextView newaddress;
    private TotalTemplateAdapter totalTemplateAdapter;
    private PullToRefreshListView listlv;
    /**
     * True while the last page received was full, so another page may follow; pull-up only fetches
     * while it holds. Pull-down does not reset it, but a full first page sets it true again.
     */
    private boolean isRequestData = true;
    /**
     * Offset sent to the server: 0 for the first page, otherwise list.size() at the moment of the
     * pull-up.
     */
    private int startIndex = 0;
    /**
     * The same object is handed to the adapter in init, so in-place changes show after
     * notifyDataSetChanged; the offline path replaces it with a new list.
     */
    private List<Template> list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_total_template,null);
        init(mainView);
        bind();
        return mainView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, not just on first creation, starting again from the first
        // page.
        startIndex = 0;
        fillData();
    }
    private void init(View mainView) {
        listlv = (PullToRefreshListView)mainView.findViewById(R.id.listlv);

        totalTemplateAdapter = new TotalTemplateAdapter(getActivity(),list);
        // BOTH turns on both the pull-down refresh callback and the pull-up load-more callback set
        // in bind.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(totalTemplateAdapter);
        totalTemplateAdapter.setType(1);
    }
    private void fillData() {
        getServerData();
    }
    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TemplateListActivity.class);
                // Indexes list at position - 1, so list-view positions are taken to be one ahead
                // of list indexes. The cast below needs the host activity to be a
                // TemplateTypeActivity, or it throws ClassCastException.
                intent.putExtra("id", list.get(position - 1).getId());
                intent.putExtra("templateName", list.get(position - 1).getName());
                intent.putExtra("price", list.get(position - 1).getPrice());
                intent.putExtra("hasBuy",true);
                intent.putExtra("templatePrice",list.get(position - 1).getPrice());
                intent.putExtra("isMake", ((TemplateTypeActivity) getActivity()).isMake());
                startActivity(intent);
            }
        });
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarts from the first page; the success handler clears list only when
                // startIndex is 0.
                startIndex = 0;
                totalTemplateAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isRequestData){
                    // Each full page keeps one item fewer than the page size, because the last
                    // item is dropped. The offset is the number of items kept so far. With a page
                    // size of 10, the first page keeps items 0-8 and the next request starts at 9.
                    startIndex = list.size();
                    totalTemplateAdapter.notifyDataSetChanged();
                    listlv.setRefreshing(true);
                    getServerData();
                }else{
                    // No further page, so the fetch is skipped and the pull-up indicator is
                    // released after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listlv.onRefreshComplete();
                        }
                    },1000L);
                }
            }
        });
    }

    private void getServerData() {
        // Offline with a cached first page, a first load or refresh shows its list. This replaces
        // the list object, so changeData must pass it to the adapter.
        if(startIndex == 0&&!BaseNetworkUtils.isNetworkAvailable(getActivity())&&aCache.getAsString("templatefour")!=null){
            list = JSONObject.parseArray(JSONObject.parseObject(aCache.getAsString("templatefour")).getString("list"),Template.class);
            changeData();
        }else{
            RequestParams params = new RequestParams();
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            // loginuser must be set, since getId on a null user would throw before any request is
            // sent.
            params.put("userId", loginuser.getId());
            params.put("type", 1);
            ManGoHttpClient.post(Constants.ServerURL.paglist, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject result = JSONObject.parseObject(response.toString());
                    // Only successful first pages are cached, so the offline path replays the last
                    // successful first page received.
                    if (startIndex == 0 && result.getBoolean("success"))
                        aCache.put("templatefour",result.toString());
                    Log.i("json",response.toString());

                    if (!result.getBoolean("success")) {
                        // Server-reported failure: its info text is shown and list stays as it
                        // was.
                        Toast.makeText(getActivity(),result.getString("info"),Toast.LENGTH_SHORT).show();
                        listlv.onRefreshComplete();
                    } else{
                        List<Template> oLists = JSONObject.parseArray(result.getString("list"), Template.class);
                        // A first page replaces the contents and later pages append. An empty or
                        // missing page adds nothing and leaves isRequestData unchanged.
                        if(startIndex == 0)
                            list.clear();
                        if(oLists != null && oLists.size() != 0){
                            // A page shorter than COMMON_PAGESIZE is the last one, so it is kept
                            // whole and later pull-ups stop fetching. For example, 4 items with a
                            // size of 10 are all appended and isRequestData becomes false.
                            if(oLists.size() < Constants.COMMON_PAGESIZE){
                                list.addAll(oLists);
                                isRequestData = false;
                            }else{
                                // the last item only signals that a further page exists
                                oLists.remove(oLists.size() - 1);
                                list.addAll(oLists);
                                isRequestData = true;
                            }
                        }
                        changeData();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On either failure callback the list and the flags are left as they were;
                    // only a message is shown and the indicator is released.
                    mToast("获取失败，请重新尝试！");
                    listlv.onRefreshComplete();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    mToast("网络连接失败，请检查网络！");
                    listlv.onRefreshComplete();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });

        }



    }

    private void changeData() {
        // Sets the data again, not only notifying, because the offline path may have replaced list
        // with a new object.
        totalTemplateAdapter.setData(list);
        totalTemplateAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }
}
