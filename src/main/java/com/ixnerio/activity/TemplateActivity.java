/*
 * Shows a paged list of templates, lets the user pick pictures within a minimum and maximum count,
 * and passes the chosen ids on to the style chooser. getServerData fetches pages from the server,
 * or takes a cached first page when the network is down, and changeData hands templatelist to
 * TemplateAdapter. Tapping an item opens a preview screen, and onActivityResult merges its
 * returned check marks back into the list. The static picIdList and isMyNewsAdd outlive a single
 * instance. isMyNewsAdd decides whether loading happens in onCreate or onResume, and picIdList is
 * what the ready button counts and sends.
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
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.adapter.TemplateAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.pojo.Template;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * Description: 模板列表
 */
public class TemplateActivity extends BaseActivity {

    /**
     * Built in initView over templatelist; changeData hands it the current list again after every
     * load.
     */
    private TemplateAdapter mAdapter = null;
    private XListView mAdapterView = null;
    /**
     * Cleared once a page comes back empty or shorter than a full page; after that onLoadMore only
     * shows a notice instead of sending a request.
     */
    private boolean isRequestData = true;
    /**
     * Offset sent to the server; 0 means first page or refresh. It grows by COMMON_PAGESIZE - 1
     * per page and is moved back when a later page fails.
     */
    private int startIndex = 0;
    private int pageSize = Constants.COMMON_PAGESIZE;
    private List<Template> templatelist = new ArrayList<Template>();
    private Integer minPage = 0;//最小选择数量
    private Integer maxPage = 0;//最大选择数量
    private Integer productId;//商品ID
    private List<String> mDownloadUrls = null;
    private TextView ready;
    /**
     * Selected template ids as text, taken from TemplateAdapter in initView. Its size is checked
     * against minPage and maxPage and its contents are joined for the next screen; pull-to-refresh
     * and onDestroy empty it.
     */
    public static List<String> picIdList = new ArrayList<String>();
    /**
     * Static so another screen can set it before this one comes back. While it is true, loading
     * moves from onCreate to onResume and the first template of the loaded page is pre-selected.
     */
    public static boolean isMyNewsAdd = false;//判断模板是否添加成功
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the preview result is handled; the preview screen returns its possibly edited check
        // marks under the extra "data".
        switch (requestCode) {
            case ConstMessage.REQUEST_CODE_PREVIEW_PHOTO:

                // A cancelled preview leaves every check mark as it was.
                if (resultCode != RESULT_OK)
                    return;
                // The copy holds the same Template objects, so setChecked below changes the
                // entries of templatelist itself; the clear and addAll afterwards put the same
                // objects back in the same order.
                ArrayList<Template> templatePhotoListInfos = new ArrayList<Template>();
                templatePhotoListInfos.addAll(templatelist);
                List<PhotoPreviewInfo> mPhotoPreviewInfos = (List<PhotoPreviewInfo>) intent
                        .getExtras().get("data");
                for (PhotoPreviewInfo photoPreviewInfo : mPhotoPreviewInfos) {
                    for (Template templatePhotoInfo : templatePhotoListInfos) {
                        if (photoPreviewInfo != null && templatePhotoInfo != null) {
                            // A preview entry matches a template only when both the picture URL
                            // and the id agree. The id is compared as text because the preview
                            // stores it as a string, so two templates sharing one picture keep
                            // separate states.
                            if (templatePhotoInfo.getPic().equals(photoPreviewInfo.getUrl()) && photoPreviewInfo.getId().equals(""+templatePhotoInfo.getId())) {
                                if (photoPreviewInfo.isChecked()) {
                                    templatePhotoInfo.setChecked(true);
                                } else {
                                    templatePhotoInfo.setChecked(false);
                                }
                            }
                        }
                    }
                }
                templatelist.clear();
                templatelist.addAll(templatePhotoListInfos);
                changeData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_generate);
        initView();
        bindEven();
        // With the flag set, the first load is left to onResume, which runs right after onCreate,
        // so the list is fetched once rather than twice.
        if (!isMyNewsAdd) {
            getServerData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting on pause limits the onResume reload and pre-selection to the first return
        // after the flag was set.
        isMyNewsAdd = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isMyNewsAdd = false;
        picIdList.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isMyNewsAdd) {
            startIndex = 0;
            getServerData();
        }
    }

    private void initView() {
        mAdapterView = (XListView) findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setPullRefreshEnable(true);
        mAdapterView.setSelector(getResources().getDrawable(R.color.green));
        mAdapter = new TemplateAdapter(this, templatelist);
        mAdapterView.setAdapter(mAdapter);
        ready = (TextView) findViewById(R.id.ready);
        minPage = getIntent().getIntExtra("minPage", 0);
        maxPage = getIntent().getIntExtra("maxPage", 0);
        // The adapter receives the selection limits, with 0 for either one when the starting
        // intent omits it.
        mAdapter.setPage(minPage, maxPage);
        productId = getIntent().getIntExtra("productId", 0);
        picIdList = TemplateAdapter.getPicIdList();
    }

    private void bindEven() {
        ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounds are inclusive: with minPage 2 and maxPage 5, two to five selected ids
                // pass, while one or six shows a notice and keeps the user here.
                if (picIdList.size()<minPage) {
                    mToast("你最少要选"+minPage+"张");
                    return;
                }
                if (picIdList.size()>maxPage){
                    mToast("你最多只能选"+maxPage+"张");
                    return;
                }
                Intent intent = new Intent(TemplateActivity.this,StyleChooseActivity.class);
                intent.putExtra("productId",productId);
                // Ids are joined in list order, for example "12,15,31", and picnum carries their
                // count.
                String ids = StringUtils.join(picIdList, ",");
                intent.putExtra("ids",ids);
                intent.putExtra("picnum",picIdList.size());
                startActivity(intent);
            }
        });
        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                // The preview gets a snapshot of every loaded template with its id as text, its
                // URL and its check state, which onActivityResult later matches back by URL and
                // id.
                List<PhotoPreviewInfo> photoPreviewInfos = new ArrayList<PhotoPreviewInfo>();
                for (Template template : templatelist) {
                    PhotoPreviewInfo photoPreviewInfo = new PhotoPreviewInfo();
                    photoPreviewInfo.setId(""+template.getId());
                    photoPreviewInfo.setUrl(template.getPic());
                    photoPreviewInfo.setChecked(template.isChecked());
                    photoPreviewInfos.add(photoPreviewInfo);
                }
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PicPreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Serializable) photoPreviewInfos);
                bundle.putInt("position", position - 2);
                bundle.putInt("maxPage", maxPage);
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                // The request code routes the returned check marks to onActivityResult.
                startActivityForResult(intent, ConstMessage.REQUEST_CODE_PREVIEW_PHOTO);
            }
        });

        mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新
                startIndex = 0;
                // A refresh drops the current selection together with the paging offset, so ids
                // from the old list are not carried into the new one.
                picIdList.clear();
                getServerData();
                // The refresh header closes as soon as the request is sent, and the success notice
                // appears one second later whatever the request's outcome.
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
                    // Pages overlap because each full page has its last row removed on arrival, so
                    // the next offset starts at that row. With a page size of 10, offset 0 returns
                    // rows 0–9 and keeps 0–8, and the next request starts at 9.
                    startIndex += (Constants.COMMON_PAGESIZE - 1);
                    getServerData();
                } else {
                    // Posting defers the notice and the footer reset until the list view's current
                    // callback has returned.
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

    // 获取服务器数据
    private void getServerData() {
        // Offline with a cached first page, a first load or refresh replaces the list with the
        // cached one.
        if (startIndex == 0 && !BaseNetworkUtils.isNetworkAvailable(mActivty) && aCache.getAsString("templateone") != null) {
            // The cache holds the whole server response, so the rows are read from its "list"
            // field just as in a live response.
            JSONObject jsonObject = JSONObject
                    .parseObject(aCache.getAsString("templateone"));
            // This assigns a new list object rather than filling the old one, and isRequestData is
            // left as it was.
            templatelist = JSONObject.parseArray(jsonObject.getString("list"),
                    Template.class);
            changeData();
        } else {
            RequestParams params = new RequestParams();
            params.put("startIndex", startIndex);
            params.put("pageSize", pageSize);
            params.put("userId",loginuser.getId());
            ManGoHttpClient.post(Constants.ServerURL.templatelist, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            JSONObject result = JSONObject.parseObject(response
                                    .toString());
                            Log.i("json", response.toString());
                            if (result.getBoolean("success")) {
                                // Only a successful first page is cached, so the offline
                                // branch reads the latest successful first page.
                                if (startIndex == 0) aCache.put("templateone", result.toString());
                                List<Template> oLists = JSONObject
                                        .parseArray(result.getString("list"), Template.class);
                                // On a return with isMyNewsAdd set, the first template of the page
                                // is checked and its id added to the selection, so the newly added
                                // item starts out selected.
                                if (isMyNewsAdd && oLists != null && oLists.size() != 0) {
                                    oLists.get(0).setChecked(true);
                                    picIdList.add("" + oLists.get(0).getId());
                                }
                                // Only the first page replaces the list; later pages append to it.
                                if (startIndex == 0) {
                                    templatelist.clear();
                                }
                                // An empty or missing list ends paging. A short page is the last
                                // one and is kept whole. A full page means more may exist, so its
                                // last row is dropped and fetched again as the first row of the
                                // next page.
                                if (oLists == null || oLists.size() == 0) {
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
                                mAdapterView.stopLoadMore();
                                changeData();
                            } else {
                                Toast.makeText(TemplateActivity.this,
                                        result.getString("info"), Toast.LENGTH_SHORT)
                                        .show();
                                // The offset steps back so that the next load more asks for the
                                // same page again; on the first page it stays at 0.
                                if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                                mAdapterView.stopLoadMore();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            mToast("获取失败，请重新尝试！");
                            // Same rollback as for a rejected response, so a retry requests the
                            // failed page again.
                            if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                            mAdapterView.stopLoadMore();
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONObject errorResponse) {
                            mToast("网络连接失败，请检查网络！");
                            // Same rollback for a failure that carries a JSON error body.
                            if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                            mAdapterView.stopLoadMore();
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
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


}
