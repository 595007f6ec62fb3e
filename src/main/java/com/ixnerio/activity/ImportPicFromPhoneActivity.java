/*
 * Shows the phone's pictures grouped by day and lets the user pick some. The picks go on to a
 * template editor, a picture-book style chooser, or an upload request. onCreate reads the launch
 * extras, builds the views and list adapter, then starts a background media-store scan whose
 * results return to the main thread through mHandler. The album popup switches the list between
 * all pictures and one folder, rebuilding day groups from the flat list held in mOneDirInfoList.
 * Selection is tracked by path in the static mSPathListSelected and copied onto picture entries
 * before each list refresh. release empties the shared lists and detaches the static grid
 * listeners on destroy.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnerio.contant.ConstMessage;
import com.ixnerio.R;
import com.ixnerio.adapter.ImageFloderAdapter;
import com.ixnerio.adapter.ImportPicGridAdapter;
import com.ixnerio.adapter.ImportPicListAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.network.BaseNetworkUtils;
import com.ixnerio.pojo.ImageFloder;
import com.ixnerio.pojo.ImportPicInfo;
import com.ixnerio.pojo.ImportPicList;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.ImageTools;
import com.ixnerio.utils.ImageUploadUtil;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.views.widget.DialogEnsureAndCancelBtChangable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 从手机导入照片界面
 **/
public class ImportPicFromPhoneActivity extends BaseActivity {

    /**
     * Screen size in pixels, read in onCreate after the views and listeners are set up.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    private Button mBtphotoEnsure;
    private ToggleButton mTbTopDir;
    private TextView mTvPreview;
    private TextView mTvCompress;
    /**
     * Folder paths already turned into an ImageFloder during the scan, so each folder is counted
     * once. It is set to null when the scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Album popup entries. After the scan, index 0 is the all-pictures entry and the rest are
     * scanned folders.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Day groups for all pictures. They are filled on the main thread when the scan finishes and
     * shown when the popup's first entry is chosen.
     */
    private ArrayList<ImportPicList> mAllPicInfoDayList = new ArrayList<>();
    /**
     * Day groups for the folder chosen in the popup, rebuilt in place on each folder switch.
     */
    private ArrayList<ImportPicList> mAlbumPicInfoDayList = new ArrayList<>();
    private ImportPicListAdapter mImportPicListAdapter;
    /**
     * Every scanned picture, newest first. It is static, so it outlives this instance until
     * release empties it.
     */
    public static ArrayList<ImportPicInfo> mAllPicInfoList = new ArrayList<>();
    /**
     * Flat list behind the rows on screen: either the same object as mAllPicInfoList or one
     * folder's pictures. Its order matches the flattened day groups, which getIndexInALlPic relies
     * on.
     */
    public static ArrayList<ImportPicInfo> mOneDirInfoList = new ArrayList<>();
    /**
     * Paths the user has picked. Its size drives the ensure button counter, and it is the list
     * passed on or uploaded.
     */
    public static ArrayList<String> mSPathListSelected = new ArrayList<>();
    private PopupWindow popupWindow;
    private ListView dirListView;
    private View dirview;
    private ImageFloderAdapter floderAdapter;
    private ListView mIvImportPic;
    private RelativeLayout mRlTop;
    /**
     * Popup position last chosen. It starts at 0, the all-pictures entry shown when the screen
     * opens.
     */
    private int mISelectDirIndex = 0;
    /**
     * Upload target read from the "data" extra. Without it, the plain upload path sends no
     * request.
     */
    private UpPhotoGroupInfo mUpPhotoGroupInfo = null;
    /**
     * Toggled by the compress text view and read by upLoadPhoto when the record reply arrives.
     */
    private boolean mIsCompress = false;
    private Boolean isTemplete = false; // 是否为模板过来的 图片
    public static int picNumber; // 模板的图片数量
    private  String picUrl; // 用户制作模板的预览图片
    private int templateId;
    private boolean isMake;
    private boolean isPicBook;//是否是精品绘本的图片选择页
    private int minPage;//精品绘本起始页数
    private int productId;//精品绘本产品id
    /**
     * Created with the activity on the main thread, so its messages and posted runnables run there
     * in the order they are queued.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int iWhat = msg.what;
            Bundle bundle = msg.getData();
            // Messages sent with sendEmptyMessage carry an empty Bundle, so this reads 0 for them.
            int statusCode = bundle.getInt("STATUS_CODE");
            switch (iWhat) {
                // Sent after the scan thread posts its data. The post was queued first, so
                // mAllPicInfoDayList is already filled when this runs.
                case ConstMessage.SCANN_LOCAL_PIC_BACK:// 本地图片列表
                    LoadingDialog.closeLoadingDialog();
                    setAppoingDirPicData(mAllPicInfoDayList);
                    break;
                case ConstMessage.ADD_UPLOAD_PHOTO_RECORD_MSG: {//发送上传记录请求
                    LoadingDialog.closeLoadingDialog();
                    // Status 0 means the record was created, and its JSON text is handed to
                    // upLoadPhoto.
                    if (statusCode == 0) {//成功获取记录
                        String result = bundle.getString("result");
                        upLoadPhoto(result);
                    } else {//错误码处理
                        // Only code 10000 shows the server's message. Any other non-zero code ends
                        // with the dialog closed and no message.
                        if (statusCode == 10000) {
                            String sRet = bundle.getString("STATUS_MSG");
                            CommonToast.showToast(getApplicationContext(), sRet);
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Mobile-data confirmation dialog, kept in a field so its own button listeners can dismiss it.
     */
    DialogEnsureAndCancelBtChangable mNetCheckDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_pic_from_phone);
        // Extras must be read before initData, which configures the adapter from isTemplete,
        // isPicBook, minPage and picNumber.
        getTempleteInfo();
        // Views must exist before initData sets the adapter and showMultiSelect writes the button
        // text.
        initView();
        initData();
        initListener();
        // 获取屏幕信息
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mScreenWidth = outMetrics.widthPixels;
        // The asynchronous scan starts last, after the adapter and listeners are in place.
        getImages();
    }

    //获取Intent传过来的信息
    private void getTempleteInfo() {
        Intent intent = getIntent();
        isTemplete = intent.getBooleanExtra("isTemplete", false);
        // picNumber is static, so each launch overwrites it. It is 0 when the extra is absent.
        picNumber = intent.getIntExtra("picNumber",0);
        picUrl = intent.getStringExtra("picUrl");
        // -1 when no template id is passed.
        templateId = intent.getIntExtra("templateId", -1);
        isMake = getIntent().getBooleanExtra("isMake",false);
        isPicBook = intent.getBooleanExtra("isPicBook", false);
        minPage = intent.getIntExtra("minPage",0);
        productId = intent.getIntExtra("productId",0);
    }

    private void initView() {
        super.initTopView();
        mTvTitle.setVisibility(View.GONE);
        mTbTopDir = (ToggleButton) findViewById(R.id.tb_top_dir_change);
        mTbTopDir.setVisibility(View.VISIBLE);
        mIvImportPic = (ListView) findViewById(R.id.list_import_pic_list);
        mBtphotoEnsure = (Button) findViewById(R.id.bt_import_pic_selected_photo);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        mTvPreview = (TextView) findViewById(R.id.bt_import_pic_preview);
        mTvCompress = (TextView) findViewById(R.id.tb_import_pic_compress);
    }

    private void initData() {
        // 通过其他位置进入到本页
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When present, the "data" extra is the group that the plain upload flow adds photos
            // to.
            mUpPhotoGroupInfo = (UpPhotoGroupInfo) bundle.getSerializable("data");
        }
        // The adapter starts bound to mAllPicInfoDayList, which stays empty until the scan result
        // arrives.
        if (mImportPicListAdapter == null) {
            mImportPicListAdapter = new ImportPicListAdapter(this, mAllPicInfoDayList);
            mImportPicListAdapter.setTemplete(isTemplete);
            mImportPicListAdapter.isPicBook(isPicBook);
            if(isPicBook) {
                mImportPicListAdapter.setMinPage(minPage);
            }
            // The adapter receives the required picture count only in template mode.
            if (mImportPicListAdapter.isTemplete()) {
                mImportPicListAdapter.setPicNumber(picNumber);
            }
        }
        mIvImportPic.setAdapter(mImportPicListAdapter);
        mIvImportPic.setDividerHeight(0);
        mIvImportPic.setOnScrollListener(ImageLoaderUtils.getPauseOnScrollListener());
        // Sets the counter text and preview visibility from any selection already held in the
        // static list.
        showMultiSelect();
    }

    private void initListener() {
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportPicFromPhoneActivity.this.finish();
            }
        });
        //  单击多选监听，更改类
        ImportPicGridAdapter.setmClickListener(new ImportPicGridAdapter.ItemImportPicGridClickSelListener() {
            @Override
            public void onClick(int position, String path, boolean isSel) {
                // Each selection change refreshes the counter text and the preview button.
                showMultiSelect();
            }
        });

        // 点击预览监听
        ImportPicGridAdapter.setmPreviewClickListener(new ImportPicGridAdapter.ItemImportPicPreviewClickListener() {
            @Override
            public void onClick(int parentIndex, int position, String path, boolean isSel) {
                // parentIndex is the day group and position is the picture within it. The result
                // indexes the flat list mOneDirInfoList.
                int tempIndex = getIndexInALlPic(parentIndex, position);
                if (tempIndex < 0) {
                    BaseToast.showTextLong(ImportPicFromPhoneActivity.this, "选择的数据错误");
                } else {
                    // Marks the selected entries in the flat list before the preview opens. A
                    // false result means the flat list is empty, and no preview starts.
                    boolean bRet = synchSelStatusToAllPicList();
                    if (!bRet) {
                        LogUtils.e("synchSelStatusToAllPicList >error!");
                    } else {
                        // Picture-book mode is checked first, so it wins when both mode flags are
                        // set.
                        if(isPicBook) {
                            Intent intent = new Intent(ImportPicFromPhoneActivity.this, ImportPicPreviewActivity.class);
                            intent.putExtra("bookNumber",picNumber);
                            intent.putExtra("isPicBook", isPicBook);
                            intent.putExtra("tempIndex", tempIndex);
                            startActivity(intent);
                        } else if (isTemplete) {
                            // 模板过来的
                            Intent intent = new Intent(ImportPicFromPhoneActivity.this, ImportPicPreviewActivity.class);
                            intent.putExtra("picNum", picNumber);
                            intent.putExtra("isTemplate", isTemplete);
                            intent.putExtra("tempIndex", tempIndex);
                            startActivity(intent);
                        } else {
                            // 照片过来的
                            ImportPicPreviewActivity.startThisActivity(ImportPicFromPhoneActivity.this, null, tempIndex);
                        }

                    }
                }
            }
        });

        mTbTopDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListDirPopupWindw();
            }
        });

        mBtphotoEnsure.setOnClickListener(new View.OnClickListener() {// 进入上传照片
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and nothing else happens.
                if (mSPathListSelected == null || mSPathListSelected.size() == 0) {
                    CommonToast.showToast(ImportPicFromPhoneActivity.this, getResources().getString(R.string.more_than_one_pic));
                } else {
                    if (isTemplete) {
                        // Template mode needs exactly picNumber pictures. For example, picNumber 4
                        // with 3 picked shows the fill prompt instead of opening the editor.
                        if(picNumber==mSPathListSelected.size()) {
                            Intent intent = new Intent(ImportPicFromPhoneActivity.this, TempleteDiyActivity.class);
                            intent.putExtra("picNumber", picNumber);
                            intent.putExtra("photoList", mSPathListSelected);
                            intent.putExtra("picUrl", picUrl);
                            intent.putExtra("templateId", templateId);
                            intent.putExtra("isMake", isMake);
                            startActivity(intent);
                        }else{
                            CommonToast.showToast(ImportPicFromPhoneActivity.this, "请选满"+picNumber+"张图片", 0);
                        }
                    } else if(isPicBook){
                        //不满足最小起始页数
                       if(minPage>mSPathListSelected.size()){
                           BaseToast.makeText(mActivty, "该产品起始数量为" + minPage, BaseToast.LENGTH_SHORT)
                                   .show();
                       }else{
                           Intent intent = new Intent(ImportPicFromPhoneActivity.this, StyleChooseActivity.class);
                           intent.putExtra("isPicBook", isPicBook);
                           intent.putExtra("picnum", mSPathListSelected.size());
                           intent.putStringArrayListExtra("pics", mSPathListSelected);
                           intent.putExtra("productId", productId);
                           startActivity(intent);
                           finish();
                       }
                    } else {
                        // Plain mode checks the network type before sending the upload record
                        // request.
                        importGrowthOrThemeCheckNet(); // 上传照片检测网络
                    }
                }
            }
        });

        mTvPreview.setOnClickListener(new View.OnClickListener() { // 进入预览照片的界面
            @Override
            public void onClick(View v) {
                // Previews only the selected paths, starting at the first one.
                ImportPicPreviewActivity.startThisActivity(ImportPicFromPhoneActivity.this, mSPathListSelected, 0);
            }
        });

        mTvCompress.setOnClickListener(new View.OnClickListener() { // 设置照片压缩
            @Override
            public void onClick(View v) {
                // Flips the flag and swaps the checkbox icon. The flag is read only when the
                // upload record reply arrives.
                mIsCompress = !mIsCompress;
                setCompressPic(mIsCompress);
            }
        });
    }

    private void setCompressPic(boolean bIsCompress) { // 照片查看与压缩设置
        int i = (bIsCompress) ? R.drawable.gouxuan_icon1_07 : R.drawable.gouxuan_icon2_07;
        Drawable leftDrawable = getResources().getDrawable(i);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // own minimum width and height.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mTvCompress.setCompoundDrawables(leftDrawable, null, null, null);
    }

    //检测网络,选择是否上传
    private void importGrowthOrThemeCheckNet() {
        BaseNetworkUtils.NetType netType = BaseNetworkUtils.getAPNType(this);
        // No network shows a toast only. Wifi uploads straight away. Any other network type asks
        // first with a dialog.
        if (netType == BaseNetworkUtils.NetType.NoneNet) {
            BaseToast.showTextShort(this, "没有可用的网络");
        } else if (netType == BaseNetworkUtils.NetType.Wifi) {
            importGrowthOrTheme();
        } else {
            // The first listener continues the upload and the second opens the wifi settings. Both
            // dismiss the dialog first.
            mNetCheckDlg = new DialogEnsureAndCancelBtChangable(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNetCheckDlg.dismiss();
                    importGrowthOrTheme();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNetCheckDlg.dismiss();
                    CommonTools.openWifiSettingPage(ImportPicFromPhoneActivity.this);
                }
            });
            mNetCheckDlg.showDialog();
            mNetCheckDlg.setEnsureAndCancel("继续上传", "去设置");
            mNetCheckDlg.setTitle("切换至wifi");
        }
    }

    private void importGrowthOrTheme() { //检查网络后，上传
        LogUtils.i("--OnClickListener----mUpPhotoGroupInfo------>" + mUpPhotoGroupInfo);
        // Without an upload group nothing is sent, and no loading dialog is shown.
        if (mUpPhotoGroupInfo != null) {
            LoadingDialog.showLoadingDialog(this, false);
            Map<String, Object> requestData = new HashMap<String, Object>();
            // The request carries the number of picked photos and the group's type.
            requestData.put("total", mSPathListSelected.size());
            requestData.put("type", mUpPhotoGroupInfo.getType());
            // subjectId is added only when the group has a non-null, non-empty id.
            if (mUpPhotoGroupInfo.getId() != null && !"".equals(mUpPhotoGroupInfo.getId())) {//主题类或其他
                //主题类
                requestData.put("subjectId", mUpPhotoGroupInfo.getId());
            }
            // The reply arrives in mHandler as ADD_UPLOAD_PHOTO_RECORD_MSG, which closes the
            // loading dialog and calls upLoadPhoto on status 0.
            mDataHepler.addUploadPhotoRecord(mHandler, requestData);
        }
    }

    /**
     * 利用ContentProvider扫描手机中的图片，扫描在子线程中完成
     */
    private void getImages() {
        // Without mounted external storage no scan runs, so the list and the album popup stay
        // empty.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            BaseToast.makeText(this, "暂无外部存储", BaseToast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        LoadingDialog.showLoadingDialog(this, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(mAllPicInfoList == null) {
                    mAllPicInfoList = new ArrayList<>();
                }
                // Aliases the flat list to all pictures, matching the popup's default first entry.
                mOneDirInfoList = mAllPicInfoList;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // A null projection returns every column; only the DATA column, the file path, is
                // read.
                Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, null);
                final List<ImageFloder> scannedFloders = new ArrayList<ImageFloder>();
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (ImageTools.isImage(path)) {
                        // The file time gives both the sort key and the date string that groups
                        // pictures by day.
                        long tempCreateDate = FileTools.getImageFileCreateTime(path);
                        ImportPicInfo temInfo = new ImportPicInfo();
                        temInfo.setmLPicCreate(tempCreateDate);
                        temInfo.setmPicCreateDate(CommonTools.getDateStringByMillSecond(tempCreateDate));
                        temInfo.setmPath(path);
                        // Every image path is added here, even when its folder is skipped below.
                        mAllPicInfoList.add(temInfo);
                        // 获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        // Only the first picture seen in a folder creates that folder's album
                        // entry and becomes its cover.
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                        }
                        if (parentFile.list() == null) {
                            continue;
                        }
                        // The count comes from the folder's file names, matched case-sensitively
                        // on .jpg, .png and .jpeg. It can therefore differ from the number of
                        // media-store rows for that folder.
                        int picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        }).length;
                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                        imageFloder.setCount(picSize);
                        // Folders with no matching names get no album entry, but their pictures
                        // stay in the all-pictures list.
                        if (picSize > 0) {
                            scannedFloders.add(imageFloder);
                        }
                    }
                }
                // Sorting newest first puts pictures with the same day next to each other, which
                // the grouping in makeAllPicInfoList needs.
                sortPicInfo(mAllPicInfoList);
                // Groups are built into a local list, so the adapter's list is only changed on the
                // main thread below.
                final ArrayList<ImportPicList> tempDayList = new ArrayList<>();
                makeAllPicInfoList(mAllPicInfoList, tempDayList);
                mCursor.close();
                // The set is not used after the scan; release checks it for null.
                mDirPaths = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the day groups and appends the folders, then puts the
                        // all-pictures entry at index 0.
                        mAllPicInfoDayList.clear();
                        mAllPicInfoDayList.addAll(tempDayList);
                        mImageFloders.addAll(scannedFloders);
                        addAllPicDirToList(mAllPicInfoList);
                        if (floderAdapter != null) {
                            floderAdapter.notifyDataSetChanged();
                        }
                    }
                });
                // Queued after the runnable above, so the handler shows the list only after the
                // data has been swapped in.
                mHandler.sendEmptyMessage(ConstMessage.SCANN_LOCAL_PIC_BACK);
            }
        }).start();
    }

    /**
     * 在相册列表最前面加入“所有图片”一项
     *
     * @param mAllPicInfoDayList
     */
    private void addAllPicDirToList(ArrayList<ImportPicInfo> mAllPicInfoDayList) {
        // With no pictures, no entry is added. The folder list is then empty as well, since every
        // folder comes from a scanned picture.
        if (mAllPicInfoDayList == null || mAllPicInfoDayList.size() == 0) {
            LogUtils.e("addAllPicDirToList input error!");
            return;
        }
        ImageFloder imageFloder = new ImageFloder();
        // An empty dir marks this entry. Choosing index 0 uses mAllPicInfoList instead of reading
        // a folder from disk.
        imageFloder.setDir("");
        imageFloder.setName(getResources().getString(R.string.import_pic_all_pic));
        // The cover is the first entry, which is the newest picture once sorted. The count is the
        // total number of pictures.
        imageFloder.setFirstImagePath(mAllPicInfoDayList.get(0).getmPath());
        imageFloder.setCount(mAllPicInfoDayList.size());
        mImageFloders.add(0, imageFloder);
    }

    public void setAppoingDirPicData(ArrayList<ImportPicList> paramPicInfoList) {
        // Marks stored selections on the groups first, so the rows show them, then hands the
        // groups to the adapter.
        checkPicListSelectStatus(paramPicInfoList);
        if (mImportPicListAdapter == null) {
            mImportPicListAdapter = new ImportPicListAdapter(this, paramPicInfoList);
            mIvImportPic.setAdapter(mImportPicListAdapter);
        } else {
            mImportPicListAdapter.setGrownSetList(paramPicInfoList);
        }
    }

    private void initListDirPopupWindw() {//显示相册列表
        // The popup, its list and its adapter are created once and reused. mImageFloders is the
        // adapter's list, so later scan results reach it through notifyDataSetChanged.
        if (popupWindow == null) {
            dirview = LayoutInflater.from(this).inflate(R.layout.image_select_dirlist, null);
            dirListView = (ListView) dirview.findViewById(R.id.id_list_dirs);
            popupWindow = new PopupWindow(dirview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            floderAdapter = new ImageFloderAdapter(this, mImageFloders);
            dirListView.setAdapter(floderAdapter);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(mRlTop, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDismiss() {
                // Unchecks the top toggle whenever the popup closes, however it was dismissed.
                mTbTopDir.setChecked(false);
            }
        });
        // The click listener is set again on each opening and reads the current mImageFloders.
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the entry already shown only closes the popup.
                if(position == mISelectDirIndex) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    LogUtils.d("selected the same dir");
                    return;
                } else {
                    mISelectDirIndex = position;
                }
                String tempTitle = mImageFloders.get(position).getName();
                // The toggle shows the chosen album name in both its checked and unchecked states.
                mTbTopDir.setTextOn(tempTitle);
                mTbTopDir.setTextOff(tempTitle);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Any position other than 0 reads that folder from disk, sorts it newest first and
                // regroups it into mAlbumPicInfoDayList.
                if(position != 0) { // 不在所有图片路径，刷新二级界面
                    mOneDirInfoList = getAppointPathPicInfoList(mImageFloders.get(position).getDir());
                    sortPicInfo(mOneDirInfoList);
                    makeAllPicInfoList(mOneDirInfoList, mAlbumPicInfoDayList);
                    setAppoingDirPicData(mAlbumPicInfoDayList);
                } else { // 选中所有图片
                    // Position 0 reuses the scanned data without reading the disk again.
                    mOneDirInfoList = mAllPicInfoList;
                    setAppoingDirPicData(mAllPicInfoDayList);
                }
            }
        });
    }

    /**
     * Lists a folder's pictures straight from the file system rather than the media store. A null,
     * empty or nonexistent path gives an empty list, and a file path is replaced by its parent
     * folder.
     */
    public ArrayList<ImportPicInfo> getAppointPathPicInfoList(String paramPath) {

        if (paramPath == null || "".equals(paramPath)) {
            LogUtils.e("path error!");
            return new ArrayList<ImportPicInfo>();
        }

        // 获取指定路径下的所有图片名称
        File tempFile = new File(paramPath);
        if (!tempFile.exists()) {
            LogUtils.e("the file is not exist!");
            return new ArrayList<ImportPicInfo>();
        }

        if (!tempFile.isDirectory()) {
            tempFile = tempFile.getParentFile();
        }

        List<String> imageList = new ArrayList<String>();
        File mImgDir = tempFile;
        // Names are matched case-sensitively on the three extensions. Arrays.asList wraps the name
        // array in a fixed-size list.
        imageList = Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }

        }));
        String absFullPath = null;
        String absFilePath = mImgDir.getAbsolutePath();
        ArrayList<ImportPicInfo> tempResultList = new ArrayList<ImportPicInfo>();

        ImportPicInfo tempPicInfo = null;
        for (String tempPath : imageList) {
            absFullPath = absFilePath + File.separator + tempPath;
            tempPicInfo = new ImportPicInfo();
            File imageFile = new File(absFullPath);
            // Skips any name whose file no longer exists when it is checked.
            if (!imageFile.exists()) {
                continue;
            }
            long dateSend = FileTools.getImageFileCreateTime(absFullPath);
            tempPicInfo.setmPicCreateDate(CommonTools.getDateStringByMillSecond(dateSend));
            tempPicInfo.setmLPicCreate(dateSend);
            tempPicInfo.setmPath(absFullPath);
            tempResultList.add(tempPicInfo);
        }
        return tempResultList;
    }

    /**
     * Sorts in place, newest first, by the numeric creation time. For example, times 2000 and 1000
     * compare as -1, so 2000 comes first; equal times compare as 0.
     */
    public void sortPicInfo(ArrayList<ImportPicInfo> paramPicInfoList) {
        if (paramPicInfoList == null || paramPicInfoList.size() == 0) {
            return;
        }
        Collections.sort(paramPicInfoList, new Comparator<ImportPicInfo>() {
            public int compare(ImportPicInfo lhs, ImportPicInfo rhs) {
                return lhs.getmLPicCreate() > rhs.getmLPicCreate() ? -1 : (lhs.getmLPicCreate() < rhs.getmLPicCreate() ? 1 : 0);
            }
        });
    }

    /**
     * Sets the select flag on each picture whose path is in mSPathListSelected. It only ever sets
     * flags to true and never clears one.
     */
    public void checkPicListSelectStatus(ArrayList<ImportPicList> paramPicDayInfoList) {
        if (paramPicDayInfoList == null) {
            LogUtils.e("paramPicDayInfoList is null!");
            return;
        }

        ArrayList<ImportPicInfo> tempInfoList = null;
        for (ImportPicList tempDayInfo : paramPicDayInfoList) {
            tempInfoList = tempDayInfo.getmInfoList();
            if (tempInfoList == null || tempInfoList.size() == 0) {
                continue;
            }
            for (ImportPicInfo tempPicInfo : tempInfoList) {
                if (mSPathListSelected.contains(tempPicInfo.getmPath())) {
                    tempPicInfo.setmIsSelect(true);
                }
            }
        }
    }

    /**
     * Splits a date-sorted flat list into day groups by comparing each date string with the first
     * picture of the current group. For example, dates D1, D1, D2 give a D1 group of two and a D2
     * group of one. On null or empty input it returns before clearing, so the target keeps its old
     * groups.
     */
    public void makeAllPicInfoList(ArrayList<ImportPicInfo> paramPicInfoList, ArrayList<ImportPicList> paramPicDayInfoList) {
        if (paramPicInfoList == null || paramPicInfoList.size() == 0) {
            return;
        }
        if (paramPicDayInfoList == null) {
            paramPicDayInfoList = new ArrayList<ImportPicList>();
        } else {
            // Existing groups are cleared, so the target is rebuilt from scratch.
            paramPicDayInfoList.clear();
        }
        int iListPos = -1;
        ImportPicList item = null;
        ImportPicInfo firstPicInfo = null;
        for (ImportPicInfo tempPicInfo : paramPicInfoList) {
            if (firstPicInfo == null
                    || !firstPicInfo.getmPicCreateDate().equals(tempPicInfo.getmPicCreateDate())) {
                // iListPos always points at the group just added, which is the last one in the
                // list.
                iListPos++;
                item = new ImportPicList();
                item.setmPicCreateDate(tempPicInfo.getmPicCreateDate());
                paramPicDayInfoList.add(item);
                firstPicInfo = tempPicInfo;
            }
            paramPicDayInfoList.get(iListPos).getmInfoList().add(tempPicInfo);
        }
    }

    /**
     * Plain mode shows the count out of 30. Template and picture-book modes show it out of
     * picNumber, for example "确定 2/4". With nothing selected, preview is set INVISIBLE, so its
     * space in the layout stays reserved.
     */
    public void showMultiSelect() {
        int iSelSize = mSPathListSelected.size();
        if (!isTemplete&&!isPicBook) { // 不是模板
            mBtphotoEnsure.setText("确定 " + mSPathListSelected.size() + "/30");
        } else { // 是模板或绘本
            mBtphotoEnsure.setText("确定 " + mSPathListSelected.size() + "/" + picNumber);
        }
        if (iSelSize > 0) {
            mTvPreview.setVisibility(View.VISIBLE);
        } else {
            mTvPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns a group index and an index within that group into a flat index by adding the sizes of
     * all earlier groups. For example, group sizes 3, 5, 2 with parentIndex 2 and sonIndex 1 give
     * 3 + 5 + 1 = 9. It returns -1 when there is no adapter or no groups.
     */
    private int getIndexInALlPic(int parentIndex, int sonIndex) {
        if (mImportPicListAdapter == null) {
            LogUtils.e("mImportPicListAdapter >error!");
            return -1;
        }

        ArrayList<ImportPicList> tempPicInfoList = mImportPicListAdapter.getmGrownSetList();
        if (tempPicInfoList == null || tempPicInfoList.size() == 0) {
            LogUtils.e("tempPicInfoList >error!");
            return -1;
        }

        int tempIndex = 0;
        for (int i = 0; i < parentIndex; i++) {
            tempIndex += tempPicInfoList.get(i).getmInfoList().size();
        }
        return tempIndex + sonIndex;
    }

    /**
     * Copies the selection onto mOneDirInfoList, the flat list used for preview. It returns false
     * only when that list is empty; an empty selection counts as success with nothing to mark.
     */
    private boolean synchSelStatusToAllPicList() {
        if (mOneDirInfoList == null || mOneDirInfoList.size() == 0) {
            LogUtils.e("data is null!");
            return false;
        }

        if (mSPathListSelected == null || mSPathListSelected.size() == 0) {
            LogUtils.d("mSPathListSelected is null!");
            return true;
        }

        for (ImportPicInfo tempPicInfo : mOneDirInfoList) {
            if (mSPathListSelected.contains(tempPicInfo.getmPath())) {
                tempPicInfo.setmIsSelect(true);
            }
        }
        return true;
    }

    /**
     * Also empties the static lists, so a later visit starts with no pictures and no selection.
     * Clearing the static grid listeners stops them from referring to this activity.
     */
    private void release() {
        ImportPicGridAdapter.setmClickListener(null);
        ImportPicGridAdapter.setmPreviewClickListener(null);
        if (mDirPaths != null) {
            mDirPaths.clear();
        }
        if (mImageFloders != null) {
            mImageFloders.clear();
        }
        if (mAllPicInfoDayList != null) {
            mAllPicInfoDayList.clear();
        }

        if (mAlbumPicInfoDayList != null) {
            mAlbumPicInfoDayList.clear();
        }
        if (mSPathListSelected != null) {
            mSPathListSelected.clear();
        }
        if (mAllPicInfoList != null) {
            mAllPicInfoList.clear();
        }
    }

    /**
     * The first resume is skipped because onCreate already starts the load. Later resumes reapply
     * the selection to the groups on screen and refresh the counter.
     */
    private boolean mIsOpened = false;
    protected void onResume() {
        super.onResume();
        if(mIsOpened) {
            // Uses whichever groups the adapter currently shows, either one album or all pictures.
            setAppoingDirPicData(mImportPicListAdapter.getmGrownSetList());
            showMultiSelect();
        }
        mIsOpened = true;
    }

    /**
     * The group id comes from the record response's "id", and each photo's parent comes from
     * "subjectId". A photo whose EXIF cannot be read is skipped, and upSum counts only the photos
     * added. Width and height are null when the tags are absent.
     */
    private void upLoadPhoto(String data) {
        // A missing group object is created here so that the photo list has a holder.
        if (mUpPhotoGroupInfo == null) {
            mUpPhotoGroupInfo = new UpPhotoGroupInfo();
        }
        JSONObject jsonObject = JSON.parseObject(data);
        mUpPhotoGroupInfo.setGroupId(jsonObject.getString("id"));
        DisplayMetrics metric = getResources().getDisplayMetrics();
        for (String path : mSPathListSelected) {
            try {
                UpPhotoInfo photoInfo = new UpPhotoInfo();
                // With 压缩 on, a copy scaled to the screen is posted in place of the original.
                File compressed = mIsCompress ? ImageUploadUtil.createimagefile(this, Uri.fromFile(new File(path)), metric.widthPixels, metric.heightPixels) : null;
                // compressed stays null when compression is off or no file is produced. In that
                // case the original path is sent and the compress flag is false.
                photoInfo.setCompress(compressed != null);
                photoInfo.setGroupId(jsonObject.getString("id"));
                photoInfo.setParentId(jsonObject.getString("subjectId"));
                ExifInterface exif = new ExifInterface(path);
                exif.getAttribute(ExifInterface.TAG_DATETIME);
                String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                photoInfo.setPhotoTime(FileTools.getImageFileCreateTimeStr(path));
                photoInfo.setHeight(height);
                photoInfo.setWidth(width);
                // The type comes from the record reply, not from the group passed in with the
                // intent.
                photoInfo.setType(jsonObject.getIntValue("type"));
                photoInfo.setPath(compressed != null ? compressed.getPath() : path);
                mUpPhotoGroupInfo.getPhotoInfoList().add(photoInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // upSum is the final size of the group's photo list, including any entries the group
        // already held.
        mUpPhotoGroupInfo.setUpSum(mUpPhotoGroupInfo.getPhotoInfoList().size());
        UpPhotoUtil.UpLoadAndInsertGroupPhotoToDataBase(mUpPhotoGroupInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including after the picture-book path calls finish.
        release();
    }
}
