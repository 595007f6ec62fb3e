/*
 * Shows the user's themes in a pull-to-refresh list, one page at a time. Each request passes
 * startIndex and pageSize to mDataHepler.getMyThemeList with mHandler, and replies arrive as
 * GET_MY_THEME_LIST_MSG. The handler parses the "myList" array into mThemeInfos, which the adapter
 * reads directly, so a reply either replaces the list or appends to it, depending on whether
 * startIndex is 0. onResume reloads from the first page on every resume. Tapping an item opens
 * ThemeDetailsActivity for a result; a RESULT_CODE_REFRESH_DATA result removes that theme locally.
 * The right top-bar button toggles a popup menu with manage and create entries.
 */
package com.ixnerio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.adapter.ThemeLVAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.widget.MenuPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ThemeMyListActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
        PLA_AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private XListView mThemeLv = null;
    private RelativeLayout mLoadingView = null;
    /**
     * Shared with the adapter built over it, so changing this list and then notifying the adapter
     * updates the rows.
     */
    private List<ThemeInfo> mThemeInfos = new ArrayList<ThemeInfo>();
    private ThemeLVAdapter mThemeLVAdapter = null;
    private MenuPopupWindow menuPop = null;
    /**
     * Every list request is answered through this handler.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * True from a refresh request until any list reply arrives; while it is set, loadMore sends
     * nothing.
     */
    private boolean mRefreshPending = false;

    /**
     * Holds the activity weakly so queued replies do not keep a finished activity in memory; a
     * reply that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ThemeMyListActivity> activityWeakReference;

        public MyHandler(ThemeMyListActivity activity) {
            activityWeakReference = new WeakReference<ThemeMyListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ThemeMyListActivity mActivity = activityWeakReference.get();
            if (mActivity != null) {
                Bundle bundle = msg.getData();
                int statusCode = bundle.getInt("STATUS_CODE");
                switch (msg.what) {
                    case ConstMessage.GET_MY_THEME_LIST_MSG:
                        // Every list reply, whether from a refresh or a load-more, ends the
                        // refresh state and stops both list animations, even when the reply
                        // failed.
                        mActivity.mRefreshPending = false;
                        mActivity.mThemeLv.stopRefresh();
                        mActivity.mThemeLv.stopLoadMore();
                        // Status 0 carries the JSON under "result" and 10000 carries a message to
                        // show; any other code only stops the animations and hides the loading
                        // view.
                        if (statusCode == 0) {
                            String result = bundle.getString("result");
                            mActivity.updateData(result);
                        } else if (statusCode == 10000) {
                            String statusMsg = bundle.getString("STATUS_MSG");
                            CommonToast.showToast(mActivity, statusMsg);
                        }
                        // The loading view is hidden after the first reply, whatever its status.
                        if (mActivity.mLoadingView != null) {
                            mActivity.mLoadingView.setVisibility(View.GONE);
                        }
                        break;
                }

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_theme_list);
        super.initTopView();
        initView();
        // Runs after initView because it binds the adapter to mThemeLv, which initView looks up.
        initData();
        mThemeLv.setHeardViewVisiblity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every queued reply so none is handled after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        // Because it runs on every resume, including the first one after onCreate and the return
        // from another screen, the list is always reloaded from index 0.
        onRefresh();
        super.onResume();
    }

    private void initView() {
        mThemeLv = (XListView) findViewById(R.id.activity_my_theme_list_lv);
        mLoadingView = (RelativeLayout) findViewById(R.id.loading_view);

        mIbBack.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTvTitle.setText("我的主题");
        mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
        mThemeLv.setPullRefreshEnable(true);
        // Loading more stays off until a reply brings a full page; analysisThemeData turns it on
        // and off.
        mThemeLv.setPullLoadEnable(false);

        mIbBack.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mThemeLv.setOnItemClickListener(this);
        mThemeLv.setXListViewListener(this);
        mLoadingView.setOnClickListener(this);
    }

    private void initData() {
        mThemeLVAdapter = new ThemeLVAdapter(this, mThemeInfos);
        mThemeLv.setAdapter(mThemeLVAdapter);
    }

    @Override
    public void onRefresh() {
        pullRefresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void pullRefresh() {
        // A startIndex of 0 makes analysisThemeData replace the list instead of appending to it.
        startIndex = 0;
        mRefreshPending = true;
        Map<String, Object> paramRequest = new HashMap<String, Object>();
        paramRequest.put("startIndex", startIndex);
        paramRequest.put("pageSize", pageSize);
        mDataHepler.getMyThemeList(mHandler, paramRequest);
    }

    private void loadMore() {
        // The next page starts at the number of items already kept. After a full page only
        // pageSize - 1 items are kept, so the last item of that page is requested again as the
        // first item of the next one. While a refresh is pending, its reply reloads the list.
        if (mRefreshPending) {
            return;
        }
        startIndex = mThemeInfos.size();
        Map<String, Object> paramRequest = new HashMap<String, Object>();
        paramRequest.put("startIndex", startIndex);
        paramRequest.put("pageSize", pageSize);
        mDataHepler.getMyThemeList(mHandler, paramRequest);
    }

    private void updateData(String datas) {
        // The adapter is only notified when parsing reports a change; a null reply, a parse error
        // or an empty later page leaves the rows as they are.
        boolean ret = analysisThemeData(datas);
        if (ret) {
            // initData already set an adapter, so the notify branch is the usual path.
            if (mThemeLVAdapter == null) {
                mThemeLVAdapter = new ThemeLVAdapter(this, mThemeInfos);
                mThemeLv.setAdapter(mThemeLVAdapter);
            } else {
                mThemeLVAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * startIndex is a shared field and is read when the reply arrives, not when it was requested.
     * For example, with pageSize 10, a 10-item reply keeps items 0 to 8 and enables loading more,
     * while a 4-item reply keeps all 4 and disables it.
     */
    private boolean analysisThemeData(String datas) {
        boolean ret = false;
        try {
            if (datas != null) {
                // Items are first collected in this temporary vector, so a failure partway through
                // parsing leaves mThemeInfos untouched.
                Vector<ThemeInfo> themeInfos = new Vector<ThemeInfo>();
                JSONObject jsonOBJ = JSON.parseObject(datas);
                JSONArray jsonArray = jsonOBJ.getJSONArray("myList");
                if (jsonArray.size() < pageSize) {
                    mThemeLv.setPullLoadEnable(false);
                } else {
                    mThemeLv.setPullLoadEnable(true);
                }
                int lenth = 0;
                // A full page keeps one item fewer than it received; the next loadMore asks again
                // from mThemeInfos.size().
                if (jsonArray.size() >= pageSize) {
                    lenth = pageSize - 1;
                } else {
                    lenth = jsonArray.size();
                }
                if (lenth > 0) {
                    for (int i = 0; i < lenth; i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        ThemeInfo themeInfo = new ThemeInfo();
                        themeInfo.setExamplePic(CommonTools.getStringFromObj(data.get("pic")));
                        themeInfo.setId(CommonTools.getStringFromObj(data.get("id")));
                        themeInfo.setName(CommonTools.getStringFromObj(data.get("name")));
                        themeInfo.setPicSum(CommonTools.getlongFromObj(data.get("picSum")));
                        themeInfo.setType(CommonTools.getIntFromObj(data.get("type")));
                        themeInfo.setRemark(CommonTools.getStringFromObj(data.get("remark")));
                        themeInfo.setPicHeight(CommonTools.getIntFromObj(data.get("height")));
                        themeInfo.setPicWidth(CommonTools.getIntFromObj(data.get("width")));
                        themeInfos.add(themeInfo);
                    }
                    // On a refresh the old items are cleared only after the new page has parsed.
                    if (startIndex == 0) {
                        mThemeInfos.clear();
                    }
                    mThemeInfos.addAll(themeInfos);
                    ret = true;
                } else {
                    // An empty first page still returns true, so the adapter is notified and shows
                    // the now empty list; an empty later page returns false and changes nothing.
                    if (startIndex == 0) {
                        mThemeInfos.clear();
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a malformed reply, is printed and the method returns
            // false, leaving the list as it was.
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ib_back:
                // While the menu is open, back closes the menu first instead of finishing the
                // screen.
                if (menuPop != null && menuPop.isShowing()) {
                    menuPop.dismiss();
                } else {
                    this.finish();
                }
                break;

            case R.id.menu_theme_manager_lay:
                if (menuPop != null) {
                    menuPop.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(this, ThemeManagerActivity.class);

                Bundle bundle = new Bundle();
                // The manager screen receives a fixed string under "id", not the id of any listed
                // theme.
                bundle.putString("id", "照片id");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.menu_theme_new_built_lay:
                if (menuPop != null) {
                    menuPop.dismiss();
                }
                Intent intentBuild = new Intent();
                intentBuild.setClass(this, ThemeCreateActivity.class);
                startActivity(intentBuild);
                break;

            case R.id.id_tv_right_btn:
                showMenu(v, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Restores the icon that showMenu swapped in when it showed the menu, so the icon follows
        // the popup's state however it was closed.
        mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The row id is turned into an index into mThemeInfos; items whose type is -1 open
        // nothing.
        if (!(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getType() == -1)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ThemeDetailsActivity.class);
            Bundle bundle = new Bundle();
            // Starts from the newest stored group for this theme's id and type, or from an empty
            // group if none exists; type, id and name are then overwritten from the ThemeInfo
            // either way.
            UpPhotoGroupInfo upPhotoGroupInfo = UpPhotoUtil.getNewestUpPhotoGroupInfoByThemeId(mThemeInfos.get(Integer.parseInt(String.valueOf(id)))
                    .getId(), mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getType());
            if (upPhotoGroupInfo == null) {
                upPhotoGroupInfo = new UpPhotoGroupInfo();
            }
            upPhotoGroupInfo.setType(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getType());
            upPhotoGroupInfo.setId(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getId());
            upPhotoGroupInfo.setName(mThemeInfos.get(Integer.parseInt(String.valueOf(id))).getName());
            bundle.putSerializable("data", upPhotoGroupInfo);
            intent.putExtras(bundle);
            // The request code routes the result to the branch in onActivityResult that removes
            // deleted themes.
            this.startActivityForResult(intent, ConstMessage.REQUEST_CODE_THEME_DETAILS);
        }

    }

    private void showMenu(View v, Context context) {
        if (v != null && context != null) {
            View conentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_theme, null);
            LinearLayout managerBtn = (LinearLayout) conentView.findViewById(R.id.menu_theme_manager_lay);
            LinearLayout themeNewBuiltBtn = (LinearLayout) conentView.findViewById(R.id.menu_theme_new_built_lay);
            managerBtn.setOnClickListener(this);
            themeNewBuiltBtn.setOnClickListener(this);

            // The popup is created once and reused; later calls only toggle it.
            if (menuPop == null) {
                menuPop = new MenuPopupWindow(this, conentView, 90);
                menuPop.setOnDismissListener(this);
            }
            // Shows the popup below mRightBtn with the highlighted icon, or closes it if it is
            // already open, which in turn fires onDismiss.
            if (menuPop.isShowing()) {
                menuPop.dismiss();
            } else {
                mRightBtn.setImageResource(R.drawable.theme_cd_icon2_03);
                menuPop.showPopupWindow(mRightBtn, -6);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ConstMessage.REQUEST_CODE_THEME_DETAILS:
                if (resultCode == ConstMessage.RESULT_CODE_REFRESH_DATA) {
                    Bundle b = data.getExtras();
                    String id = b.getString("id");
                    if (StringUtils.isNotBlank(id)) {
                        ThemeInfo del = null;
                        // Only the first theme with a matching id is removed.
                        for (ThemeInfo ThemeInfo : mThemeInfos) {
                            if (ThemeInfo.getId().equals(id)) {
                                del = ThemeInfo;
                                break;
                            }
                        }
                        if (del != null) {
                            mThemeInfos.remove(del);
                            // Rebinding first to an empty adapter and then to a new adapter over
                            // mThemeInfos replaces the adapter field, so later updateData calls
                            // notify this new adapter. onResume follows this callback and reloads
                            // the list from index 0 anyway.
                            mThemeLVAdapter = new ThemeLVAdapter(this, new ArrayList<ThemeInfo>());
                            mThemeLv.setAdapter(mThemeLVAdapter);
                            mThemeLVAdapter = new ThemeLVAdapter(this, mThemeInfos);
                            mThemeLv.setAdapter(mThemeLVAdapter);
                        }

                    }
                }

                break;
            default:
                break;
        }
    }
}
