/*
 * Shows the photos of one diary record or of one day's growth values in a paged pull-to-refresh
 * grid. An edit mode lets the user select photos to delete or download. The launch extras set
 * mFrom, mRecordId and mRecordDate, and these choose the server URL and request keys used by
 * getPicInfoList and delPic. Their responses go to the handle... methods, which rewrite the shared
 * mPhotoInfosList in place and refresh the adapter. Downloads are handed to mDataHepler together
 * with mHandler, and DownloadCompleteReceiver tracks them against the application-wide
 * mDownloadImgInfos vector. mMode decides what a grid tap, the back key and the bottom bar do.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.MyApplication;
import com.ixnerio.R;
import com.ixnerio.adapter.GrowthManagerAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.HttpUtil;
import com.ixnerio.network.MyJsonHttpResponseHandler;
import com.ixnerio.observer.MyObservable;
import com.ixnerio.pojo.ActivityToPicDetailData;
import com.ixnerio.pojo.DownloadImgInfo;
import com.ixnerio.pojo.PhotoPreviewInfo;
import com.ixnerio.pojo.ShareData;
import com.ixnerio.pojo.ThemePhotoInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;
import com.ixnerio.utils.UmengShare;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshGridView;
import com.ixnerio.views.widget.DialogEnsureAndCancel;
import com.ixnerio.views.widget.MenuPopupWindow;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One listener object serves several roles: the click listener for the activity's own buttons and
 * for the views inside the popup menu and the download dialog, the popup dismiss listener that
 * restores the right button icon, and the two-way refresh listener that drives paging.
 */
public class GrowthPicManagerActivity extends BaseActivity implements View.OnClickListener,
        PopupWindow.OnDismissListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * These three keys are written by startThisActivity and read back by getIntentData, so both
     * sides must use the same constants.
     */
    private static final String FROM = "from";
    private static final String RECORD_ID = "recordid";
    private static final String RECORD_DATE = "recorddate";
    private int mFrom = 0; // (1)日志里的图片管理，(2)成长值里的图片管理
    private long mRecordId = 0; // from为(1)的时候必要，日志id，图片所属的日志id
    private String mRecordDate = ""; // 日志的上传日期，
    /**
     * Offset of the page being requested. getPicInfoList sets it before posting so that
     * handleggetPicInfoListBack can tell from a value of 0 that the list must be cleared; after a
     * successful load it is moved to the list size.
     */
    private int mRequestStartIndex = 0;
    private int mMode = 0; // 0:浏览模式，1编辑模式

    private LinearLayout mLlBottomBar = null;
    private PullToRefreshGridView mPhotoManagerGridview = null;
    private Button mDeletePhotoBtn = null;
    private Button mDownloadBtn = null;
    /**
     * The same list object is given to the adapter in initData and is never reassigned afterwards;
     * every change goes through remove, clear or addAll on this instance.
     */
    private ArrayList<ThemePhotoInfo> mPhotoInfosList = new ArrayList<ThemePhotoInfo>();
    private GrowthManagerAdapter mPhotoManagerGridAdapter = null;
    /**
     * Created lazily by the first showMenu call and reused on later calls; its dismiss listener is
     * this activity.
     */
    private MenuPopupWindow menuPop = null;

    /**
     * The batch currently being downloaded. Its size is the total shown as "/N张" in the dialog and
     * the target that the receiver compares finished tasks against. It is rebuilt on the download
     * click and on the reload click.
     */
    private List<String> mDownloadUrls = null;
    private AlertDialog mMenuDialog = null;

    private AlertDialog mDownloadNumDialog = null; // 下载过程的提示框
    private TextView mDownloadNumTv = null; // 下载过程的提示框
    private LinearLayout mDownloadContentLayParent = null; // 下载过程的提示框
    private LinearLayout mDownloadContentLay = null; // 下载过程的提示框（正常状态部分）
    private ImageView mDownloadIco = null; // 下载过程的提示框（正常状态部分）
    private TextView mDownloadSumTv = null; // 下载过程的提示框（正常状态部分）
    private TextView mDownloadFailContentTv = null;// 下载过程的提示框(下载失败状态部分)
    private ImageView mDownloadBtnMargin = null;// 下载过程的提示框(按钮中间分割线)
    private Button mDownloadReloadBtn = null; // 下载过程的提示框(重新下载按钮)
    private Button mCancelBtn = null; // 下载过程的提示框(取消按钮)

    private DialogEnsureAndCancel mDialogEnsureAndCancel = null;
    private DownloadCompleteReceiver mDownloadCompleteReceiver = null; // 下载的广播接收

    private int downloadFail = 0; // 下载失败个数
    private boolean isDownLoadDigShow = false; // 下载过程的提示框是否在显示

    // ////////////////////////////////handler///////////////////////////////
    private Handler mHandler = new MyHandler(this);

    /**
     * 启动此Activity
     *
     * @param context
     * @param fromTag 从哪里进入该Activity (1)日志里的图片管理，(2)成长值里的图片管理
     * @param date    日志的上传日期
     */
    public static void startThisActivity(Context context, int fromTag, long recordId, String date) {
        Intent intent = new Intent();
        intent.setClass(context, GrowthPicManagerActivity.class);
        Bundle bundle = new Bundle();
        // recordId is only sent by the requests when fromTag is 1; date becomes the title and,
        // when fromTag is 2, the key for loading the day's photos and its share URL.
        bundle.putInt(FROM, fromTag);
        bundle.putLong(RECORD_ID, recordId);
        bundle.putString(RECORD_DATE, date);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grownth_manager);
        // The order matters: initView reads mFrom in setRightBtImage, initData needs the grid view
        // found by initView, and initListener attaches to the adapter that initData creates.
        getIntentData();
        initView(); // 初始化应用界面
        initData(); // 初始化数据
        initListener(); // 初始化事件
    }

    /**
     * 解析传过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // When an extra is missing, mFrom becomes 0, which matches neither 1 nor 2. Loading then
        // posts to uploadnotedetail without an id, and the right button opens the popup menu.
        mFrom = intent.getIntExtra(FROM, 0);
        mRecordId = intent.getLongExtra(RECORD_ID, 0);
        // getStringExtra yields null when the extra is absent, which replaces the field's
        // empty-string default.
        mRecordDate = intent.getStringExtra(RECORD_DATE);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued download messages so MyHandler cannot act on this activity's dialog after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mDownloadNumDialog != null) {
            // A dialog still showing when the activity is destroyed would stay attached to a
            // window that no longer exists.
            mDownloadNumDialog.dismiss();
        }
        if (mDownloadCompleteReceiver != null) {
            // Pairs with registerReceiver in initData; the field is non-null only once the
            // receiver has been registered.
            unregisterReceiver(mDownloadCompleteReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 本方法完成初始化应用界面
     */
    private void initView() {
        super.initTopView();
        mPhotoManagerGridview = (PullToRefreshGridView) findViewById(R.id.growth_manager_photo_manager_gridview);

        mDeletePhotoBtn = (Button) findViewById(R.id.growth_manager_delete);
        mDownloadBtn = (Button) findViewById(R.id.growth_manager_download);
        mLlBottomBar = (LinearLayout) findViewById(R.id.growth_manager_bottom_toolbar);

        mIbBack.setVisibility(View.VISIBLE);
        // Depends on mFrom having been read by getIntentData.
        setRightBtImage();
    }

    /**
     * 本方法完成初始化界面数据
     */
    private void initData() {
        mTvTitle.setText(mRecordDate);
        mPhotoManagerGridAdapter = new GrowthManagerAdapter(getApplicationContext(), mPhotoInfosList, false);
        mPhotoManagerGridview.setAdapter(mPhotoManagerGridAdapter);

        // 注册下载完成的广播接收
        mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        // ACTION_DOWNLOAD_COMPLETE is broadcast for every DownloadManager download, so onReceive
        // matches each id against the shared vector before counting it.
        registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // 显示加载动画，不可点击
        LoadingDialog.showLoadingDialog(this, true);

        // 获取所有成长图片
        getPicInfoList(0);
    }

    /**
     * 本方法完成初始化事件
     */
    private void initListener() {
        mIbBack.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // Pull-to-refresh stays off until the first response sets BOTH or PULL_FROM_START.
        mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.DISABLED);
        mPhotoManagerGridview.setOnRefreshListener(this);
        mDeletePhotoBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);


        mPhotoManagerGridAdapter.setOnImgClickListener(new GrowthManagerAdapter.OnGrowthItemClickListener() {
            @Override
            public void OnCheckBtClick(ThemePhotoInfo item, int position) {
            }

            @Override
            public void OnItemClick(ThemePhotoInfo itemInfo, int position) {

                // In edit mode a tap opens the preview, where the selection can be changed; in
                // browse mode it opens the detail page.
                if (mMode == 1) {
                    // 编辑模式
                    // 跳转到预览图片界面，不是传递点击图片信息，而是传递所有列表，这样预览界面可以左右滑动
                    List<PhotoPreviewInfo> photoPreviewInfos = new ArrayList<PhotoPreviewInfo>();
                    // The preview list keeps the grid's order so that position points at the
                    // tapped photo. The checked flags travel with it and come back in the
                    // REQUEST_CODE_PREVIEW_PHOTO branch of onActivityResult.
                    for (ThemePhotoInfo themePhotoInfo : mPhotoInfosList) {
                        PhotoPreviewInfo photoPreviewInfo = new PhotoPreviewInfo();
                        photoPreviewInfo.setId(themePhotoInfo.getId());
                        photoPreviewInfo.setUrl(themePhotoInfo.getSaveName());
                        photoPreviewInfo.setChecked(themePhotoInfo.isChecked());
                        photoPreviewInfos.add(photoPreviewInfo);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), PhotoPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", (Serializable) photoPreviewInfos);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, ConstMessage.REQUEST_CODE_PREVIEW_PHOTO);
                } else {
                    // 不可编辑，必须跳转到图片详情
                    ActivityToPicDetailData jumpData = new ActivityToPicDetailData();
                    jumpData.setmFrom(mFrom);
                    jumpData.setmPicId(CommonTools.getlongFromString(itemInfo.getId()));
                    jumpData.setmThemeId(mRecordId + "");
                    // The value 4 is the same number handled by the case 4 branch of
                    // onActivityResult, which removes the photo whose id comes back.
                    jumpData.setmResultCode(4);
                    PictureDetailActivity.startThisActivity(GrowthPicManagerActivity.this, jumpData);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // The same listener is attached to views inside the popup menu and the download dialog, so
        // their ids are handled here too.
        switch (view.getId()) {
            case R.id.id_ib_back:
                back();
                break;
            case R.id.id_tv_right_btn:
                // From a record the button goes straight to edit mode; any other mFrom toggles the
                // popup menu.
                if (mFrom == 1) {
                    // 日志图片进入的，直接跳到编辑模式
                    switchActiviyMode(1);
                } else {
                    showMenu(view, this);
                }
                break;
            case R.id.menu_theme_details_manager_photo_lay:
                if (menuPop != null) {
                    menuPop.dismiss();
                }
                // 切换至图片管理模式
                switchActiviyMode(1);
                break;
            case R.id.menu_theme_details_share_lay:
                //分享
                if (menuPop != null) {
                    menuPop.dismiss();
                }
                //只获取指定某天成长值数据的分享地址.
                if (CommonTools.isListAvailable(mPhotoInfosList) == false) {
                    LogUtils.e("mPhotoInfosList is null");
                } else {
                    getAppointDayGrowShareUrl();
                }
                break;
            case R.id.growth_manager_delete:
                // 删除
                String ids = "";
                StringBuffer strBuf = new StringBuffer();
                for (ThemePhotoInfo themePhotoInfo : mPhotoInfosList) {
                    if (themePhotoInfo.isChecked()) {
                        if (strBuf.length() > 0) {
                            strBuf.append(",");
                        }

                        if (themePhotoInfo.getId() != null && themePhotoInfo.getId() != ""
                                && themePhotoInfo.getId().length() > 0) {
                            strBuf.append(themePhotoInfo.getId());
                        }
                    }
                }
                ids = strBuf.toString();
                // A blank result means nothing was checked, so no request is sent.
                if (StringUtils.isNotBlank(ids)) {
                    delPic(ids);
                } else {
                    CommonToast.showToast(this, "请选择需删除的图片");
                }

                break;
            case R.id.growth_manager_download:
                // 下载
                if (isDownLoadDigShow) {
                    // 下载过程的提示框正在显示
                    LogUtils.e("download Dialog is showing!");
                    return;
                }
                // Also ignores a tap that CommonTools.isFastDoubleClick reports as repeated too
                // quickly.
                if (CommonTools.isFastDoubleClick(500)) {
                    LogUtils.e("click too fast!");
                    return;
                }
                // Collects the saveName of every checked photo as a download URL.
                mDownloadUrls = new ArrayList<String>();
                for (ThemePhotoInfo themePhotoInfo : mPhotoInfosList) {
                    if (themePhotoInfo.isChecked()) {
                        mDownloadUrls.add(themePhotoInfo.getSaveName());
                    }
                }
                if (mDownloadUrls.size() > 0) {
                    // 下载图片
                    showDownloadProgressDialog(this, this);
                    // Results arrive two ways: start failures come as a message to mHandler, and
                    // completions come through DownloadCompleteReceiver.
                    mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/主题", null, ConstMessage.DOWN_PIC_LIST_MSG);
                } else {
                    CommonToast.showToast(this, "请选择需下载的图片");
                }
                break;
            case R.id.widget_dialog_ensure_and_cancel_cancel:
                // 关闭提示框
                if (mDialogEnsureAndCancel != null) {
                    mDialogEnsureAndCancel.dismiss();
                }
                break;
            case R.id.widget_download_num_dialog_reload:
                // 进度提示框，下载失败后重试按钮
                mDownloadUrls = new ArrayList<String>();
                for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos.size(); i++) {
                    DownloadImgInfo downloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
                    mDownloadUrls.add(downloadImgInfo.getUrl());
                }
                // 切换至初始状态
                switchDownloadProgressDialogMode(0);
                mDataHepler.downLoadFile(mHandler, mDownloadUrls, "LoveBaby/download/img/主题", null, ConstMessage.DOWN_PIC_LIST_MSG);
                break;
            case R.id.widget_download_num_dialog_cancel:
                // 进度提示框，取消按钮
                cancelDownload();
                break;
            default:
                break;
        }
    }

    /**
     * 用于menu显示后，popupwindow隐藏后，切回原来按钮图片
     */
    @Override
    public void onDismiss() {
        // Undoes the pressed icon that showMenu sets before showing the popup.
        mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed here and handled by back(); every other key goes to the
        // superclass.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;

            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * 退出界面或者还原界面
     */
    private void back() {
        // Back first leaves edit mode, then closes an open popup, and only after that finishes the
        // activity.
        if (mMode == 1) {
            // 切换到布局模式
            switchActiviyMode(0);
            return;
        }
        if ((menuPop != null) && menuPop.isShowing()) {
            menuPop.dismiss();
        } else {
            finish();
        }
    }

    /**
     * 切换activity模式，编辑和浏览
     *
     * @param mode
     */
    private void switchActiviyMode(int mode) {
        // mMode is stored first because notifyAdapter passes it to the adapter.
        mMode = mode;
        switch (mode) {
            case 0: // 布局模式
                mLlBottomBar.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.VISIBLE);
                // Restores the date title that edit mode replaced with "图片管理".
                mTvTitle.setText(mRecordDate);

                notifyAdapter();
                break;
            case 1: // 编辑模式

                mLlBottomBar.setVisibility(View.VISIBLE);
                mRightBtn.setVisibility(View.GONE);

                mTvTitle.setText("图片管理");
                notifyAdapter();
                break;
            default:
                break;
        }
    }

    private void notifyAdapter() {
        // The adapter gets the mode before redrawing, so every cell is redrawn for the current
        // mode.
        mPhotoManagerGridAdapter.setmIsManger(mMode);
        mPhotoManagerGridAdapter.notifyDataSetChanged();
    }

    /**
     * 显示menu弹出框
     *
     * @param view     弹在view下面
     * @param activity
     */
    private void showMenu(View view, Context activity) {
        // Nothing happens without an anchor view or a context.
        if (view == null || activity == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View conentView = layoutInflater.inflate(R.layout.menu_theme_details, null);
        LinearLayout layout_share = (LinearLayout) conentView.findViewById(R.id.menu_theme_details_share_lay);
        LinearLayout layoutManagerPhoto = (LinearLayout) conentView
                .findViewById(R.id.menu_theme_details_manager_photo_lay);
        ImageView layout_edit_theme_divider = (ImageView) conentView
                .findViewById(R.id.menu_theme_details_edit_theme_lay_divider);
        LinearLayout layout_edit_theme = (LinearLayout) conentView
                .findViewById(R.id.menu_theme_details_edit_theme_lay);
        ImageView layout_delete_theme_divider = (ImageView) conentView
                .findViewById(R.id.menu_theme_details_delete_theme_lay_divider);
        LinearLayout layout_delete_theme = (LinearLayout) conentView
                .findViewById(R.id.menu_theme_details_delete_theme_lay);

        // These item clicks come back to onClick, which dismisses the popup before acting.
        layout_share.setOnClickListener(this);
        layoutManagerPhoto.setOnClickListener(this);

        // 成长值图片管理不显示(编辑主题，删除主题)
        layout_edit_theme_divider.setVisibility(View.GONE);
        layout_edit_theme.setVisibility(View.GONE);
        layout_delete_theme_divider.setVisibility(View.GONE);
        layout_delete_theme.setVisibility(View.GONE);

        int mPopHeight = 110;
        // The popup and its dismiss listener are set up only the first time; later calls reuse the
        // same window.
        if (menuPop == null) {
            menuPop = new MenuPopupWindow(this, conentView, mPopHeight);
            menuPop.setOnDismissListener(this);
        }

        // Calling this while the popup is showing closes it, so the right button works as a
        // toggle.
        if (menuPop.isShowing()) {
            menuPop.dismiss();
        } else {
            mRightBtn.setImageResource(R.drawable.theme_cd_icon2_03);
            menuPop.showPopupWindow(mRightBtn, -11);
        }
    }

    /**
     * 显示下载进度提示框
     *
     * @param clickListener
     */
    private void showDownloadProgressDialog(Context context, View.OnClickListener clickListener) {
        // Set first so that the download button's guard rejects any further tap while this dialog
        // exists.
        isDownLoadDigShow = true;
        mMenuDialog = null;
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_download_num_dialog, null);

        mDownloadContentLayParent = (LinearLayout) contentView
                .findViewById(R.id.widget_download_num_dialog_download_content_parent);
        mDownloadContentLay = (LinearLayout) contentView
                .findViewById(R.id.widget_download_num_dialog_download_content_lay);
        mDownloadIco = (ImageView) contentView.findViewById(R.id.widget_download_num_dialog_download_ico);
        mDownloadNumTv = (TextView) contentView
                .findViewById(R.id.widget_download_num_dialog_download_complete_num);
        mDownloadSumTv = (TextView) contentView.findViewById(R.id.widget_download_num_dialog_download_sum);

        mDownloadFailContentTv = (TextView) contentView
                .findViewById(R.id.widget_download_num_dialog_download_fail_content);

        mCancelBtn = (Button) contentView.findViewById(R.id.widget_download_num_dialog_cancel);

        mDownloadBtnMargin = (ImageView) contentView.findViewById(R.id.widget_download_num_dialog_btn_margin);
        mDownloadReloadBtn = (Button) contentView.findViewById(R.id.widget_download_num_dialog_reload);

        // Mode 0 fills in "0" and "/N张" from mDownloadUrls and hides the failure views before the
        // dialog appears.
        switchDownloadProgressDialogMode(0);

        mDownloadNumDialog = new AlertDialog.Builder(this).create();
        // The window size and content are set after show(), once the dialog's window exists.
        mDownloadNumDialog.show();
        // 点击外部，不可取消
        mDownloadNumDialog.setCanceledOnTouchOutside(false);
        Window window = mDownloadNumDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is the screen width minus the margin on both sides; for example, a 1080 px
        // screen with a 40 px margin gives 1000 px.
        params.width = CommonTools.getScreenSize((Activity) context).getWidth()
                - context.getResources().getDimensionPixelSize(R.dimen.download_num_dialog_margin)
                * 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setContentView(contentView);

        mCancelBtn.setOnClickListener(clickListener);
        mDownloadReloadBtn.setOnClickListener(clickListener);

        // While the dialog is showing, the back key is swallowed, so only the cancel or reload
        // buttons act on it.
        mDownloadNumDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mDownloadNumDialog != null
                        && mDownloadNumDialog.isShowing()) {

                    return true;
                }
                return false;
            }
        });
    }

    private void dismissDownloadProgressDialog() {
        // 退出下载的提示框,不取消下载
        isDownLoadDigShow = false;
        // Clearing the failure count here means a dialog opened later starts from zero failures.
        downloadFail = 0;
        if (mDownloadNumDialog != null) {
            mDownloadNumDialog.dismiss();
        }
    }

    /**
     * 下载过程的提示框的模式改变函数
     *
     * @param mode 0:正常，1：下载失败
     */
    private void switchDownloadProgressDialogMode(int mode) {
        // The dialog views are null until showDownloadProgressDialog has run once; this also
        // protects the receiver's call to mode 1.
        if (mDownloadContentLayParent == null) {
            return;
        }
        switch (mode) {
            case 0:
                downloadFail = 0;// 下载失败个数重置为0
                mDownloadIco.setImageResource(R.drawable.download_icon1_03);
                mDownloadNumTv.setText("0");
                // For example, five URLs give "/5张"; the completed count starts at "0" and is
                // raised by the receiver.
                mDownloadSumTv.setText("/" + String.valueOf(mDownloadUrls.size()) + "张");

                mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color));

                mDownloadIco.setVisibility(View.VISIBLE);
                mDownloadContentLay.setVisibility(View.VISIBLE);
                mDownloadFailContentTv.setVisibility(View.GONE);
                mDownloadBtnMargin.setVisibility(View.GONE);
                mDownloadReloadBtn.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = mDownloadContentLayParent.getLayoutParams();
                layoutParams.height = (int) getResources().getDimension(R.dimen.download_num_dialog_toast_height);
                // -1 equals ViewGroup.LayoutParams.MATCH_PARENT. Each mode also sets its own
                // height for the content area.
                layoutParams.width = -1;
                mDownloadContentLayParent.setLayoutParams(layoutParams);
                break;
            case 1:
                // Failure mode: the progress content is hidden, the failure text and reload button
                // are shown, and the cancel button gets a second colour.
                mCancelBtn.setTextColor(getResources().getColor(R.color.widget_download_num_dialog_cancel_color2));

                mDownloadIco.setVisibility(View.GONE);
                mDownloadContentLay.setVisibility(View.GONE);
                mDownloadFailContentTv.setVisibility(View.VISIBLE);
                mDownloadBtnMargin.setVisibility(View.VISIBLE);
                mDownloadReloadBtn.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams2 = mDownloadContentLayParent.getLayoutParams();
                layoutParams2.height = (int) getResources().getDimension(
                        R.dimen.widget_dialog_ensure_and_cancel_toast_content_lay_height);
                layoutParams2.width = -1;
                mDownloadContentLayParent.setLayoutParams(layoutParams2);
                break;
            default:
                break;
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload() {
        // Dismissing does not change the reload button's visibility, so the check below still
        // shows which mode the dialog was in.
        dismissDownloadProgressDialog();
        // 仍在下载中时，取消正在进行的下载任务
        if ((mDownloadReloadBtn != null) && (mDownloadReloadBtn.getVisibility() == View.GONE)) {
            for (int i = 0; i < MyApplication.getInstance().mDownloadImgInfos.size(); i++) {
                DownloadImgInfo downloadImgInfo = MyApplication.getInstance().mDownloadImgInfos.get(i);
                // Failed entries were set to false by the receiver, so only tasks still marked as
                // downloading are cancelled. The stored id is a string and is parsed back to a
                // long.
                if (downloadImgInfo.isDownLoad()) {
                    mDataHepler.cancelDownLoadFile(Long.parseLong(downloadImgInfo.getDownloadId()));
                }
            }
        }
        // 未做删除文件处理
    }

    /**
     * 下载的广播接收
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so onReceive runs on the main thread and can update
            // the dialog's views directly.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // 遍历每个图片的downloadId.查找是否有downId
                Vector<DownloadImgInfo> downloadImgInfos = MyApplication.getInstance().mDownloadImgInfos;
                for (int i = 0; i < downloadImgInfos.size(); i++) {
                    DownloadImgInfo downloadImgInfo = downloadImgInfos.get(i);
                    // Ids are kept as strings in DownloadImgInfo, so the broadcast's long id is
                    // compared in string form.
                    if (downloadImgInfo.getDownloadId().equals(String.valueOf(downId))) {
                        // 判断下载结果
                        if (mDataHepler.getBytesAndStatus(downId)[2] == DownloadManager.STATUS_SUCCESSFUL) {
                            // 该任务下载成功
                            downloadImgInfos.remove(i);
                            if (mDownloadNumTv != null) {
                                mDownloadNumTv.setText(String.valueOf(Integer.valueOf(mDownloadNumTv.getText().toString())
                                        + 1));
                            }

                            // Tells the system about the new file at its save path so that it can
                            // be picked up as a picture.
                            CommonTools.updatePicFileToSystem(context, downloadImgInfo.getSavePath());
                        } else {
                            // 该任务下载失败
                            downloadImgInfo.setDownLoadStatus(false);
                            downloadFail += 1;
                        }
                    }
                }
                // 所有任务都已结束（成功或失败）
                if (mDownloadUrls != null && mDownloadNumTv != null
                        && (mDownloadUrls.size() == (downloadFail + Integer
                        .parseInt(mDownloadNumTv.getText().toString())))) {
                    if (downloadFail == 0) {
                        // 如果没有失败的,则退出下载对话框
                        dismissDownloadProgressDialog();
                        CommonToast.showToast(GrowthPicManagerActivity.this, "下载完成");
                    } else {
                        // For example, one failure shows "1张图片下载失败", and mode 1 then offers the
                        // reload button.
                        mDownloadFailContentTv.setText(downloadFail + "张图片下载失败");
                        // 重新下载
                        switchDownloadProgressDialogMode(1);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // Removes the first photo whose id matches the returned id; the break that
                    // follows also stops the for-each before it could continue over the list it
                    // just changed.
                    long id = data.getLongExtra("id", 0);
                    for (ThemePhotoInfo themePhotoInfo : mPhotoInfosList) {
                        if (CommonTools.getlongFromString(themePhotoInfo.getId()) == id) {
                            mPhotoInfosList.remove(themePhotoInfo);
                            break;
                        }
                    }
                    notifyAdapter();
                }
                break;
            case ConstMessage.REQUEST_CODE_PREVIEW_PHOTO://图片预览界面返回的处理
                if (resultCode == Activity.RESULT_OK) {
                    // The checked flags are applied to a copy, and the copy then refills the same
                    // list instance. A photo matches only when both its saveName and its id equal
                    // the preview entry; photos with no match keep their flag.
                    ArrayList<ThemePhotoInfo> themePhotoListInfos = new ArrayList<>();
                    themePhotoListInfos.addAll(mPhotoInfosList);
                    List<PhotoPreviewInfo> mPhotoPreviewInfos = (List<PhotoPreviewInfo>) data.getExtras().get("data");
                    for (PhotoPreviewInfo photoPreviewInfo : mPhotoPreviewInfos) {
                        for (ThemePhotoInfo themePhotoInfo : themePhotoListInfos) {
                            if (photoPreviewInfo != null && themePhotoInfo != null && themePhotoInfo.getSaveName().equals(photoPreviewInfo.getUrl()) && themePhotoInfo.getId().equals(photoPreviewInfo.getId())) {
                                if (photoPreviewInfo.isChecked()) {
                                    // 存在
                                    themePhotoInfo.setChecked(true);
                                } else {
                                    // 不存在
                                    themePhotoInfo.setChecked(false);
                                }
                            }
                        }
                    }
                    mPhotoInfosList.clear();
                    mPhotoInfosList.addAll(themePhotoListInfos);
                    notifyAdapter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取图片列表
     * @param paramStartIndex
     */
    private void getPicInfoList(final int paramStartIndex) {
        // Stored before posting so that the response handler knows whether this was the first
        // page.
        mRequestStartIndex = paramStartIndex;
        Map<String, Object> requestData = new HashMap<String, Object>();
        String url = Constants.ServerURL.uploadnotedetail;
        // mFrom 1 loads a record by its id and mFrom 2 loads a day by its date; any other value
        // keeps uploadnotedetail and sends no key.
        if (mFrom == 1) {
            url = Constants.ServerURL.uploadnotedetail;
            requestData.put("id", mRecordId);
        } else if (mFrom == 2) {
            url = Constants.ServerURL.growthdetail;
            requestData.put("originalCreateTime", mRecordDate);
        }
        requestData.put("startIndex", paramStartIndex);
        // Asks for 21 items while only 20 are kept per page; the extra item only signals that more
        // pages exist.
        requestData.put("pageSize", 21);
        HttpUtil.post(url, requestData, loginuser, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject paramData) {
                super.onSuccess(paramData);
                handleggetPicInfoListBack(0, "", paramData);
            }

            @Override
            public void onFailed(int paramFailCode, String paramFailMessage) {
                super.onFailed(paramFailCode, paramFailMessage);
                handleggetPicInfoListBack(paramFailCode, paramFailMessage, null);
            }
        });
    }

    private void handleggetPicInfoListBack(int paramCode, String paramMsg, JSONObject paramData) {
        // Both the success path and the failure path close the loading dialog and end the refresh
        // animation.
        LoadingDialog.closeLoadingDialog();
        mPhotoManagerGridview.onRefreshComplete();

        if (paramCode != 0) {
            BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The response's "list" field is parsed into ThemePhotoInfo objects.
                List<ThemePhotoInfo> tempListData = JSONObject.parseArray(paramData.getString("list"),
                        ThemePhotoInfo.class);
                if (tempListData == null) {
                    LogUtils.e("tempListData is null!");
                } else {
                    int iSize = tempListData.size();
                    // 请求的是首页时候清空数据集合
                    if (mRequestStartIndex == 0) {
                        mPhotoInfosList.clear();
                    }
                    // For example, 21 items returned enables pulling up, drops the 21st, adds 20
                    // and moves the offset to 20, so the next pull-up requests from 20 and fetches
                    // the dropped item again. With 13 items only pull-down stays enabled.
                    if (iSize > 20) {// 如果分页下载的图片超过20张，则表明还有更多图片
                        mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.BOTH);
                        tempListData.remove(iSize - 1);// 移除多余的一项
                    } else {
                        mPhotoManagerGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    mPhotoInfosList.addAll(tempListData);
                    mRequestStartIndex = mPhotoInfosList.size();
                }
                // Runs even when the list was null, so the grid is redrawn either way.
                mPhotoManagerGridAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除图片
     * @param paramPicIdList
     */
    private void delPic(String paramPicIdList) {
        Map<String, Object> requestData = new HashMap<String, Object>();
        String url = Constants.ServerURL.uploadnotedetail;
        // Record photos are deleted with the record id; day photos are deleted by ids alone. Any
        // other mFrom keeps uploadnotedetail.
        if (mFrom == 1) {
            url = Constants.ServerURL.delgrowthrecordpic;
            requestData.put("id", mRecordId);
        } else if (mFrom == 2) {
            url = Constants.ServerURL.delgrowthpic;
        }
        requestData.put("ids", paramPicIdList);
        HttpUtil.post(url, requestData, loginuser, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject paramData, String paramSuccessMessage) {
                super.onSuccess(paramData);
                handleDelPicBack(0, paramSuccessMessage, paramData);
            }

            @Override
            public void onFailed(int paramFailCode, String paramFailMessage) {
                super.onFailed(paramFailCode, paramFailMessage);
                handleDelPicBack(paramFailCode, paramFailMessage, null);
            }
        });
    }

    private void handleDelPicBack(int paramCode, String paramMsg, JSONObject paramData) {
        if (paramCode != 0) {
            BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Rather than reloading from the server, the checked photos are removed locally.
                // They are removed from a copy, so that mPhotoInfosList is not changed while it is
                // being iterated.
                List<ThemePhotoInfo> themePhotoListInfos = new ArrayList<ThemePhotoInfo>();
                themePhotoListInfos.addAll(mPhotoInfosList);
                for (ThemePhotoInfo themePhotoInfo : mPhotoInfosList) {
                    if (themePhotoInfo.isChecked()) {
                        themePhotoListInfos.remove(themePhotoInfo);
                    }
                }
                mPhotoInfosList.clear();
                mPhotoInfosList.addAll(themePhotoListInfos);
                notifyAdapter();
                BaseToast.showTextShort(this, paramMsg);
                MyObservable.getInstance().setDataChange(0);//发送数据变化的通知
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Being static, the class holds no implicit reference to the activity, and the weak reference
     * lets queued messages be ignored once the activity is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<GrowthPicManagerActivity> activityWeakReference;

        public MyHandler(GrowthPicManagerActivity activity) {
            activityWeakReference = new WeakReference<GrowthPicManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GrowthPicManagerActivity mActivity = activityWeakReference.get();
            if (mActivity != null) {
                Bundle bundle = msg.getData();
                // The status code is read from the message's data bundle before the message type
                // is checked.
                int statusCode = bundle.getInt("STATUS_CODE");
                String statusMsg = null;
                switch (msg.what) {
                    case ConstMessage.DOWN_PIC_LIST_MSG:
                        if (statusCode == 10000) {
                            // 都是任务启动失败
                            statusMsg = bundle.getString("STATUS_MSG");
                            CommonToast.showToast(mActivity, statusMsg);
                            // Dismissing resets isDownLoadDigShow, so the download button can be
                            // used again.
                            if (mActivity.mDownloadNumDialog != null) {
                                // 任务启动失败，关闭下载提示框
                                mActivity.dismissDownloadProgressDialog();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }


    /**
     * 获取指定某天成长值列表数据的分享详情地址
     */
    private void getAppointDayGrowShareUrl() {
        Map<String, Object> requestData = new HashMap<String, Object>();
        // The share URL is requested by the record date alone, with no photo ids.
        requestData.put("originalCreateTime", mRecordDate);
        HttpUtil.post(Constants.ServerURL.getgrowsetshareurl, requestData, loginuser, new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject paramData) {
                super.onSuccess(paramData);
                handleGetAppointDayGrowShareUrl(0, "", paramData);
            }

            @Override
            public void onFailed(int paramFailCode, String paramFailMessage) {
                super.onFailed(paramFailCode, paramFailMessage);
                handleGetAppointDayGrowShareUrl(paramFailCode, paramFailMessage, null);
            }
        });
    }

    private void handleGetAppointDayGrowShareUrl(int paramCode, String paramMsg, JSONObject paramData) {
        if (paramCode != 0) {
            BaseToast.makeText(this, paramMsg, Toast.LENGTH_SHORT).show();
        } else {
            try {
                //获取分享所需数据
                if (CommonTools.isListAvailable(mPhotoInfosList) == false) {
                    LogUtils.e("mPhotoInfosList is null>error!");
                } else {

                    // The share link comes from the response's "url" field.
                    String shareUrl = CommonTools.getStringFromObj((String) paramData.get("url"));

                    ShareData shareData = new ShareData();

                    shareData.setmShareUrl(StringUtils.getUrlStr(shareUrl));
                    String babyName = "";
                    // The name of the logged-in user's baby is used when available, with "宝宝" as
                    // the fallback.
                    if (loginuser != null && loginuser.getBabyInfo() != null) {
                        babyName = loginuser.getBabyInfo().getName();
                    } else {
                        babyName = "宝宝";
                    }
                    shareData.setmBabyName(babyName);

                    //获取图片压缩地址
                    int screenWidth = CommonTools.getScreenWidth(this);
                    // The first photo's saveName gets a suffix carrying the screen width; for
                    // example, a width of 1080 gives saveName + "?imageView2/2/w/1080".
                    String mPicCompressPath = mPhotoInfosList.get(0).getSaveName() + "?imageView2/2/w/" + screenWidth;
                    shareData.setmPicUrl(mPicCompressPath);
                    UmengShare.showSharePopWindow(this, shareData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置右上角按钮的图片
     */
    private void setRightBtImage() {
        // The button is always visible here; only its image, and for records its label, depend on
        // mFrom.
        mRightBtn.setVisibility(View.VISIBLE);
        if (mFrom == 1) {
            mRightBtn.setImageResource(R.drawable.grow_upload_detail_pic_manager_bt_selector);
            // From a record the button opens photo management straight away, not the menu.
            ((TextView) findViewById(R.id.id_tv_right_btn_word)).setText(R.string.menu_theme_details_manager_photo);
        } else if (mFrom == 2) {
            mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
        } else {
            mRightBtn.setImageResource(R.drawable.theme_cd_icon_03);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pulling down reloads from offset 0, which makes the response handler replace the whole
        // list.
        getPicInfoList(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (mPhotoInfosList == null) {
            LogUtils.e("mPhotoInfosList is null!");
        } else {
            // Pulling up uses the number of photos already loaded as the next offset, so pages
            // continue where the last one ended.
            int size = mPhotoInfosList.size();
            getPicInfoList(size);
        }
    }
}
