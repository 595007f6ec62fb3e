/*
 * Shows a single, unpaged list of FindInfo entries and, when one is tapped, opens either an app
 * screen or a web page. onCreateView builds the view, wires the listeners and starts the first
 * fetch. getServerData then either replays the cached reply, when offline and a cache exists, or
 * posts a request whose success callback caches the reply and refills list. Both paths end in
 * changeData, which hands list to the adapter and releases the refresh indicator. Pull-down
 * fetches everything again, while pull-up only dismisses the indicator, because there is no
 * further page.
 */
package com.ixnerio.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.activity.BookOfFactsActivity;
import com.ixnerio.activity.EntityProductActivity;
import com.ixnerio.activity.TemplateTypeActivity;
import com.ixnerio.activity.ThemeManagerActivity;
import com.ixnerio.activity.WebActivity;
import com.ixnerio.adapter.FindAdapter;
import com.ixnerio.base.BaseFragment;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.FindInfo;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FindFragment extends BaseFragment {

    private View mainView;

    private FindAdapter findAdapter;
    private PullToRefreshListView listlv;
    private boolean isRequestData = true;
    private int startIndex = 0;

    /**
     * Shared with the adapter from initView. A network success refills it in place, while the
     * offline path replaces it with a new list.
     */
    private List<FindInfo> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_find,null);
        initView(mainView);
        bind();
        // Fetches only when the view is created, not on resume, so later updates need a pull-down.
        fillData();
        return mainView;
    }

    private void fillData() {
        getServerData();
    }

    private void initView(View mainView) {
        listlv = (PullToRefreshListView)mainView.findViewById(R.id.listlv);
        findAdapter = new FindAdapter(getActivity(),list);

        // BOTH is set even though there is no paging, so a pull-up shows an indicator that
        // onPullUpToRefresh then dismisses.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(findAdapter);

    }

    private void bind() {
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexes list at position - 1, so list-view positions are taken to be one ahead
                // of list indexes. Link 1 opens an in-app screen chosen by type 1 to 4, and any
                // other type does nothing. Any other link value opens the entry's url in
                // WebActivity.
                if(list.get(position - 1).getLink() == 1){
                    if(list.get(position - 1).getType() == 1){
                        Intent intent = new Intent(getActivity(), EntityProductActivity.class);
                        startActivity(intent);
                    }
                    if(list.get(position - 1).getType() == 2){
                        Intent intent = new Intent(getActivity(), TemplateTypeActivity.class);
                        startActivity(intent);
                    }
                    if(list.get(position - 1).getType() == 3){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ThemeManagerActivity.class);
                        // The bundle is empty, so ThemeManagerActivity gets no extras from here.
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    if(list.get(position - 1).getType() == 4){
                        startActivity(new Intent(getActivity(), BookOfFactsActivity.class));
                    }
                }else{
                    Intent intentWeb = new Intent(getActivity(), WebActivity.class);
                    intentWeb.putExtra("title", list.get(position - 1).getFindName());
                    // The scheme is prefixed here, so url is expected to come without one.
                    intentWeb.putExtra("url", "http://" + list.get(position - 1).getUrl());
                    startActivity(intentWeb);
                }
            }
        });

        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is no paging state to reset, so the whole list is fetched again.
                findAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // There is no next page, so pull-up only releases the indicator after half a
                // second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listlv.onRefreshComplete();
                    }
                },500L);
            }
        });
    }

    /**
     * Public, so callers outside the fragment may trigger a reload. listlv must already be set by
     * onCreateView, because every branch touches it.
     */
    public void getServerData() {
        // Offline with a cached reply, the cache is shown without a request. Offline with no
        // cache, the request is still attempted.
        if(!BaseNetworkUtils.isNetworkAvailable(getActivity())&&aCache.getAsString("find")!=null){
            list = JSONObject.parseArray(JSONObject.parseObject(aCache.getAsString("find")).getString("list"),FindInfo.class);
            changeData();
        }else{
            RequestParams params = new RequestParams();
            ManGoHttpClient.post(Constants.ServerURL.findlist, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject result = JSONObject.parseObject(response.toString());
                    // Cached only on success, so the offline path replays the last successful
                    // reply.
                    if (!result.getBoolean("success")) {
                        listlv.onRefreshComplete();
                        Toast.makeText(getActivity(),result.getString("info"),Toast.LENGTH_SHORT).show();
                    } else{
                        aCache.put("find",result.toString());
                        // Clears and refills in place, so the adapter keeps pointing at the same
                        // list object.
                        list.clear();
                        List<FindInfo> oLists = JSONObject.parseArray(result.getString("list"), FindInfo.class);
                        list.addAll(oLists);
                        changeData();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure leaves list unchanged; it only releases the indicator and shows a
                    // message.
                    listlv.onRefreshComplete();
                    mToast("获取失败，请重新尝试！");
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                    listlv.onRefreshComplete();
                    mToast("网络连接失败，请检查网络！");
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }


    }

    private void changeData() {
        // Sets the data again because the offline path may have replaced list with a new object.
        findAdapter.setData(list);
        findAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
