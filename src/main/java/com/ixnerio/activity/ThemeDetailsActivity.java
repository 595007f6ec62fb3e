/*
 * Shows one theme: a header with the theme's description and first photo, a paged photo list, and
 * a second grid mode where photos are checked for deletion, download or preview. Requests go out
 * through mDataHepler with mHandler, and MyHandler dispatches each reply by msg.what on the main
 * thread. A successful theme-details reply chains into pullRefresh, which reloads the photos from
 * index 0. Both adapters are built on the same mThemePhotoInfos list, so each change to it is
 * followed by notifyAdapter. Two receivers feed upload progress and download completion back into
 * the progress bar and the download dialog.
 */
package com.ixnerio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.ThemeDetailPhotoLvAdapter;
import com.ixnerio.adapter.ThemePhotoManagerGridAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.pojo.ActivityToPicDetailData;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.KnowledgeInfo;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.pojo.ShareData;
import com.ixnerio.pojo.ThemeDetailsInfo;
import com.ixnerio.pojo.ThemeInfo;
import com.ixnerio.pojo.ThemePhotoInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.UmengShare;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.flowview.PLA_AdapterView;
import com.ixnerio.views.flowview.XListView;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshGridView;
import com.ixnerio.views.widget.DialogEnsureAndCancel;
import com.ixnerio.views.widget.MenuPopupWindow;
import com.ixnerio.views.widget.ProgressBarPercent;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 主题详情界面
 */
public class ThemeDetailsActivity extends BaseActivity implements View.OnClickListener,
                                                                  PopupWindow.OnDismissListener,
                                                                  PLA_AdapterView.OnItemClickListener, XListView.IXListViewListener,
                                                                  PullToRefreshBase.OnRefreshListener2, ThemePhotoManagerGridAdapter.OnImgClickListener {


    /**
     * Loading overlay, shown before the photo-delete, share and theme-delete requests and hidden
     * again in their replies. Its id is not handled in onClick, so taps on it fall into the
     * default case and do nothing.
     */
    private RelativeLayout mLoadingView = null;
    private RelativeLayout mUpPhotoProgressBarLay = null;//上传进度条
    private ProgressBarPercent mUpPhotoProgressBar = null;//上传进度条
    private TextView mUpPhotoFailToast = null;//上传失败，无可上传数据提醒
    private ImageView mDescribeImg = null;//描述图片
    private TextView mDescribeContentTv = null;//描述内容布局
    private XListView mThemeDetailPhotoLv = null;//照片列表
    private ImageView mAddBtn = null;//添加照片按钮
    private RelativeLayout mThemeDetailLvLay = null;//主题详情布局(界面1)
    private RelativeLayout mPullToRefreshGridViewLay = null;//照片管理布局(界面2)
    private PullToRefreshGridView mPhotoManagerGridview = null;//照片列表（界面2）
    private Button mDeletePhotoBtn = null;//删除底部按钮 （界面2）
    private Button mDownloadBtn = null;//下载底部按钮（界面2）

    /**
     * Replaced as a whole by analysisThemeDetailsInfo on each successful parse. Any adapter
     * holding its knowledgeList must be given the new list through setKnowledgeList, which
     * notifyAdapter does.
     */
    private ThemeDetailsInfo mThemeDetailsInfo = null;//主题详情布局数据模板
    /**
     * The one photo list handed to both the details list adapter and the manage grid adapter. Each
     * item's isChecked flag is what the delete, download and preview paths read.
     */
    private ArrayList<ThemePhotoInfo> mThemePhotoInfos = new ArrayList<ThemePhotoInfo>();//主题详情　照片数据模板

    private ThemeDetailPhotoLvAdapter mThemeLVAdapter = null;//列表适配器（Listview)
    private ThemePhotoManagerGridAdapter mPhotoManagerGridAdapter = null;//照片管理界面适配器（gridview)
    private UpPhotoGroupInfo mUpPhotoGroupInfo = null;//照片组数据类

    private String mThemeId = null;//主题ID
    private int mThemeType = -1;//主题类型
    private String mThemeName = "";//主题名称

    private MenuPopupWindow menuPop = null;//主页菜单栏
    /**
     * Rebuilt for each download and each reload. Its size is the total shown as "/N张" and the
     * target that DownloadCompleteReceiver compares against.
     */
    private List<String> mDownloadUrls = null;//批量下载列表
    private AlertDialog mMenuDialog = null;//主页菜单栏
    private AlertDialog mDownloadNumDialog = null;//下载进度
    private TextView mDownloadNumTv = null;//下载成功数量
    private LinearLayout mDownloadContentLayParent = null;//下载进度布局(父布局)
    private LinearLayout mDownloadContentLay = null;//下载进度布局
    private ImageView mDownloadIco = null;//下载ico
    private TextView mDownloadSumTv = null;//下载成功总数量
    private TextView mDownloadFailContentTv = null;//下载失败提示
    private ImageView mDownloadBtnMargin = null;//下载失败提示边线
    private Button mDownloadReloadBtn = null;//重新下载按钮
    //--------------自定义弹出框-------------
    private Button mCancelBtn = null;//取消下载按钮
    private DialogEnsureAndCancel mDialogEnsureAndCancel = null;//删除主题询问弹出框

    private DownloadCompleteReceiver mDownloadCompleteReceiver = null;
    /**
     * Failed downloads in the current batch. switchDownloadProgressDialogMode(0) and
     * dismissDownloadProgressDialog reset it to 0.
     */
    private int downloadFail = 0;
    private UpPhotoGroupBroadcastReceiver mUpPhotoGroupBroadcastReceiver = null;

    //知识列表Url
    private String mKnowledgeListUrl = "";

    //知识详情Url
    private String mKnowledgeDetailsUrl = "";

    /**
     * Weak-reference handler. Every mDataHepler reply and every forwarded upload broadcast reaches
     * the activity through it, and onDestroy clears its queue.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * True from the moment pullRefresh sends a first-page request until the photo-list reply
     * arrives, whatever that reply's status. loadMore does nothing while it is set.
     */
    private boolean mRefreshPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_theme_details);
        //初始化公共顶栏
        super.initTopView();
        // The two URL requests go out before the views exist. Their replies may come before or
        // after the theme details, so knowledge URLs are filled both in the parser and in the
        // handler.
        getKnlowledgeUrl();
        // initView must run first because initData sets adapters and text on the views it finds.
        initView();
        initData();
        mThemeDetailPhotoLv.setHeardViewVisiblity();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on resume in details mode, including returns from the import, picture-detail and
        // edit screens. The 304 reply then chains into pullRefresh, so the photo list restarts
        // from the first page. In manage mode the checked photos are kept until switchActiviyMode(0).
        if (mThemeDetailLvLay.getVisibility() == View.VISIBLE) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //当Activity已经被finish()了，移除未处理的消息
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed here so the download dialog's window is not left attached to a finished
        // activity.
        if(mDownloadNumDialog != null){
            mDownloadNumDialog.dismiss();
        }
        // Both receivers are created in initData. The null checks cover a destroy that happens
        // before they were registered.
        if (null != mDownloadCompleteReceiver) {
            unregisterReceiver(mDownloadCompleteReceiver);
        }
        if (mUpPhotoGroupBroadcastReceiver != null) {
            unregisterReceiver(mUpPhotoGroupBroadcastReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化主界面控件
     */
    private void initView() {
        //上传进度条
        mUpPhotoProgressBarLay = (RelativeLayout)findViewById(R.id.activity_recommend_theme_details_up_photo_progress_bar_lay);
        //上传进度条
        mUpPhotoProgressBar = (ProgressBarPercent)findViewById(R.id.activity_recommend_theme_details_up_photo_progress_bar);
        //上传失败，无可上传数据提醒
        mUpPhotoFailToast = (TextView) findViewById(R.id.activity_recommend_theme_details_up_photo_fail_toast);
        //Loading界面
        mLoadingView = (RelativeLayout)findViewById(R.id.loading_view);
        //主题描述布局
        View mTypeLVHead = LayoutInflater.from(this).inflate(R.layout.activity_recommend_theme_details_head, null);
        //描述图片
        mDescribeImg = (ImageView)mTypeLVHead.findViewById(R.id.activity_recommend_theme_details_describe_img);
        //描述内容
        mDescribeContentTv = (TextView)mTypeLVHead.findViewById(R.id.activity_recommend_theme_details_describe_content);
        //主题详情布局(界面1)
        mThemeDetailLvLay = (RelativeLayout)findViewById(R.id.activity_recommend_theme_details_lv_lay);
        //照片列表
        mThemeDetailPhotoLv = (XListView)findViewById(R.id.activity_recommend_theme_details_lv);
        //照片管理布局
        mPullToRefreshGridViewLay = (RelativeLayout)findViewById(R.id.activity_recommend_theme_details_PullToRefreshView_lay);
        //照片列表
        mPhotoManagerGridview = (PullToRefreshGridView)findViewById(R.id.activity_recommend_theme_details_photo_manager_gridview);
        //删除底部按钮 （界面2）
        mDeletePhotoBtn = (Button)findViewById(R.id.activity_recommend_theme_details_delete);
        //下载底部按钮（界面2）
        mDownloadBtn = (Button)findViewById(R.id.activity_recommend_theme_details_download);
        // The header holds the description image and text. It occupies a row ahead of the photos,
        // which is why onItemClick adjusts the id it receives.
        mThemeDetailPhotoLv.addHeaderView(mTypeLVHead);
        //添加照片按钮
        mAddBtn = (ImageView)findViewById(R.id.activity_recommend_theme_details_add_btn);
        mIbBack.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTvTitle.setText("主题详情");
        mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
        mIbBack.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        //打开下拉刷新功能
        mThemeDetailPhotoLv.setPullRefreshEnable(true);
        //关闭上拉加载功能
        mThemeDetailPhotoLv.setPullLoadEnable(false);
        mThemeDetailPhotoLv.setOnItemClickListener(this);//监听选中ITEM
        mThemeDetailPhotoLv.setXListViewListener(this);//主题详情刷新监听
        // Pull both ways at first. analysisPhotoInfo narrows this to PULL_FROM_START once a short
        // page shows there is nothing more to load.
        mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.BOTH);
        mPhotoManagerGridview.setOnRefreshListener(this);//照片管理刷新监听
        mDeletePhotoBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        // Listening on the overlay makes it take taps that would otherwise reach the list beneath
        // it.
        mLoadingView.setOnClickListener(this);
        mDescribeImg.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //注册照片上传接收器
        registReceiver();
        Bundle mDataBundle = getIntent().getExtras();
        // The launching intent must carry an UpPhotoGroupInfo under "data". The id, type and name
        // read from it drive every request below.
        mUpPhotoGroupInfo = (UpPhotoGroupInfo)mDataBundle.getSerializable("data");
        mThemeId = mUpPhotoGroupInfo.getId();//主题ID
        mThemeType = mUpPhotoGroupInfo.getType();//主题类型
        mThemeName = mUpPhotoGroupInfo.getName();//主题名称
        mTvTitle.setText(mThemeName);
        // Passing false only sets the bar's visibility and progress for an upload already running.
        // No refresh or "上传成功" toast happens on this first call.
        upDateUpPhotoProgressBar(false);//更新进度条

        // An empty placeholder, so knowledgeList and getExamplePic can be read before the first
        // details reply arrives.
        mThemeDetailsInfo = new ThemeDetailsInfo();
        mThemeLVAdapter = new ThemeDetailPhotoLvAdapter(this, mThemePhotoInfos);
        mThemeLVAdapter.setKnowledgeList(mThemeDetailsInfo.knowledgeList);
        mThemeDetailPhotoLv.setAdapter(mThemeLVAdapter);
        mPhotoManagerGridAdapter = new ThemePhotoManagerGridAdapter(getApplicationContext(), mThemePhotoInfos);
        mPhotoManagerGridview.setAdapter(mPhotoManagerGridAdapter);
        mPhotoManagerGridAdapter.setOnImgClickListener(this);//图片点击监听
        //注册下载成功广播
        mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        // DownloadManager broadcasts every completed download. The receiver keeps only ids found
        // in the app-wide mDownloadImgInfos list.
        registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Without a theme id no request is sent. The list and grid indicators are stopped so a
        // pull gesture does not spin forever.
        if (mThemeId == null || mThemeId.length() == 0) {
            if (null != mThemeDetailPhotoLv) {
                mThemeDetailPhotoLv.stopRefresh();
                mThemeDetailPhotoLv.stopLoadMore();
            }
            if (null != mPhotoManagerGridview) {
                mPhotoManagerGridview.onRefreshComplete();
            }
            return;
        }

        Map<String, Object> paramRequest = new HashMap<String, Object>();
        paramRequest.put("id", mThemeId);
        paramRequest.put("type", mThemeType);
        // Only the theme's own fields are fetched here. A status-0 reply calls pullRefresh for the
        // photos; a 10000 reply only shows its message.
        mDataHepler.getThemeDetailsInfo(mHandler, paramRequest);
    }

    /**
     * 下拉刷新
     */
    private void pullRefresh() {
        if (mThemeId == null || mThemeId.length() == 0) {
            if (null != mThemeDetailPhotoLv) {
                mThemeDetailPhotoLv.stopRefresh();
                mThemeDetailPhotoLv.stopLoadMore();
            }
            if (null != mPhotoManagerGridview) {
                mPhotoManagerGridview.onRefreshComplete();
            }
            return;
        }
        // startIndex 0 tells analysisPhotoInfo to clear the list before adding the new page.
        startIndex = 0;
        mRefreshPending = true;
        //初始化主题内容详情
        Map<String, Object> paramRequest = new HashMap<String, Object>();
        paramRequest.put("id", mThemeId);
        paramRequest.put("type", mThemeType);
        paramRequest.put("startIndex", startIndex);
        paramRequest.put("pageSize", pageSize);
        mDataHepler.getThemeDetailsPicList(mHandler, paramRequest);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        if (mThemeId == null || mThemeId.length() == 0) {
            if (null != mThemeDetailPhotoLv) {
                mThemeDetailPhotoLv.stopRefresh();
                mThemeDetailPhotoLv.stopLoadMore();
            }
            if (null != mPhotoManagerGridview) {
                mPhotoManagerGridview.onRefreshComplete();
            }
            return;
        }
        // While a refresh is pending, its reply reloads the list.
        if (mRefreshPending) {
            return;
        }
        // The next page starts at the number of photos already held. Example: nine photos loaded
        // gives startIndex 9.
        startIndex = mThemePhotoInfos.size();
        //初始化主题照片列表
        Map<String, Object> paramRequest = new HashMap<String, Object>();
        paramRequest.put("id", mThemeId);
        paramRequest.put("type", mThemeType);
        paramRequest.put("startIndex", startIndex);
        paramRequest.put("pageSize", pageSize);
        mDataHepler.getThemeDetailsPicList(mHandler, paramRequest);
    }

    /**
     * 获取知识详情URL
     */
    public void getKnlowledgeUrl() {
        // The two replies arrive as GET_KNOWLEDGE_LIST_ADDRESS_MSG and
        // GET_KNOWLEDGE_DETAILS_ADDRESS_MSG and only store the URL and back-fill existing
        // knowledge items.
        mDataHepler.getKnowledgeListUrl(mHandler);//知识列表Url
        mDataHepler.getKnowledgeDetailsUrl(mHandler);//知识详情Url
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_ib_back:
            back();
            break;
        case R.id.activity_recommend_theme_details_add_btn://添加照片
            Intent mIntent2 = new Intent();
            mIntent2.setClass(getApplicationContext(), ImportPicFromPhoneActivity.class);
            // The intent is started from the application context, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle mBundle2 = new Bundle();
            // This local variable shadows the field. It carries the theme id, type and name plus
            // the class to return to, and leaves mUpPhotoGroupInfo unchanged.
            UpPhotoGroupInfo mUpPhotoGroupInfo = new UpPhotoGroupInfo();//要返回的照片组数据
            mUpPhotoGroupInfo.setToActivity(ThemeDetailsActivity.class);
            mUpPhotoGroupInfo.setType(mThemeType);
            mUpPhotoGroupInfo.setId(mThemeId);
            mUpPhotoGroupInfo.setName(mThemeName);
            mUpPhotoGroupInfo.setNeedFinishActivityName("ImportPicFromPhoneActivity");
            mBundle2.putSerializable("data", mUpPhotoGroupInfo);
            mIntent2.putExtras(mBundle2);
            startActivity(mIntent2);
            break;
        case R.id.activity_recommend_theme_details_delete://删除
            Map<String, Object> paramRequest2 = new HashMap<String, Object>();
            String mIds = "";
            StringBuffer stringBuffer = new StringBuffer();
            String mySubjectId = null;
            // Joins the ids of checked photos with commas. Example: checked ids 11 and 12 give
            // "11,12"; a checked photo with an empty id adds only its comma.
            for(ThemePhotoInfo mData : mThemePhotoInfos){
                if(mData.isChecked()){
                    //添加选中的项
                    if(stringBuffer.length() > 0){
                        stringBuffer.append(",");
                    }
                    if(mData.getId() != null && mData.getId() != "" && mData.getId().length() > 0){
                        stringBuffer.append(mData.getId());
                    }
                    // The subject id is taken once, from the first checked photo. For the myTheme
                    // type it is the theme's own id; otherwise it is that photo's mySubjectId.
                    if(mySubjectId == null){
                        if(mThemeType == ThemePhotoInfo.ThemeType.myTheme){
                            mySubjectId = mThemeDetailsInfo.getId();
                        }else{
                            mySubjectId = mData.getMySubjectId();
                        }
                    }
                }
                mIds = stringBuffer.toString();
            }
            // Nothing checked, or no subject id found, stops here with a prompt and sends no
            // request.
            if(mySubjectId == null || mIds == "" || mIds.length() <=0 || mySubjectId.length() <= 0){
                CommonToast.showToast(this, "请选择需删除的图片");
                return;
            }
            if(null != mLoadingView){
                mLoadingView.setVisibility(View.VISIBLE);
            }
            paramRequest2.put("ids", mIds);
            paramRequest2.put("id", mySubjectId);
            // The DEL_THEME_PHOTO_MSG reply removes the checked photos from the local list instead
            // of reloading.
            mDataHepler.delThemePhoto(mHandler, paramRequest2);
            break;
        case R.id.activity_recommend_theme_details_download://下载
            mDownloadUrls = new ArrayList<String>();
            for(ThemePhotoInfo mData : mThemePhotoInfos){
                if(mData.isChecked()){
                    // Downloads use each checked photo's saveName as its URL.
                    mDownloadUrls.add(mData.getSaveName());
                }
            }
            if(mDownloadUrls.size() > 0){
                //显示进度条
                showDownloadProgressDialog(this, this);
                mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/主题", null, ConstMessage.DOWN_PIC_LIST_MSG);
            }else{
                CommonToast.showToast(this, "请选择需下载的图片");
            }
            break;
        case R.id.activity_recommend_theme_details_describe_img:
            if(mThemePhotoInfos.size() > 0){
                // The header image shows the first photo, so tapping it opens index 0. With no
                // photos it shows the example picture, which has no detail screen.
                toPictureDetailActivity(0);
            }else{
                CommonToast.showToast(this, "系统照片无法点击，请点击右下角上传照片。");
            }
            break;
        case R.id.menu_theme_details_share_lay://分享
            if(menuPop != null){
                menuPop.dismiss();
            }
            // Sharing needs both the theme id and a known type. Otherwise only a toast is shown
            // and no request is made.
            if(mThemeId == null || mThemeId.length() == 0 || mThemeType == -1){
                CommonToast.showToast(this, "数据错误,请退出重试");
            }else{
                if(null != mLoadingView){
                    mLoadingView.setVisibility(View.VISIBLE);
                }
                Map<String, Object> paramRequest3 = new HashMap<String, Object>();
                paramRequest3.put("userId", loginuser.getId());
                paramRequest3.put("id", mThemeId);
                paramRequest3.put("type", mThemeType);
                mDataHepler.getThemeSharedUrl(mHandler, paramRequest3);
            }

            break;
        case R.id.menu_theme_details_manager_photo_lay://照片管理
            if(menuPop != null){
                menuPop.dismiss();
            }
            // Manage mode keeps the loaded photos. Checks made in the grid land on the same items
            // the list shows.
            switchActiviyMode(1);
            break;
        case R.id.menu_theme_details_edit_theme_lay://编辑主题
            if(menuPop != null){
                menuPop.dismiss();
            }
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            // ThemeCreateActivity edits the id, name and remark from the last parsed details. The
            // result comes back as REQUEST_CODE_EDIT_THEME.
            if(mThemeDetailsInfo != null){
                ThemeInfo mThemeInfo = new ThemeInfo();
                mThemeInfo.setId(mThemeDetailsInfo.getId());
                mThemeInfo.setName(mThemeDetailsInfo.getName());
                mThemeInfo.setRemark(mThemeDetailsInfo.getRemark());
                mBundle.putSerializable("info", mThemeInfo);
                mIntent.putExtras(mBundle);
                mIntent.setClass(this, ThemeCreateActivity.class);
                this.startActivityForResult(mIntent, ConstMessage.REQUEST_CODE_EDIT_THEME);
            }
            break;
        case R.id.menu_theme_details_delete_theme_lay://删除主题
            if(menuPop != null){
                menuPop.dismiss();
            }
            // The dialog gets this activity as its click listener, so its two buttons return here
            // as the ensure and cancel ids handled below.
            mDialogEnsureAndCancel = new DialogEnsureAndCancel(this, this);
            mDialogEnsureAndCancel.showDialog();
            break;
        case R.id.id_tv_right_btn:
            showMenu(v, this);
            break;
        case R.id.widget_dialog_ensure_and_cancel_cancel://点击取消
            if(mDialogEnsureAndCancel != null){
                mDialogEnsureAndCancel.dismiss();
            }
            break;
        case R.id.widget_dialog_ensure_and_cancel_ensure://点击删除
            if(null != mLoadingView){
                mLoadingView.setVisibility(View.VISIBLE);
            }
            if(mDialogEnsureAndCancel != null){
                mDialogEnsureAndCancel.dismiss();
            }

            Map<String, Object> paramRequest = new HashMap<String, Object>();
            // Deletes by the id from the parsed details, not by mThemeId. The DELETE_THEME_MSG
            // reply finishes the activity.
            paramRequest.put("id", mThemeDetailsInfo.getId());
            mDataHepler.deleteTheme(mHandler, paramRequest);
            break;
        case R.id.widget_download_num_dialog_cancel://取消下载
            cancelDownload();
            break;
        case R.id.widget_download_num_dialog_reload:
            // Rebuilds the URL list from entries still in the app-wide download list. The receiver
            // removes successful entries, so the list holds those that did not complete.
            mDownloadUrls = new ArrayList<String>();
            for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos.size(); i++) {
                DownloadImgInfo mDownloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
                mDownloadUrls.add(mDownloadImgInfo.getUrl());
            }
            // Must follow the rebuild of mDownloadUrls: mode 0 resets the counter to "0" and shows
            // the new total.
            switchDownloadProgressDialogMode(0);
            mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/主题", null, ConstMessage.DOWN_PIC_LIST_MSG);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View v, int position, long id) {
        //当前页面数据
        int tempDataIndex = (int)id;
        if (mThemePhotoInfos != null && mThemePhotoInfos.size() > 1 && tempDataIndex >= 0) {
            //绘制照片的时候需要注意此处添加了一个顶栏
            if (mThemePhotoInfos.size() > 1) {
                tempDataIndex ++;
            }
            if (null != mThemeDetailsInfo.knowledgeList && mThemeDetailsInfo.knowledgeList.size() > 0 && tempDataIndex >= 1) {
                tempDataIndex --;
            }
            if (!CommonTools.isIndexAvailableInList(tempDataIndex, mThemePhotoInfos)) {
                LogUtils.e("tempDataIndex is oversize error!");
            } else {//转到下个照片展示页面 传回来的resultcode 为502
                toPictureDetailActivity(tempDataIndex);
            }
        } else {
            LogUtils.e("onItemClick param error!");
        }
    }

    /**
     * Picks the subject id for the detail screen: the theme's own id for the myTheme type,
     * otherwise the tapped photo's mySubjectId. For other types a negative index returns without
     * opening anything.
     */
    private void toPictureDetailActivity(int index) {
        String tempThemeId;
        if (mThemeType == ThemePhotoInfo.ThemeType.myTheme) {
            tempThemeId = mThemeDetailsInfo.getId();
        } else {
            if (index < 0) {
                return;
            }
            tempThemeId = mThemePhotoInfos.get(index).getMySubjectId();
        }
        ActivityToPicDetailData jumpData = new ActivityToPicDetailData();
        jumpData.setmFrom(3);
        jumpData.setmResultCode(ConstMessage.REQUEST_CODE_PIC_DETAIL);
        jumpData.setmThemeId(tempThemeId);
        // The photo id is sent as a long. The detail screen's result returns that same long under
        // "id" for removal in onActivityResult.
        jumpData.setmPicId(CommonTools.getlongFromString(mThemePhotoInfos.get(index).getId()));
        PictureDetailActivity.startThisActivity(this, jumpData);
    }

    /**
     * Pull-down and post-upload refreshes both go through refreshData, so the theme fields are
     * reloaded before the photo list restarts.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    /**
     * The grid's pull gestures reuse the list's paths. Pull-down restarts at page one; pull-up
     * appends from the current list size.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        onLoadMore();
    }

    /**
     * The menu button shows its pressed icon while the popup is open; this restores the normal
     * icon whenever the popup closes.
     */
    @Override
    public void onDismiss() {
        mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up through back() and reported as consumed, so the default finish
        // does not also run.
        boolean value = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            back();
            value = true;
            break;

        default:
            value = super.onKeyUp(keyCode, event);
            break;
        }
        return value;
    }

    private void back(){
        // In details mode back first closes an open menu and only finishes on the next press. In
        // manage mode it returns to details instead of leaving.
        if(mThemeDetailLvLay.getVisibility() == View.VISIBLE){
            if(menuPop != null && menuPop.isShowing()){
                menuPop.dismiss();
            }else{
                finish();
            }
        }else{
            switchActiviyMode(0);
        }
    }

    /**
     * 自选模式切换
     * @param mode 界面模式（0主题详情，1照片管理）
     */
    private void switchActiviyMode(int mode){
        // Refreshes both adapters before swapping layouts, so the view being shown matches the
        // current list and check marks.
        notifyAdapter();
        switch (mode) {
        case 0:
            mThemeDetailLvLay.setVisibility(View.VISIBLE);
            mPullToRefreshGridViewLay.setVisibility(View.GONE);
            mRightBtn.setVisibility(View.VISIBLE);
            mTvTitle.setText("主题详情");
            mThemeDetailPhotoLv.setHeardViewVisiblity();
            // Returning to details reloads the theme and restarts the photo list from its first
            // page.
            refreshData();
            break;
        case 1:
            mThemeDetailLvLay.setVisibility(View.GONE);
            mPullToRefreshGridViewLay.setVisibility(View.VISIBLE);
            // The menu button is hidden in manage mode, so the menu cannot be opened over the
            // grid.
            mRightBtn.setVisibility(View.GONE);
            mTvTitle.setText("图片管理");
            break;

        default:
            break;
        }
    }

    //创建menu菜单
    private void showMenu(View v, Context context) {
        if (v == null || context == null) {
            return;
        }
        // Defaults for the two-row menu of share and manage. Type 1 themes also show edit and
        // delete rows, so they use a taller popup and a larger upward offset.
        int height = 90; //自定义menu的高度，根据需求设置
        int yOff = -6; //yoff为y轴偏移，根据需求自己设置

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate(R.layout.menu_theme_details, null);
        LinearLayout mShare = (LinearLayout)conentView.findViewById(R.id.menu_theme_details_share_lay);//分享
        LinearLayout mManagerPhoto = (LinearLayout)conentView.findViewById(R.id.menu_theme_details_manager_photo_lay);//照片管理
        ImageView mEditThemeDivider = (ImageView)conentView.findViewById(R.id.menu_theme_details_edit_theme_lay_divider);//编辑主题分割线
        LinearLayout mEditTheme = (LinearLayout)conentView.findViewById(R.id.menu_theme_details_edit_theme_lay);//编辑主题
        ImageView mDeleteThemeDivider = (ImageView)conentView.findViewById(R.id.menu_theme_details_delete_theme_lay_divider);//删除主题分割线
        LinearLayout mDeleteTheme = (LinearLayout)conentView.findViewById(R.id.menu_theme_details_delete_theme_lay);//删除主题
        mShare.setOnClickListener(this);
        mManagerPhoto.setOnClickListener(this);
        mEditTheme.setOnClickListener(this);
        mDeleteTheme.setOnClickListener(this);

        if(mThemeType == 1){
            height = 180; //自定义menu的高度，根据需求设置
            yOff = -15; //yoff为y轴偏移，根据需求自己设置
            mEditThemeDivider.setVisibility(View.VISIBLE);
            mDeleteTheme.setVisibility(View.VISIBLE);
            mDeleteThemeDivider.setVisibility(View.VISIBLE);
            mEditTheme.setVisibility(View.VISIBLE);

        }
        //申明自定义的PopupWindow
        if (menuPop == null){
            menuPop = new MenuPopupWindow(this, conentView, height);
            menuPop.setOnDismissListener(this);
        }
        // Each press toggles the popup: an open popup is dismissed, a closed one is shown under
        // the menu button.
        if (menuPop.isShowing()) {
            menuPop.dismiss();
        } else {
            //点击右侧按钮变色 popup退出时图标变成正常
            mRightBtn.setImageResource(R.drawable.theme_cd_icon2_03);
            menuPop.showPopupWindow(mRightBtn, yOff);
        }
    }

    /**************************************************更新上传照片进度条**********************************************************************/
    /**
     * 更新上传照片进度条
     * @param isCanRefresh 是否刷新列表
     */
    private void upDateUpPhotoProgressBar(boolean isCanRefresh){
        // A missing group or an upload count of 0 hides the bar. It also keeps the division below
        // away from a zero divisor.
        if(mUpPhotoGroupInfo == null || mUpPhotoGroupInfo.getUpSum() == 0){
            mUpPhotoProgressBarLay.setVisibility(View.GONE);
            if(isCanRefresh){
                mThemeDetailPhotoLv.setHeardViewVisiblity();
                onRefresh();
                CommonToast.showToast(this, "上传成功");
            }
        }else{
            LogUtils.i("UpPhotoService----upDateUpPhotoProgressBar-SuccessNum-->"+mUpPhotoGroupInfo.getUpSuccessNum());
            mUpPhotoProgressBarLay.setVisibility(View.VISIBLE);
            mUpPhotoProgressBar.setVisibility(View.VISIBLE);
            //更新进度条
            if(mUpPhotoGroupInfo.getUpSuccessNum() * 100 / mUpPhotoGroupInfo.getUpSum() <= 100){
                // A single pending upload would read 0%, so the bar shows 50 to signal that work
                // is in progress.
                if(mUpPhotoGroupInfo.getUpSum() == 1 && mUpPhotoGroupInfo.getUpSuccessNum() == 0 && mUpPhotoGroupInfo.getUpFailNum() == 0){
                    mUpPhotoProgressBar.setProgress(50);
                }else{
                    mUpPhotoProgressBar.setProgress(mUpPhotoGroupInfo.getUpSuccessNum() * 100 / mUpPhotoGroupInfo.getUpSum());
                }
            }else{
                //隐藏进度条
                mUpPhotoProgressBarLay.setVisibility(View.GONE);
                if(isCanRefresh){
                    mThemeDetailPhotoLv.setHeardViewVisiblity();
                    onRefresh();
                    CommonToast.showToast(this, "上传成功");
                }
            }
            //如果已成功个数等于上传总数，则隐藏进度条
            if (mUpPhotoGroupInfo.getUpSuccessNum() == mUpPhotoGroupInfo.getUpSum()) {
                mUpPhotoProgressBarLay.setVisibility(View.GONE);
                if(isCanRefresh){
                    mThemeDetailPhotoLv.setHeardViewVisiblity();
                    onRefresh();
                    CommonToast.showToast(this, "上传成功");
                }
            }else if((mUpPhotoGroupInfo.getUpFailNum() > 0 || mUpPhotoGroupInfo.getUpSuccessNum() < mUpPhotoGroupInfo.getUpSum()) && mUpPhotoGroupInfo.getUploadStatus() == UpPhotoGroupInfo.UploadStatus.notUpLoad){
                mUpPhotoProgressBar.setVisibility(View.GONE);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("上传失败，已完成");
                stringBuffer.append(String.valueOf(mUpPhotoProgressBar.getProgress()) + "%");
                stringBuffer.append("，请在上传历史操作上传。");
                mUpPhotoFailToast.setText(stringBuffer.toString());
                mUpPhotoFailToast.setVisibility(View.VISIBLE);
                mUpPhotoProgressBarLay.setVisibility(View.VISIBLE);
                if(isCanRefresh){
                    mThemeDetailPhotoLv.setHeardViewVisiblity();
                    onRefresh();
                }
            }
        }
    }

    /**************************************************更新界面（主题）**********************************************************************/
    private void updateThemeDetailsInfo(String datas){
        // The title and description change only on a successful parse. On failure the previous
        // details stay on screen.
        if(analysisThemeDetailsInfo(datas)){//此处判断数据更新成功
            mTvTitle.setText(mThemeDetailsInfo.getName());
            mDescribeContentTv.setText(mThemeDetailsInfo.getRemark());
        }
    }
    /**************************************************更新界面（照片列表）**********************************************************************/
    private synchronized void updatePhotoList(String datas){
        // On failure with no photos held, the header falls back to the theme's example picture.
        if(analysisPhotoInfo(datas)){
            notifyAdapter();
        }else{
            if (null == mThemePhotoInfos || mThemePhotoInfos.size() == 0) {
                ImageLoaderUtils.loadImage(mThemeDetailsInfo.getExamplePic(), mDescribeImg, R.drawable.pic_mr_icon_03);
            }
        }
    }
    /**
     * 通知更新适配器
     */
    private synchronized void notifyAdapter(){
        // With photos, the header shows the first one. The view is sized from that photo's width
        // and height at screen width.
        if(null != mThemePhotoInfos && mThemePhotoInfos.size() > 0){
            ViewGroup.LayoutParams mLayoutParams = mDescribeImg.getLayoutParams();
            mLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ThemePhotoInfo mData = mThemePhotoInfos.get(0);
            int targetWidth = CommonTools.getScreenWidth(this);
            // The height keeps the photo's aspect ratio at the screen width. Example: screen 1080,
            // photo 400x300 gives 810. The value only goes into the image URL; the view's size
            // comes from setViewParams.
            int targetHeight = mData.getWidth() > 0 ? targetWidth * mData.getHeight() / mData.getWidth() : 0;
            CommonTools.setViewParams(mLayoutParams, mData.getWidth(), mData.getHeight(), CommonTools.getScreenWidth(this));
            String path = mData.getSaveName();
            // The image URL gets a size query. Example: width 1080 with a photo width of 0 gives
            // "?imageView2/0/w/1080"; the height part is dropped.
            path += "?imageView2/0/" + (targetHeight > 0 ? "h/" + targetHeight + "/" : "") + "w/" + targetWidth;
            ImageLoaderUtils.loadImage(path, mDescribeImg, R.drawable.pic_mr_icon_03);
        }else{
            ImageLoaderUtils.loadImage(mThemeDetailsInfo.getExamplePic(), mDescribeImg, R.drawable.pic_mr_icon_03);
        }
        // Re-points the list adapter at the current knowledgeList, because each successful details
        // parse creates a new one.
        if(null == mThemeLVAdapter){
            mThemeLVAdapter = new ThemeDetailPhotoLvAdapter(ThemeDetailsActivity.this, mThemePhotoInfos);
            mThemeLVAdapter.setKnowledgeList(mThemeDetailsInfo.knowledgeList);
            mThemeDetailPhotoLv.setAdapter(mThemeLVAdapter);
        }else{
            mThemeLVAdapter.setKnowledgeList(mThemeDetailsInfo.knowledgeList);
            mThemeLVAdapter.notifyDataSetChanged();
        }
        if(null != mPhotoManagerGridAdapter){
            mPhotoManagerGridAdapter.notifyDataSetChanged();
        }
    }

    /**************************************************解析数据**********************************************************************/
    /**
     * 解析主题详情基本数据
     * @param datas 源数据
     * @return 是否解析成功
     */
    private synchronized boolean analysisThemeDetailsInfo(String datas){
        // Parses into a temporary object and swaps it in only after every field and knowledge item
        // has been read. Any exception leaves the old details in place and returns false.
        boolean isAnalysed = false;
        if(datas != null){
            try {
                ThemeDetailsInfo mTempThemeDetailsInfo = new ThemeDetailsInfo();
                JSONObject jsonObject = JSON.parseObject(datas);
                // A reply without "subject" makes the reads below throw. The catch turns that into
                // a false result.
                JSONObject topicObject = jsonObject.getJSONObject("subject");
                mTempThemeDetailsInfo.setCreatetime(CommonTools.getStringFromObj(topicObject.get("createtime")));
                mTempThemeDetailsInfo.setExamplePic(CommonTools.getStringFromObj(topicObject.get("examplePic")));
                mTempThemeDetailsInfo.setId(CommonTools.getStringFromObj(topicObject.get("id")));
                mTempThemeDetailsInfo.setName(CommonTools.getStringFromObj(topicObject.get("name")));
                mTempThemeDetailsInfo.setRemark(CommonTools.getStringFromObj(topicObject.get("remark")));
                mTempThemeDetailsInfo.setSubjectTypeId(CommonTools.getStringFromObj(topicObject.get("subjectTypeId")));

                JSONArray knowledgeListObject = topicObject.getJSONArray("knowledgeList");
                int knowledgeListObjectLenth = 0;
                if(null != knowledgeListObject && knowledgeListObject.size() > 0){
                    knowledgeListObjectLenth = knowledgeListObject.size();
                }
                if(knowledgeListObjectLenth > 0){
                    for(int n = 0; n < knowledgeListObjectLenth; n++){
                        KnowledgeInfo mKnowledgeInfo = new KnowledgeInfo();
                        JSONObject data = knowledgeListObject.getJSONObject(n);
                        mKnowledgeInfo.setId(CommonTools.getStringFromObj(data.get("id")));
                        mKnowledgeInfo.setName(CommonTools.getStringFromObj(data.get("name")));
                        mKnowledgeInfo.setContent(CommonTools.getStringFromObj(data.get("content")));
                        mKnowledgeInfo.setKnowledgeTypeName(CommonTools.getStringFromObj(data.get("knowledgeTypeName")));
                        mKnowledgeInfo.setPic(CommonTools.getStringFromObj(data.get("pic")));
                        synchronized (mKnowledgeListUrl) {
                            // Each item's URL starts as the list URL and is replaced by the detail
                            // URL once that is known. Example: detail URL "D" and item id "7" give
                            // "D?id=7".
                            if(null != mKnowledgeListUrl && mKnowledgeListUrl != "" && mKnowledgeListUrl.trim().length() > 0){
                                mKnowledgeInfo.setUrl(mKnowledgeListUrl);
                            }
                            if(null != mKnowledgeDetailsUrl && mKnowledgeDetailsUrl != "" && mKnowledgeDetailsUrl.trim().length() > 0){
                                mKnowledgeInfo.setUrl(mKnowledgeDetailsUrl + "?id=" + mKnowledgeInfo.getId());
                            }
                        }
                        synchronized (mKnowledgeListUrl) {
                            // The "more" link is always the list URL. It may still be empty here
                            // and is back-filled when the list-URL reply arrives.
                            mKnowledgeInfo.setMoreUrl(mKnowledgeListUrl);
                        }
                        mTempThemeDetailsInfo.knowledgeList.add(mKnowledgeInfo);
                    }
                }


                synchronized (mThemeDetailsInfo) {
                    mThemeDetailsInfo = mTempThemeDetailsInfo;
                    isAnalysed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAnalysed;
    }

    /**
     * Returns false for null data, a parse error, or an empty page past the first one. An empty
     * first page clears the list and still counts as success.
     */
    private synchronized boolean analysisPhotoInfo(String datas){
        boolean isSuccess = true;
        if(datas != null){
            try {
                Vector<ThemePhotoInfo> mTempPhotoInfos = new Vector<ThemePhotoInfo>();
                JSONArray jsonArray = JSON.parseObject(datas).getJSONArray("list");

                // A page shorter than pageSize means the end was reached. List pull-up is turned
                // off and the grid is limited to pull-down.
                if(jsonArray.size() < pageSize){//判断是否上拉加载更多
                    mThemeDetailPhotoLv.setPullLoadEnable(false);
                    mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    mThemeDetailPhotoLv.setPullLoadEnable(true);
                    mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.BOTH);
                }
                int lenth;
                int default0 = 0;//应显示的数据( 拉动刷新和加载更多时分页数据
                // A full page keeps one item fewer than pageSize. loadMore then starts at the held
                // count, so the next request begins at the item held back. Example: pageSize 10
                // and 10 returned: 9 are kept and the next startIndex is 9.
                if(jsonArray.size() >= pageSize){
                    lenth = pageSize - 1;
                }else{
                    lenth = jsonArray.size();
                }
                if(lenth > default0){
                    for(int i = 0; i < lenth;i++){
                        JSONObject data = jsonArray.getJSONObject(i);
                        ThemePhotoInfo mItemDdata = new ThemePhotoInfo();
                        mItemDdata.setCommentCount(CommonTools.getlongFromObj(data.get("commentCount")));
                        mItemDdata.setCreateTime(CommonTools.getStringFromObj(data.get("createTime")));
                        mItemDdata.setId(CommonTools.getStringFromObj(data.get("id")));
                        mItemDdata.setLocalPath(CommonTools.getStringFromObj(data.get("localPath")));
                        mItemDdata.setMySubjectId(CommonTools.getStringFromObj(data.get("mySubjectId")));
                        mItemDdata.setName(CommonTools.getStringFromObj(data.get("name")));
                        mItemDdata.setOriginalCreateTime(CommonTools.getStringFromObj(data.get("originalCreateTime")));
                        mItemDdata.setSaveName(CommonTools.getStringFromObj(data.get("saveName")));
                        mItemDdata.setSize(CommonTools.getIntFromObj(data.get("size")));
                        mItemDdata.setType(CommonTools.getIntFromObj(data.get("type")));
                        mItemDdata.setUserBabyId(CommonTools.getStringFromObj(data.get("userBabyId")));
                        mItemDdata.setWidth(CommonTools.getIntFromObj(data.get("width")));
                        mItemDdata.setHeight(CommonTools.getIntFromObj(data.get("height")));
                        mTempPhotoInfos.add(mItemDdata);
                    }
                    // Page one replaces the list; later pages append. startIndex is set by
                    // pullRefresh or loadMore just before the request.
                    if(startIndex == 0){//从第一页开始 更新数据  不用累加
                        mThemePhotoInfos.clear();
                    }
                    mThemePhotoInfos.addAll(mTempPhotoInfos);
                }else{
                    // An empty first page empties the list so deleted photos disappear.
                    if(startIndex == 0){//从第一页开始 更新数据  不用累加
                        mThemePhotoInfos.clear();
                    }else{
                        isSuccess = false;
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }else{
            isSuccess = false;
        }
        return isSuccess;
    }

    /**************************************************下载进度条**********************************************************************/
    /**
     * 显示下载列表
     * @param context
     * @param clickListener 点击事件
     */
    private void showDownloadProgressDialog(Context context, View.OnClickListener clickListener){
        // Builds a new dialog for each download batch and stores its views in fields.
        // switchDownloadProgressDialogMode and the receiver update the dialog through those
        // fields.
        mMenuDialog = null;
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.widget_download_num_dialog, null);
        //参数（父布局，正常视图，图标，完整文字视图）
        mDownloadContentLayParent = (LinearLayout)mDialogView.findViewById(R.id.widget_download_num_dialog_download_content_parent);
        mDownloadContentLay = (LinearLayout)mDialogView.findViewById(R.id.widget_download_num_dialog_download_content_lay);
        mDownloadIco = (ImageView)mDialogView.findViewById(R.id.widget_download_num_dialog_download_ico);
        mDownloadNumTv = (TextView)mDialogView.findViewById(R.id.widget_download_num_dialog_download_complete_num);
        mDownloadSumTv = (TextView)mDialogView.findViewById(R.id.widget_download_num_dialog_download_sum);
        mDownloadFailContentTv = (TextView)mDialogView.findViewById(R.id.widget_download_num_dialog_download_fail_content);
        //--------------自定义弹出框-------------
        mCancelBtn = (Button)mDialogView.findViewById(R.id.widget_download_num_dialog_cancel);
        mDownloadBtnMargin = (ImageView)mDialogView.findViewById(R.id.widget_download_num_dialog_btn_margin);
        mDownloadReloadBtn = (Button)mDialogView.findViewById(R.id.widget_download_num_dialog_reload);

        switchDownloadProgressDialogMode(0);
        mDownloadNumDialog = new AlertDialog.Builder(this).create();
        mDownloadNumDialog.show();
        mDownloadNumDialog.setCanceledOnTouchOutside(false);
        Window window = mDownloadNumDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is the screen width minus the margin dimension on each side. Example:
        // 1080 wide with a 60 margin gives 960.
        params.width = CommonTools.getScreenSize((Activity) context).getWidth() - context.getResources().getDimensionPixelSize(R.dimen.download_num_dialog_margin) * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // The custom view is set on the window after show(), so it replaces the dialog's default
        // content.
        window.setContentView(mDialogView);
        mCancelBtn.setOnClickListener(clickListener);
        mDownloadReloadBtn.setOnClickListener(clickListener);
        mDownloadNumDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed while the dialog shows, so the cancel button is the only way to
                // close it.
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK && null != mDownloadNumDialog && mDownloadNumDialog.isShowing();
            }
        });
    }

    /**
     * 隐藏下载列表
     */
    private void dismissDownloadProgressDialog(){
        // Resets the failure count so the next batch starts from zero, even when the dialog is
        // already gone.
        downloadFail = 0;
        if(mDownloadNumDialog != null){
            mDownloadNumDialog.dismiss();
        }
    }

    /**
     * 切换下载进度框模式
     * @param mode 0正常模式，1下载失败模式
     */
    private void switchDownloadProgressDialogMode(int mode){
        // The dialog's views exist only after showDownloadProgressDialog has run once. Before that
        // both modes do nothing.
        if (null != mDownloadContentLayParent) {
            switch (mode) {
            case 0://正常模式
                downloadFail = 0;
                mDownloadIco.setImageResource(R.drawable.download_icon1_03);
                // The counter text doubles as the success count: the receiver parses it, adds one,
                // and compares the total against mDownloadUrls.
                mDownloadNumTv.setText("0");
                mDownloadSumTv.setText("/" + String.valueOf(mDownloadUrls.size()) + "张");
                mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color));
                mDownloadIco.setVisibility(View.VISIBLE);
                mDownloadContentLay.setVisibility(View.VISIBLE);
                mDownloadFailContentTv.setVisibility(View.GONE);
                mDownloadBtnMargin.setVisibility(View.GONE);
                mDownloadReloadBtn.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams =  mDownloadContentLayParent.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen.download_num_dialog_toast_height);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mDownloadContentLayParent.setLayoutParams(layoutParams);
                break;
            // Failure mode swaps the counter for the failure text and shows the reload button.
            // cancelDownload uses that button's visibility to tell the modes apart.
            case 1://下载失败模式
                mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color2));
                mDownloadIco.setVisibility(View.GONE);
                mDownloadContentLay.setVisibility(View.GONE);
                mDownloadFailContentTv.setVisibility(View.VISIBLE);
                mDownloadBtnMargin.setVisibility(View.VISIBLE);
                mDownloadReloadBtn.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams2 =  mDownloadContentLayParent.getLayoutParams();
                layoutParams2.height = (int) getResources().getDimension(R.dimen.widget_dialog_ensure_and_cancel_toast_content_lay_height);
                layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mDownloadContentLayParent.setLayoutParams(layoutParams2);
            default:
                break;
            }
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload(){
        dismissDownloadProgressDialog();
        // Active downloads are cancelled only while the reload button is hidden, that is, while a
        // batch is still running. In failure mode the dialog just closes.
        if (null != mDownloadReloadBtn && mDownloadReloadBtn.getVisibility() == View.GONE) {

            for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos.size(); i++) {
                DownloadImgInfo mDownloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
                if (mDownloadImgInfo.isDownLoad()) {
                    // Only entries still marked as downloading are cancelled. The stored download
                    // id is a string and is parsed back to the long the download manager uses.
                    mDataHepler.cancelDownLoadFile(Long.parseLong(mDownloadImgInfo.getDownloadId()));
                }
            }

        }
    }

    /**
     * 点击图片是查看详情，传回选择状态
     */
    @Override
    public void OnClickImg(ThemePhotoInfo mData, int position) {
        // Sends every photo with its check state, not just the tapped one, so checks can be
        // changed in the preview. The result returns under REQUEST_CODE_PREVIEW_PHOTO.
        List<PhotoPreviewInfo> mPhotoPreviewInfos = new ArrayList<PhotoPreviewInfo>();
        for(ThemePhotoInfo mD : mThemePhotoInfos){
            PhotoPreviewInfo mPhotoPreviewInfo = new PhotoPreviewInfo();
            mPhotoPreviewInfo.setId(mD.getId());
            mPhotoPreviewInfo.setUrl(mD.getSaveName());
            mPhotoPreviewInfo.setChecked(mD.isChecked());
            mPhotoPreviewInfos.add(mPhotoPreviewInfo);
        }
        Intent mIntent = new Intent();
        mIntent.setClass(getApplicationContext(), PhotoPreviewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("data", (Serializable)mPhotoPreviewInfos);
        mBundle.putInt("position", position);
        mIntent.putExtras(mBundle);
        this.startActivityForResult(mIntent, ConstMessage.REQUEST_CODE_PREVIEW_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share library before the request codes below are checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ConstMessage.REQUEST_CODE_PREVIEW_PHOTO://查看大图
            if(resultCode == RESULT_OK){
                //取出来原来的数据（此数据中有没选中的照片）
                ArrayList<ThemePhotoInfo> mThemePhotoListInfos = new ArrayList<ThemePhotoInfo>();
                mThemePhotoListInfos.addAll(mThemePhotoInfos);
                List<PhotoPreviewInfo> mPhotoPreviewInfos = (List<PhotoPreviewInfo>)data.getExtras().get("data");
                for(PhotoPreviewInfo mD: mPhotoPreviewInfos){
                    for(ThemePhotoInfo mInfo: mThemePhotoListInfos){
                        if(null != mD && null != mInfo){
                            // A preview item counts as the same photo only when both its URL and
                            // its id match. Unmatched photos keep their old state.
                            if(mInfo.getSaveName().equals(mD.getUrl()) && mInfo.getId().equals(mD.getId())){
                                if(mD.isChecked()){
                                    mInfo.setChecked(true);
                                }else{
                                    mInfo.setChecked(false);
                                }
                            }
                        }
                    }
                }

                mThemePhotoInfos.clear();
                mThemePhotoInfos.addAll(mThemePhotoListInfos);
                notifyAdapter();
            }
            break;
        case ConstMessage.REQUEST_CODE_PIC_DETAIL:
            if(resultCode == RESULT_OK){
                // Removes the photo whose parsed id equals the returned one. A missing extra reads
                // as 0 and removes a photo only if one has id 0.
                long mId = data.getLongExtra("id", 0);
                for(ThemePhotoInfo mD : mThemePhotoInfos){
                    if(CommonTools.getlongFromString(mD.getId()) == mId){
                        mThemePhotoInfos.remove(mD);
                        break;
                    }
                }
                if(mThemePhotoInfos.size() > 0){
                    notifyAdapter();
                }else{
                    // If the removal emptied the list, the theme is reloaded so the header falls
                    // back to the example picture.
                    refreshData();
                }
            }
            break;
        case ConstMessage.REQUEST_CODE_EDIT_THEME:
            if(resultCode == RESULT_OK){
                if(null != mTvTitle){
                    // The edited name and remark update both the held details and the visible
                    // text. They are not fetched from the server again.
                    mThemeDetailsInfo.setName(data.getExtras().getString("name"));
                    mTvTitle.setText(data.getExtras().getString("name"));
                }
                if(null != mDescribeContentTv){
                    mThemeDetailsInfo.setRemark(data.getExtras().getString("remark"));
                    mDescribeContentTv.setText(data.getExtras().getString("remark"));
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 注册广播接收器
     */
    private void registReceiver(){
        // Upload progress arrives as two broadcast actions. The receiver forwards them to
        // mHandler, so progress updates run there.
        mUpPhotoGroupBroadcastReceiver = new UpPhotoGroupBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UP_PHOTO_SUCCESS_ACTION");
        filter.addAction("UP_PHOTO_FAIL_ACTION");
        UpPhotoUtil.registerReceiver(this, mUpPhotoGroupBroadcastReceiver, filter);
    }
    /**
     * 监听下载完成的接收器
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                // A missing download id reads as -1, which matches no stored entry.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Vector<DownloadImgInfo> mDownloadImgInfos = MyApplication.getInstance().mDownloadImgInfos;
                for(int i=0; i < mDownloadImgInfos.size(); i++){
                    DownloadImgInfo mDownloadImgInfo = mDownloadImgInfos.get(i);
                    if(mDownloadImgInfo.getDownloadId().equals(String.valueOf(downId))){
                        // Index 2 of getBytesAndStatus is compared with the download manager's
                        // status codes. Only STATUS_SUCCESSFUL counts as a success.
                        if(mDataHepler.getBytesAndStatus(downId)[2] == DownloadManager.STATUS_SUCCESSFUL){//判断是否下载成功
                            mDownloadImgInfos.remove(i);
                            if(mDownloadNumTv != null){
                                // A success removes the entry from the app-wide list and adds one
                                // to the on-screen counter. Example: "3" becomes "4".
                                mDownloadNumTv.setText(String.valueOf(Integer.valueOf(mDownloadNumTv.getText().toString()) +1));
                            }
                            CommonTools.updatePicFileToSystem(context, mDownloadImgInfo.getSavePath());
                        }else{//失败 （将下载状态置为false）
                            mDownloadImgInfo.setDownLoadStatus(false);
                            downloadFail ++;
                        }
                    }
                }
                // The batch is finished when successes plus failures reach the number requested.
                // Example: 5 requested, 3 done, 2 failed: 5 = 2 + 3, so failure mode shows
                // "2张图片下载失败".
                if(mDownloadUrls != null && mDownloadNumTv != null && mDownloadUrls.size() == (downloadFail + Integer.parseInt(mDownloadNumTv.getText().toString()))){
                    if(downloadFail == 0){
                        dismissDownloadProgressDialog();
                        CommonToast.showToast(ThemeDetailsActivity.this, "下载完成");
                    }else{//下载失败
                        mDownloadFailContentTv.setText(String.valueOf(downloadFail)+"张图片下载失败");
                        switchDownloadProgressDialogMode(1);
                    }
                }
            }
        }

    }

    /**
     * Holds the activity weakly, so queued replies do not keep a finished activity alive. Each
     * case reads STATUS_CODE from the message bundle, where 0 is success and 10000 carries a
     * message in STATUS_MSG.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ThemeDetailsActivity> activityWeakReference;

        public MyHandler(ThemeDetailsActivity activity) {
            activityWeakReference = new WeakReference<ThemeDetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ThemeDetailsActivity mActivity = activityWeakReference.get();
            // A collected activity drops the message without any work.
            if (null != mActivity) {
                Bundle bundle = msg.getData();
                int statusCode = bundle.getInt("STATUS_CODE");
                switch (msg.what) {
                case ConstMessage.GET_KNOWLEDGE_LIST_ADDRESS_MSG:///知识列表
                    if (statusCode == 0) {
                        String result = bundle.getString("result");
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        synchronized (mActivity.mKnowledgeDetailsUrl) {
                            // Stores the list URL and back-fills the "more" link of knowledge
                            // items already parsed, for a reply that arrives after the details.
                            mActivity.mKnowledgeListUrl = jsonObject.getString("url");
                            synchronized (mActivity.mThemeDetailsInfo.knowledgeList) {
                                for (KnowledgeInfo mKnowledgeInfo : mActivity.mThemeDetailsInfo.knowledgeList) {
                                    mKnowledgeInfo.setMoreUrl(mActivity.mKnowledgeListUrl);
                                }
                            }
                        }

                    }
                    break;
                case ConstMessage.GET_KNOWLEDGE_DETAILS_ADDRESS_MSG://知识详情
                    if (statusCode == 0) {
                        String result = bundle.getString("result");
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        synchronized (mActivity.mKnowledgeDetailsUrl) {
                            // Stores the detail URL and rebuilds each parsed item's URL as the
                            // detail URL plus "?id=" and the item id.
                            mActivity.mKnowledgeDetailsUrl = jsonObject.getString("url");
                            synchronized (mActivity.mThemeDetailsInfo) {
                                for (KnowledgeInfo mKnowledgeInfo : mActivity.mThemeDetailsInfo.knowledgeList) {
                                    mKnowledgeInfo.setUrl(mActivity.mKnowledgeDetailsUrl + "?id=" + mKnowledgeInfo.getId());
                                }
                            }
                        }
                    }
                    break;
                case ConstMessage.GET_THEME_DETAILS_INFO_MSG://初始化主题详情数据
                    if (statusCode == 0) {
                        String result = bundle.getString("result");
                        // The theme fields are applied first, then the photo list is requested
                        // from page one.
                        mActivity.updateThemeDetailsInfo(result);
                        //初始化主题照片列表
                        mActivity.pullRefresh();
                    } else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                        if (null != mActivity.mLoadingView) {
                            mActivity.mLoadingView.setVisibility(View.GONE);
                        }

                    }
                    break;
                case ConstMessage.GET_THEME_DETAILS_PIC_LIST_MSG://请求主题照片详情数据
                    // Runs before the status check, so a failed reply still clears the pending
                    // flag and stops every pull indicator.
                    mActivity.mRefreshPending = false;
                    if (null != mActivity.mThemeDetailPhotoLv) {
                        mActivity.mThemeDetailPhotoLv.stopRefresh();
                        mActivity.mThemeDetailPhotoLv.stopLoadMore();
                    }
                    if (null != mActivity.mPhotoManagerGridview) {
                        mActivity.mPhotoManagerGridview.onRefreshComplete();
                    }
                    if (statusCode == 0) {
                        String result = bundle.getString("result");
                        mActivity.updatePhotoList(result);

                    } else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                    }
                    if (null != mActivity.mLoadingView) {
                        mActivity.mLoadingView.setVisibility(View.GONE);
                    }
                    break;
                case ConstMessage.DELETE_THEME_MSG://删除主题
                    if (statusCode == 0) {
                        // Returns the deleted theme's id with RESULT_CODE_REFRESH_DATA, then
                        // finishes.
                        Intent mIntent = new Intent();
                        mIntent.setClass(mActivity, ThemeMyListActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("id", mActivity.mThemeId);
                        mIntent.putExtras(mBundle);
                        mActivity.setResult(ConstMessage.RESULT_CODE_REFRESH_DATA, mIntent);
                        mActivity.finish();
                        CommonToast.showToast(mActivity, "删除成功");
                    } else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                    }
                    if (null != mActivity.mLoadingView) {
                        mActivity.mLoadingView.setVisibility(View.GONE);
                    }
                    break;
                case ConstMessage.GET_THEME_DETAILS_SHARED_MSG://分享
                    if (null != mActivity.mLoadingView) {
                        mActivity.mLoadingView.setVisibility(View.GONE);
                    }
                    if (statusCode == 0) {
                        String result = bundle.getString("result");
                        ShareData mShareData = new ShareData();
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        // The share image is the example picture unless a photo exists. A photo is
                        // scaled to a third of its size. Example: 1200x900 gives "h/300/w/400".
                        String mPicUrl = mActivity.mThemeDetailsInfo.getExamplePic();
                        if(mActivity.mThemePhotoInfos.size() > 0){
                            mPicUrl = mActivity.mThemePhotoInfos.get(0).getSaveName();
                            mPicUrl += "?imageView2/1/" + "h/" + mActivity.mThemePhotoInfos.get(0).getHeight() / 3 + "/w/" + mActivity.mThemePhotoInfos.get(0).getWidth() / 3;
                        }
                        mShareData.setmPicUrl(mPicUrl);
                        mShareData.setmShareUrl(StringUtils.getUrlStr(jsonObject.getString("url")));
                        UmengShare.showSharePopWindow(mActivity, mShareData);

                    } else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                    }
                    break;
                case ConstMessage.DOWN_PIC_LIST_MSG:
                    // Only an error reply is handled here. Progress and completion come from
                    // DownloadCompleteReceiver, so the dialog closes only on failure.
                    if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                        if (null != mActivity.mDownloadNumDialog) {
                            mActivity.mDownloadNumDialog.dismiss();
                        }
                    }
                    break;
                case ConstMessage.UP_PHOTO_SUCCESS_MSG://上传照片成功
                    Bundle mBundle1 = msg.getData();//上传成功的group ID
                    // The broadcast may omit the group object. It is then looked up by the "id"
                    // extra.
                    UpPhotoGroupInfo upPhotoGroupInfo = (UpPhotoGroupInfo) mBundle1.getSerializable("UP_PHOTO_SUCCESS_ACTION");
                    if(null == upPhotoGroupInfo){
                        upPhotoGroupInfo = UpPhotoUtil.getUpPhotoGroupInfo(mBundle1.getString("id"));
                    }
                    // Updates apply only when the broadcast's id matches this screen's group id.
                    // Uploads for other themes are ignored.
                    if(null != mActivity.mUpPhotoGroupInfo && mBundle1.getString("id").equals(mActivity.mUpPhotoGroupInfo.getGroupId())){
                        mActivity.mUpPhotoGroupInfo = upPhotoGroupInfo;
                        mActivity.upDateUpPhotoProgressBar(true);
                    }
                    break;
                case ConstMessage.UP_PHOTO_FAIL_MSG://上传照片失败
                    Bundle mBundle2 = msg.getData();
                    UpPhotoGroupInfo upPhotoGroupInfo2 = (UpPhotoGroupInfo) mBundle2.getSerializable("UP_PHOTO_FAIL_ACTION");
                    if(null != mActivity.mUpPhotoGroupInfo && mBundle2.getString("id").equals(mActivity.mUpPhotoGroupInfo.getGroupId())){
                        mActivity.mUpPhotoGroupInfo = upPhotoGroupInfo2;
                        mActivity.upDateUpPhotoProgressBar(true);
                    }
                    break;
                case ConstMessage.DEL_THEME_PHOTO_MSG://删除照片成功
                    if(statusCode == 0){
                        // Deletion succeeded, so the checked photos are dropped locally. The
                        // shared list is refilled in place rather than replaced, then both
                        // adapters refresh.
                        List<ThemePhotoInfo> mThemePhotoListInfos = new ArrayList<ThemePhotoInfo>();
                        mThemePhotoListInfos.addAll(mActivity.mThemePhotoInfos);
                        for(ThemePhotoInfo mData : mActivity.mThemePhotoInfos){
                            if(mData.isChecked()){
                                mThemePhotoListInfos.remove(mData);
                            }
                        }
                        mActivity.mThemePhotoInfos.clear();
                        mActivity.mThemePhotoInfos.addAll(mThemePhotoListInfos);
                        mActivity.notifyAdapter();
                        CommonToast.showToast(mActivity, "删除成功");
                    }else if (statusCode == 10000) {
                        String statusMsg = bundle.getString("STATUS_MSG");
                        CommonToast.showToast(mActivity, statusMsg);
                    }
                    if (null != mActivity.mLoadingView) {
                        mActivity.mLoadingView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**************************************************监听上传照片接收器**********************************************************************/
    /**
     * 监听上传照片接收器
     */
    private class UpPhotoGroupBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are turned into handler messages with the intent's extras as data. The
            // id and group extras are read in MyHandler.
            String action = intent.getAction();
            if (action.equals("UP_PHOTO_SUCCESS_ACTION")) {
                Message msg = new Message();
                msg.what = ConstMessage.UP_PHOTO_SUCCESS_MSG;
                msg.setData(intent.getExtras());
                mHandler.sendMessage(msg);
            } else if (action.equals("UP_PHOTO_FAIL_ACTION")) {
                Message msg = new Message();
                msg.what = ConstMessage.UP_PHOTO_FAIL_MSG;
                msg.setData(intent.getExtras());
                mHandler.sendMessage(msg);
            }
        }
    }
}
