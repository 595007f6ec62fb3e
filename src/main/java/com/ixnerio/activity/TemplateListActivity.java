/*
 * Shows the templates of one package in a paged list. A tapped template opens picture import, or,
 * when the package is neither bought nor free, a dialog offers to buy it. getServerData fetches
 * pages by offset for the package id and caches the first page per package for offline use, and
 * changeData pushes templatelist to TemplateListAdapter. Each request remembers its own offset,
 * which decides caching and, through restoreIndex, how a failed page rolls back. The list loads
 * once from onCreate and again from the first page on every later onResume.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.R;
import com.ixnerio.adapter.TemplateListAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pay.PayChooseActivity;
import com.ixnerio.pojo.Template;
import com.ixnerio.utils.ImageFetcher;
import com.ixnerio.views.MyAlertDialog;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Description:  模板列表
 */
public class TemplateListActivity extends BaseActivity {

    private TemplateListAdapter mAdapter = null;
    private XListView mAdapterView = null;
    /**
     * Cleared by a short or empty page; onLoadMore then only shows a notice.
     */
    private boolean isRequestData = true;
    /**
     * Offset for the next request. It moves in steps of COMMON_PAGESIZE - 1 because each full page
     * arrives with its last row dropped.
     */
    private int startIndex = 0;
    private int pageSize = Constants.COMMON_PAGESIZE;
    private List<Template> templatelist = new ArrayList<Template>();
    private ImageFetcher mImageFetcher;
    private View mInflate;
    private Integer productId;//商品ID
    private List<Integer> ids = new ArrayList<Integer>();
    /**
     * Package id from the intent, 0 when absent. It is sent as the request id, keys the offline
     * cache and goes to payment as templatePackageId.
     */
    private Integer id = 0;
    private String name = "";
    private boolean hasBuy;
    private boolean isMake;
    /**
     * Price as text; exactly "0" counts as free.
     */
    private String price = "0";
    private TextView titleTv;
    /**
     * Lets onResume skip the reload that would repeat the one fillData starts in onCreate.
     */
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        hasBuy = getIntent().getBooleanExtra("hasBuy", false);
        isMake = getIntent().getBooleanExtra("isMake", false);
        initView();
        bindEven();
        fillData();
    }

    private void initView() {
        mAdapterView = (XListView) findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setPullRefreshEnable(true);
        mAdapter = new TemplateListAdapter(this, templatelist);
        mAdapterView.setAdapter(mAdapter);
        mAdapterView.setSelector(getResources().getDrawable(R.color.green));
        titleTv = (TextView) findViewById(R.id.titleTv);
        productId = getIntent().getIntExtra("productId", 0);
        id = getIntent().getIntExtra("id", 0);
        price = getIntent().getStringExtra("price");
        name = getIntent().getStringExtra("templateName");
    }

    private void bindEven() {
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long l) {
                // A bought package or a price of exactly "0" opens the template; any other text,
                // such as "0.00", leads to the purchase dialog.
                if (hasBuy||price.equals("0")) {
                    Intent intent = new Intent(TemplateListActivity.this,
                            ImportPicFromPhoneActivity.class);
                    intent.putExtra("isTemplete", true);
                    intent.putExtra("isMake", isMake);
                    // The list view position is one ahead of the templatelist index, so each
                    // lookup subtracts one.
                    intent.putExtra("picNumber", templatelist.get(position - 1).getNumber());
                    intent.putExtra("picUrl", templatelist.get(position - 1).getPic());
                    intent.putExtra("templateId", templatelist.get(position - 1).getId());
                    startActivity(intent);
                } else {
                    MyAlertDialog vaDialog = new MyAlertDialog(mActivty).builder().setTitle("提示")
                            .setMsg("该模版您还未购买哦~快快去拥有它吧！");
                    // Declining needs no action, so this listener is empty.
                    vaDialog.setNegativeButton("算了", new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    });
                    vaDialog.setPositiveButton("购买", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The payment screen gets the package id, payment type 1 and the price
                            // text, and this list closes once it opens.
                            Intent intent = new Intent(mActivty, PayChooseActivity.class);
                            intent.putExtra("templatePackageId", id);
                            intent.putExtra("paymentType", 1);
                            intent.putExtra("money", price);
                            startActivity(intent);
                            finish();
                        }
                    });
                    vaDialog.show();
                }

            }
        });

        mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新
                startIndex = 0;
                getServerData();
                mAdapterView.stopRefresh();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mToast("刷新成功");
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                if (isRequestData) {
                    // With a page size of 10, offset 0 returns rows 0–9 and keeps 0–8, so the next
                    // request starts at 9, the row that was dropped.
                    startIndex += (Constants.COMMON_PAGESIZE - 1);
                    getServerData();
                } else {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mToast("没有更多数据了");
                            mAdapterView.stopLoadMore();
                        }
                    });
                }
            }
        });
    }

    private void fillData() {
        // The title comes from the templateName extra and is set again in onResume.
        titleTv.setText(name);
        getServerData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleTv.setText(name);
        // The list is reloaded from the first page every time the screen comes back.
        if (!isFirstResume) {
            startIndex = 0;
            getServerData();
        }
        isFirstResume = false;
    }

    // 获取服务器数据
    private void getServerData() {
        // Offline with a first page cached for this package, a first load or refresh takes that list
        // in place of the current one and no request is sent.
        if (startIndex == 0 && !BaseNetworkUtils.isNetworkAvailable(mActivty)&&aCache.getAsString("templatetwo" + id)!=null) {
            JSONObject jsonObject = JSONObject
                    .parseObject(aCache.getAsString("templatetwo" + id));
            templatelist = JSONObject.parseArray(jsonObject.getString("list"), Template.class);
            changeData();
        } else {
            RequestParams params = new RequestParams();
            // Captured per request because startIndex can change before the response arrives, for
            // example when a refresh resets it while a load more is pending.
            final int requestIndex = startIndex;
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            params.put("id", id);
            ManGoHttpClient.post(Constants.ServerURL.templatepiclist, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            JSONObject result = JSONObject.parseObject(response
                                    .toString());
                            Log.i("json", response.toString());
                            if (result.getBoolean("success")) {
                                // Only a response to a first-page request is cached. The key
                                // includes the package id, so packages do not overwrite each
                                // other's offline copy.
                                if (requestIndex == 0) aCache.put("templatetwo" + id, result.toString());
                                List<Template> oLists = JSONObject
                                        .parseArray(result.getString("list"), Template.class);
                                // Only the first page replaces the list; later pages append to it.
                                if (startIndex == 0) {
                                    templatelist.clear();
                                }
                                // An empty page ends paging with a notice. A short page is kept
                                // whole as the last one. A full page loses its last row, which the
                                // next offset requests again.
                                if (oLists == null || oLists.size() == 0) {
                                    Toast.makeText(TemplateListActivity.this,"木有数据了~",Toast.LENGTH_SHORT).show();
                                    isRequestData = false;
                                } else {
                                    if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                        templatelist.addAll(oLists);
                                        isRequestData = false;
                                    } else {
                                        oLists.remove(oLists.size() - 1);
                                        templatelist.addAll(oLists);
                                        isRequestData = true;
                                    }
                                }
                                changeData();
                            } else {
                                Toast.makeText(TemplateListActivity.this,
                                        result.getString("info"), Toast.LENGTH_SHORT)
                                        .show();
                                restoreIndex(requestIndex);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            Toast.makeText(TemplateListActivity.this, "获取模板列表失败", Toast.LENGTH_SHORT).show();
                            restoreIndex(requestIndex);
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONObject errorResponse) {
                            Toast.makeText(TemplateListActivity.this, "获取模板列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                            restoreIndex(requestIndex);
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // onFinish runs after success and after both failure paths, so the
                            // load-more footer is reset here for every outcome instead of in each
                            // branch.
                            mAdapterView.stopLoadMore();
                        }
                    });
        }
    }

    /**
     * Passes the current list object, which the offline branch may have replaced, and then
     * redraws.
     */
    private void changeData() {
        mAdapter.setData(templatelist);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the offset back one step only for a later page whose offset is still current. A failed
     * load more at 9 returns it to 0. If a refresh already set startIndex to 0, or another load
     * more moved it to 18, it is left alone.
     */
    private void restoreIndex(int requestIndex) {
        if (requestIndex > 0 && startIndex == requestIndex) {
            startIndex -= (Constants.COMMON_PAGESIZE - 1);
        }
    }

}
