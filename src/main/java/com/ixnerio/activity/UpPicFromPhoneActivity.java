/*
 * Scans the device's external image store on a background thread, sorts the pictures newest first
 * and shows them in a list grouped by create-date string, with a popup to switch between an "all
 * pictures" entry and single folders. Selection lives in the static mSPathListSelected list, which
 * the preview activity and this class both use; static listeners set on ImportPicGridAdapter route
 * checkbox and preview clicks back here. onCreate builds the views, adapter and listeners before
 * starting the scan, so the SCANN_LOCAL_PIC_BACK message always finds them ready. The confirm
 * button sends an upload-record request through mDataHepler, and a status 0 reply makes
 * upLoadPhoto build one UpPhotoInfo per selected path and pass the group to UpPhotoUtil.
 */
package com.ixnerio.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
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
import com.ixnerio.pojo.ImageFloder;
import com.ixnerio.pojo.ImportPicInfo;
import com.ixnerio.pojo.ImportPicList;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.utils.CommonToast;
import com.ixnerio.utils.CommonTools;
import com.ixnerio.utils.FileTools;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.UpPhotoUtil;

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

public class UpPicFromPhoneActivity extends BaseActivity {
    /**
     * Static lists outlive the activity: mAllPicInfoList holds every scanned picture sorted newest
     * first, and mOneDirInfoList is the flat list behind the current view, either the same object
     * as mAllPicInfoList or a list built for one folder.
     */
    public static ArrayList<ImportPicInfo> mAllPicInfoList = new ArrayList<ImportPicInfo>();
    public static ArrayList<ImportPicInfo> mOneDirInfoList = new ArrayList<ImportPicInfo>();
    /**
     * Selected paths are static, so they carry over to the preview activity and stay until release
     * clears them in onDestroy.
     */
    public static ArrayList<String> mSPathListSelected = new ArrayList<String>();
    private ListView mIvImportPic;
    private ToggleButton mTbTopDir;
    private Button mBtphotoEnsure;
    private TextView mTvPreview;
    private RelativeLayout mRlTop;
    private ImportPicListAdapter mImportPicListAdapter;
    // 临时的辅助类，用于防止同一个文件夹的多次扫描
    private HashSet<String> mDirPaths = new HashSet<String>();
    // 扫描拿到所有的图片文件夹
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Day-grouped views: mAllPicInfoDayList is built from mAllPicInfoList once per scan, and
     * mAlbumPicInfoDayList is cleared and refilled on each folder switch.
     */
    private ArrayList<ImportPicList> mAllPicInfoDayList = new ArrayList<ImportPicList>();
    private ArrayList<ImportPicList> mAlbumPicInfoDayList = new ArrayList<ImportPicList>();
    /**
     * Index into mImageFloders of the folder shown; 0 is the "all pictures" entry that
     * addAllPicDirToList inserts at the front.
     */
    private int mISelectDirIndex = 0;
    /**
     * Comes from the intent extra "data"; while it is null, the confirm button only logs and sends
     * no request.
     */
    private UpPhotoGroupInfo mUpPhotoGroupInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_pic_from_phone);
        initView();
        initData();
        initListener();
        // Screen size is read before the scan starts and stored in mScreenHeight and mScreenWidth.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        mScreenWidth = outMetrics.widthPixels;
        getImages();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 1 对top条的处理
        super.initTopView();
        // The title is hidden and the toggle button takes its place as the folder switcher and
        // label.
        mTvTitle.setVisibility(View.GONE);
        mTbTopDir = (ToggleButton) findViewById(R.id.tb_top_dir_change);
        mTbTopDir.setVisibility(View.VISIBLE);

        mIvImportPic = (ListView) findViewById(R.id.list_import_pic_list);
        mBtphotoEnsure = (Button) findViewById(R.id.bt_import_pic_selected_photo);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_top);
        mTvPreview = (TextView) findViewById(R.id.bt_import_pic_preview);

    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUpPhotoGroupInfo = (UpPhotoGroupInfo) bundle
                .getSerializable("data");
        }

        // The adapter is bound to mAllPicInfoDayList, which message 100 fills in place after the
        // scan and passes on.
        if (mImportPicListAdapter == null) {
            mImportPicListAdapter = new ImportPicListAdapter(this, mAllPicInfoDayList);
        }
        mIvImportPic.setAdapter(mImportPicListAdapter);
        mIvImportPic.setDividerHeight(0);
        mIvImportPic.setOnScrollListener(ImageLoaderUtils.getPauseOnScrollListener());
        // Sets the confirm text and preview visibility from the static selection, which may
        // already hold paths when it was not cleared.
        showMultiSelect();
    }

    private void initListener() {
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These listeners are static on the adapter class and the inner classes hold this
        // activity, so onDestroy sets them back to null.
        ImportPicGridAdapter.setmClickListener(new ClickListener());
        ImportPicGridAdapter.setmPreviewClickListener(new PreviewClickListener());
        mTbTopDir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initListDirPopupWindw();
            }
        });
        mBtphotoEnsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast; otherwise a request is sent only when
                // group info exists with a non-empty id, and its reply comes back as
                // ADD_UPLOAD_PHOTO_RECORD_MSG.
                if (mSPathListSelected == null || mSPathListSelected.size() == 0) {
                    CommonToast.showToast(UpPicFromPhoneActivity.this,
                        getResources().getString(R.string.more_than_one_pic));
                } else {
                    LogUtils.i("--OnClickListener----mUpPhotoGroupInfo------>"
                        + mUpPhotoGroupInfo);
                    if (mUpPhotoGroupInfo != null) {
                        // Request fields: total is the selected count, type comes from the group
                        // info, and subjectId is the group's id.
                        Map<String, Object> requestData = new HashMap<String, Object>();
                        requestData.put("total", mSPathListSelected.size());
                        requestData.put("type", mUpPhotoGroupInfo.getType());
                        if (mUpPhotoGroupInfo.getId() != null
                            && !"".equals(mUpPhotoGroupInfo.getId())) {
                            requestData.put("subjectId", mUpPhotoGroupInfo.getId());
                            mDataHepler.addUploadPhotoRecord(mHandler, requestData);
                        }
                    }
                }
            }
        });
        mTvPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Preview of the selected paths, starting at the first one.
                ImportPicPreviewActivity.startThisActivity(UpPicFromPhoneActivity.this,
                    mSPathListSelected, 0);
            }
        });

    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程 完成图片的扫描
     */
    private void getImages() {
        // Without mounted external storage the scan never runs, so the folder list and picture
        // lists stay empty.
        if (!Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED)) {
            BaseToast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // The cursor walk and file listing run off the main thread; results reach the UI lists
        // only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAllPicInfoList == null) {
                    mAllPicInfoList = new ArrayList<ImportPicInfo>();
                }
                // Points the current-view list at the all-pictures list, so both names refer to
                // one object until a folder is picked.
                mOneDirInfoList = mAllPicInfoList;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = UpPicFromPhoneActivity.this
                    .getContentResolver();

                // Null projection, selection and sort order return all columns of all rows in no
                // set order, which is why sortPicInfo runs afterwards.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                    null, null, null);

                List<ImageFloder> scannedFloders = new ArrayList<ImageFloder>();
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));

                    // The create time is the sort key, and its date string becomes the grouping
                    // key in makeAllPicInfoList.
                    long tempCreateDate = FileTools.getImageFileCreateTime(path);

                    // 增加图片信息至整理列表
                    ImportPicInfo temInfo = new ImportPicInfo();
                    temInfo.setmLPicCreate(tempCreateDate);
                    temInfo.setmPicCreateDate(CommonTools
                        .getDateStringByMillSecond(tempCreateDate));
                    temInfo.setmPath(path);
                    // Each row is added to the full list before any folder checks, so pictures in
                    // skipped folders still appear under "all pictures".
                    mAllPicInfoList.add(temInfo);

                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // A path with no parent still counts as a picture but adds no folder entry.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // list() returns null when the folder can't be listed, and that folder is then
                    // dropped.
                    if (parentFile.list() == null) {
                        continue;
                    }
                    // The count comes from the file system rather than the cursor and matches
                    // lowercase extensions only: a folder holding a.jpg, b.png and c.GIF counts 2,
                    // and a count of 0 keeps the folder out of the list.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                || filename.endsWith(".png")
                                || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }).length;
                    imageFloder.setCount(picSize);
                    if (picSize > 0) {
                        scannedFloders.add(imageFloder);
                    }
                }

                // Sorted before the handler groups it, because grouping by date needs equal dates
                // to sit next to each other.
                sortPicInfo(mAllPicInfoList);

                // The folder set is nulled after the scan, which is why release checks it for
                // null.
                mCursor.close();
                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;
                // 通知Handler扫描图片完成
                mHandler.obtainMessage(ConstMessage.SCANN_LOCAL_PIC_BACK, scannedFloders).sendToTarget();

            }
        }).start();
    }

    /**
     * 添加全部图片类目
     * 
     * @param mAllPicInfoDayList
     */
    private void addAllPicDirToList(ArrayList<ImportPicInfo> mAllPicInfoDayList) {
        // Called with the flat picture list, so the count is the number of pictures and the cover
        // is the newest one after sorting. The empty dir marks the "all" entry, and putting it at
        // index 0 matches mISelectDirIndex starting at 0.
        if (mAllPicInfoDayList == null || mAllPicInfoDayList.size() == 0) {
            LogUtils.e("addAllPicDirToList input error!");
            return;
        }

        ImageFloder imageFloder = new ImageFloder();
        imageFloder.setDir("");
        imageFloder.setName(getResources().getString(R.string.import_pic_all_pic));
        imageFloder.setFirstImagePath(mAllPicInfoDayList.get(0).getmPath());
        imageFloder.setCount(mAllPicInfoDayList.size());
        mImageFloders.add(0, imageFloder);
    }

    /**
     * 向显示图片的list中放入数据
     * 
     * @param paramPicInfoList
     */
    public void setAppoingDirPicData(ArrayList<ImportPicList> paramPicInfoList) {
        // Selected paths are marked on the pictures before the adapter gets them, so checkboxes
        // show current state.
        checkPicListSelectStatus(paramPicInfoList);
        if (mImportPicListAdapter == null) {
            mImportPicListAdapter = new ImportPicListAdapter(this,
                paramPicInfoList);
            mIvImportPic.setAdapter(mImportPicListAdapter);
        } else {
            // initData always creates the adapter, so this branch swaps the list on the existing
            // adapter.
            mImportPicListAdapter.setGrownSetList(paramPicInfoList);
        }

    }

    /**
     * top栏目切换弹出的popupWindow PopWindow set
     */
    private PopupWindow popupWindow;
    private ImageFloderAdapter floderAdapter;
    // 屏幕的高度和宽度
    private int mScreenHeight, mScreenWidth;
    private View dirview;
    private ListView dirListView;

    /**
     * 创建弹出的ListView
     */
    private void initListDirPopupWindw() {
        // The popup, its list and adapter are built once; the adapter reads mImageFloders by
        // reference, so folders added later by the handler show up.
        if (popupWindow == null) {
            dirview = LayoutInflater.from(this).inflate(
                R.layout.image_select_dirlist, null);
            dirListView = (ListView) dirview.findViewById(R.id.id_list_dirs);
            popupWindow = new PopupWindow(dirview,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

            floderAdapter = new ImageFloderAdapter(this, mImageFloders);
            dirListView.setAdapter(floderAdapter);
        }
        // 设置允许在外点击消失
        popupWindow.setFocusable(true);
        // Focus, outside touch and a background drawable together let a touch outside the popup or
        // the back key dismiss it.
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(mRlTop, 0, 0);

        // Dismissing for any reason unchecks the toggle so its state follows the popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @SuppressLint("NewApi")
            @Override
            public void onDismiss() {
                mTbTopDir.setChecked(false);
            }
        });
        // 设置选择文件夹的回调
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
                // Picking the folder already shown only closes the popup and rebuilds nothing.
                if (position == mISelectDirIndex) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    LogUtils.d("selected the same dir");
                    return;
                }
                mISelectDirIndex = position;
                String tempTitle = mImageFloders.get(position).getName();
                // Setting both on and off texts keeps the folder name shown whatever the toggle
                // state.
                mTbTopDir.setTextOn(tempTitle);
                mTbTopDir.setTextOff(tempTitle);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // A folder is listed again from the file system rather than taken from the cursor
                // results, then sorted and grouped into mAlbumPicInfoDayList; position 0 goes back
                // to the lists built by the scan.
                if (position != 0) {
                    mOneDirInfoList = getAppointPathPicInfoList(mImageFloders
                        .get(position).getDir());
                    sortPicInfo(mOneDirInfoList);
                    makeAllPicInfoList(mOneDirInfoList, mAlbumPicInfoDayList);
                    setAppoingDirPicData(mAlbumPicInfoDayList);
                } else {
                    mOneDirInfoList = mAllPicInfoList;
                    setAppoingDirPicData(mAllPicInfoDayList);
                }
            }
        });
    }

    /**
     * 根据输入的路径，获得所有的图片详细信息
     * 
     * @param paramPath
     */
    public ArrayList<ImportPicInfo> getAppointPathPicInfoList(
        String paramPath) {
        // Null, empty or missing paths give an empty list, and a file path is replaced by its
        // parent folder.
        if (paramPath == null || "".equals(paramPath)) {
            LogUtils.e("path error!");
            return new ArrayList<ImportPicInfo>();
        }
        File tempFile = new File(paramPath);
        if (!tempFile.exists()) {
            LogUtils.e("the file is not exist!");
            return new ArrayList<ImportPicInfo>();
        }
        if (!tempFile.isDirectory()) {
            tempFile = tempFile.getParentFile();
        }
        List<String> imageList;
        ArrayList<ImportPicInfo> result = new ArrayList<ImportPicInfo>();
        // Uses the same lowercase extension filter as the scan, so folder counts and folder
        // contents agree.
        imageList = Arrays.asList(tempFile.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                    || filename.endsWith(".jpeg"))
                    return true;
                return false;
            }
        }));
        String absFilePath = tempFile.getAbsolutePath();
        String absFullPath = null;
        ImportPicInfo tempPicInfo;
        for (String tempPath : imageList) {
            absFullPath = absFilePath + File.separator + tempPath;
            tempPicInfo = new ImportPicInfo();
            tempFile = new File(absFullPath);
            // Entries that vanished between listing and this check are skipped.
            if (!tempFile.exists()) {
                continue;
            }
            long dateSend = FileTools.getImageFileCreateTime(absFullPath);
            tempPicInfo.setmPicCreateDate(CommonTools
                .getDateStringByMillSecond(dateSend));
            tempPicInfo.setmLPicCreate(dateSend);
            tempPicInfo.setmPath(absFullPath);
            result.add(tempPicInfo);
        }

        return result;
    }

    /**
     * 对图片进行排序
     * 
     * @param paramPicInfoList
     */
    public void sortPicInfo(ArrayList<ImportPicInfo> paramPicInfoList) {
        // Empty or null input is left as is.
        if (paramPicInfoList == null || paramPicInfoList.size() == 0) {
            return;
        }
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Orders newest first by mLPicCreate. Equal times compare as 0.
        Collections.sort(paramPicInfoList, new Comparator<ImportPicInfo>() {

            @Override
            public int compare(ImportPicInfo lhs, ImportPicInfo rhs) {
                // Example: times 2000 and 1000 give -1, so the 2000 picture comes first.
                if (lhs.getmLPicCreate() > rhs.getmLPicCreate()) {
                    return -1;
                } else if (lhs.getmLPicCreate() < rhs.getmLPicCreate()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * 检测选择路径列表中的选择状态
     */
    public void checkPicListSelectStatus(
        ArrayList<ImportPicList> paramPicDayInfoList) {
        // Flags are only ever set to true here; groups with no pictures are skipped.
        if (paramPicDayInfoList == null) {
            LogUtils.e("paramPicDayInfoList is null!");
            return;
        }
        for (ImportPicList tempDayInfo : paramPicDayInfoList) {
            ArrayList<ImportPicInfo> tempInfoList = tempDayInfo.getmInfoList();
            if (tempInfoList == null || tempInfoList.size() == 0) {
                continue;
            }

            for (ImportPicInfo tempPicInfo : tempInfoList) {
                // A linear search of the selected paths for each picture.
                if (mSPathListSelected.contains(tempPicInfo.getmPath())) {
                    tempPicInfo.setmIsSelect(true);
                }
            }
        }
    }

    /**
     * 生成按日期分组的所有图片列表
     */
    public void makeAllPicInfoList(ArrayList<ImportPicInfo> paramPicInfoList,
        ArrayList<ImportPicList> paramPicDayInfoList) {
        // Empty input returns without clearing the target, so its earlier groups stay; a null
        // target only gets a local list the caller never sees.
        if (paramPicInfoList == null || paramPicInfoList.size() == 0) {
            return;
        }
        if (paramPicDayInfoList == null) {
            paramPicDayInfoList = new ArrayList<ImportPicList>();
        } else {
            paramPicDayInfoList.clear();
        }

        // Starts a new group whenever a picture's date string differs from the first picture of
        // the current group; with sorted dates A, A, B this gives [A: 2 pictures], [B: 1] and
        // iListPos ends at 1, while unsorted input could split one date into several groups.
        int iListPos = -1;
        ImportPicInfo firstPicInfo = null;
        for (ImportPicInfo tempPicInfo : paramPicInfoList) {
            if (firstPicInfo == null
                || !firstPicInfo.getmPicCreateDate().equals(
                    tempPicInfo.getmPicCreateDate())) {
                iListPos++;
                ImportPicList item = new ImportPicList();
                item.setmPicCreateDate(tempPicInfo.getmPicCreateDate());
                paramPicDayInfoList.add(item);
                firstPicInfo = tempPicInfo;
            }
            paramPicDayInfoList.get(iListPos).getmInfoList().add(tempPicInfo);
        }
    }

    /**
     * 内部类，CheckBox点击时回调
     */
    private class ClickListener implements
        ImportPicGridAdapter.ItemImportPicGridClickSelListener {
        @Override
        public void onClick(int position, String paramPath, boolean isSel) {
            // Refreshes the count and preview button after a checkbox tap in the grid.
            showMultiSelect();
        }
    }

    /**
     * 展示多选时的ui
     */
    public void showMultiSelect() {
        // The text shows the count over 30; this method does not enforce that limit.
        int iSelSize = mSPathListSelected.size();
        mBtphotoEnsure.setText("确定 " + mSPathListSelected.size() + "/30");
        if (iSelSize > 0) {
            mTvPreview.setVisibility(View.VISIBLE);
        } else {
            mTvPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 预览按钮点击回调
     */
    private class PreviewClickListener implements
        ImportPicGridAdapter.ItemImportPicPreviewClickListener {
        @Override
        public void onClick(int parentIndex, int position, String paramPath, boolean isSel) {
            // Turns the group and child position into a flat index; a negative value means the
            // adapter or its list is missing.
            int tempIndex = getIndexInALlPic(parentIndex, position);
            if (tempIndex < 0) {
                BaseToast.showTextLong(UpPicFromPhoneActivity.this,
                    "选择的数据错误");
                return;
            }
            // Flags are copied onto the flat list the preview reads; when that list is empty no
            // preview starts.
            boolean bRet = synchSelStatusToAllPicList();
            if (!bRet) {
                LogUtils.e("synchSelStatusToAllPicList >error!");
                return;
            }
            // The null list and flat index line up because the shown groups were built from
            // mOneDirInfoList in its order.
            ImportPicPreviewActivity.startThisActivity(
                UpPicFromPhoneActivity.this, null, tempIndex);
        }
    }

    /**
     * 获得指定项在总加载排行的位置
     * 
     * @param parentIndex
     * @param sonIndex
     * @return
     */
    private int getIndexInALlPic(int parentIndex, int sonIndex) {
        // Sums the sizes of the groups before parentIndex and adds sonIndex: groups of 3 and 5
        // with parentIndex 2 and sonIndex 1 give 9. parentIndex must not exceed the group count.
        if (mImportPicListAdapter == null) {
            LogUtils.e("mImportPicListAdapter >error!");
            return -1;
        }

        ArrayList<ImportPicList> tempPicInfoList = mImportPicListAdapter
            .getmGrownSetList();
        if (tempPicInfoList == null || tempPicInfoList.size() == 0) {
            LogUtils.e("tempPicInfoList >error!");
            return -1;
        }

        int result = 0;

        for (int i = 0; i < parentIndex; i++) {
            result += tempPicInfoList.get(i).getmInfoList().size();
        }

        result += sonIndex;
        return result;
    }

    /**
     * 把选择状态同步至所有图片信息列表
     */
    private boolean synchSelStatusToAllPicList() {
        // An empty current list is an error, but an empty selection succeeds without changing any
        // flags.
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
     * Clears instance lists and the static selection and picture lists so the next opening starts
     * empty; mOneDirInfoList is emptied too whenever it shares the all-pictures list.
     */
    private void release() {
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

    // 界面是否被打开过，true代表打开过，false代表没打开过
    private boolean mIsOpened = false;

    @Override
    protected void onResume() {
        super.onResume();
        // 重新刷新当前列表的选择状态
        if (mIsOpened) {
            // Reuses the adapter's current list so the chosen folder stays on screen.
            setAppoingDirPicData(mImportPicListAdapter.getmGrownSetList());
            showMultiSelect();
        }

        mIsOpened = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listeners first so the adapter no longer calls into this finished
        // activity.
        ImportPicGridAdapter.setmClickListener(null);
        ImportPicGridAdapter.setmPreviewClickListener(null);
        release();
    }

    /***
     * 上传图片
     * 
     * @param data
     */
    private void upLoadPhoto(String data) {
        // Builds group info when none was passed in, so the reply's group id always has an object
        // to go on.
        if (mUpPhotoGroupInfo == null) {
            mUpPhotoGroupInfo = new UpPhotoGroupInfo();
        }
        // The reply JSON supplies id, subjectId and type, which are copied into each photo.
        JSONObject jsonObject = JSON.parseObject(data);
        mUpPhotoGroupInfo.setGroupId(jsonObject.getString("id"));
        // A path that fails to read is skipped, and UpSum counts only the photos added.
        for (String path : mSPathListSelected) {
            try {
                UpPhotoInfo photoInfo = new UpPhotoInfo();
                photoInfo.setCompress(false);
                photoInfo.setGroupId(jsonObject.getString("id"));
                photoInfo.setParentId(jsonObject.getString("subjectId"));
                // ExifInterface throws for a file it can't read, and the catch moves on to the
                // next path.
                ExifInterface exif = new ExifInterface(path);
                // 获取图片的原始拍摄时间
                String photoTime = exif
                    .getAttribute(ExifInterface.TAG_DATETIME);
                // Height and width come from EXIF tags and stay null when a picture lacks them.
                String iHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                String iWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                photoInfo.setPhotoTime(FileTools.getImageFileCreateTimeStr(path));
                photoInfo.setHeight(iHeight);
                photoInfo.setWidth(iWidth);
                photoInfo.setType(jsonObject.getIntValue("type"));
                photoInfo.setPath(path);
                mUpPhotoGroupInfo.getPhotoInfoList().add(photoInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The total is the number of photos added, not the number of selected paths.
        mUpPhotoGroupInfo.setUpSum(mUpPhotoGroupInfo.getPhotoInfoList().size());
        UpPhotoUtil.UpLoadAndInsertGroupPhotoToDataBase(mUpPhotoGroupInfo);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getData gives an empty bundle when none was set, so the scan message reads status 0
            // and ignores it.
            int iWhat = msg.what;
            Bundle bundle = msg.getData();
            int statusCode = bundle.getInt("STATUS_CODE");
            switch (iWhat) {
            case ConstMessage.SCANN_LOCAL_PIC_BACK:// 图片扫描完成之后，显示数据
                // Scanned folders are added first, then the "all" entry goes in front; resetting
                // the adapter on an existing popup list refreshes its rows.
                mImageFloders.addAll((List<ImageFloder>) msg.obj);
                makeAllPicInfoList(mAllPicInfoList, mAllPicInfoDayList);
                addAllPicDirToList(mAllPicInfoList);
                if (dirListView != null) {
                    dirListView.setAdapter(floderAdapter);
                }
                setAppoingDirPicData(mAllPicInfoDayList);
                break;
            case ConstMessage.ADD_UPLOAD_PHOTO_RECORD_MSG:// 上传图片记录
            {
                // Status 0 carries the record JSON under "result", 10000 shows the server's
                // message, and other codes are ignored.
                if (statusCode == 0) {
                    String data = bundle.getString("result");
                    upLoadPhoto(data);
                } else if (statusCode == 10000) {
                    String strMsg = bundle
                        .getString("STATUS_MSG");
                    CommonToast
                        .showToast(getApplicationContext(), strMsg);
                }
            }
                break;
            default:
                break;
            }
        }
    };
}
