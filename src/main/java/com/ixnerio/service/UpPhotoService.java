/*
 * Runs a started service that queues photos for upload and starts new uploads only while fewer
 * than three photos, counted from the front of the queue, are in progress. A broadcast with action
 * ADD_UP_PHOTO_INFO_ACTION delivers an UpPhotoGroupInfo whose photos are merged into
 * mUpPhotoInfos. Each database write through UpPhotoUtil is given mHandler plus a message code,
 * and the MyHandler case for that code continues the chain. upPhotoGroup marks photos as
 * uploading, and upPhoto hands them to DataHepler.uploadPhoto. The UPLOAD_PHOTO_MSG result leads
 * to upPhotoSuccess or upPhotoFail, whose follow-up messages call upPhotoGroup again to fill the
 * freed slot. Group progress goes out as broadcasts guarded by
 * Constants.UP_PHOTO_BROADCAST_PERMISSION.
 */
package com.ixnerio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixnerio.contant.ConstMessage;
import com.ixnerio.contant.Constants;
import com.ixnerio.MyApplication;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.UpPhotoUtil;
import com.ixnerio.utils.db.DataHepler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台上传照片的服务
 */
public class UpPhotoService extends Service {

    /**
     * Created in onCreate; upPhoto uses it for the upload call itself.
     */
    private DataHepler mDataHepler = null;
    /**
     * Photos waiting or uploading, in arrival order. An entry leaves on success, on failure, or
     * when its file no longer exists.
     */
    private List<UpPhotoInfo> mUpPhotoInfos = new ArrayList<UpPhotoInfo>();

    private UpPhotoGroupBroadcastReceiver mUpPhotoGroupBroadcastReceiver = null;

    /**
     * Returning null means the service cannot be bound; it runs only through start requests.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        initData();
    }

    /**
     * Field initializers run at construction, so the handler exists before onCreate and before any
     * broadcast arrives.
     */
    private Handler mHandler = new MyHandler(this);

    public void onDestroy() {
        // A null token removes every pending message, so no handler case runs against this service
        // after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mUpPhotoGroupBroadcastReceiver != null) {
            unregisterReceiver(mUpPhotoGroupBroadcastReceiver);
        }
    }

    private void initData() {
        mDataHepler = new DataHepler();
    }

    /**
     * Walks the queue from the front, counting photos already uploading and starting new ones
     * until three are counted. A photo whose file is gone is removed, and j is decremented so the
     * photo that shifts into index j is not skipped. Example: [A uploading, B missing, C, D, E]
     * gives A (1), B removed, C started (2), D started (3). The loop then stops and E waits for a
     * later pass.
     */
    private void upPhotoGroup() {
        if (mUpPhotoInfos != null && mUpPhotoInfos.size() > 0) {
            int upSum = 0;
            for (int j = 0; j < mUpPhotoInfos.size() && upSum < 3; j++) {
                if (j < mUpPhotoInfos.size()) {
                    UpPhotoInfo upPhotoInfo = mUpPhotoInfos.get(j);
                    if (upPhotoInfo != null) {

                        LogUtils.i("UpPhotoService-----upPhotoGroup----ImageName------>" + upPhotoInfo.getPath() + ";UploadStatus:" + upPhotoInfo.getUploadStatus());
                        if (upPhotoInfo.getUploadStatus() != UpPhotoInfo.UploadStatus.isUpLoading) {
                            // Status is set before the database call, so a later pass counts this
                            // photo instead of starting it again.
                            upPhotoInfo.setUploadStatus(UpPhotoInfo.UploadStatus.isUpLoading);
                            File file=new File(upPhotoInfo.getPath());
                            if(!file.exists()){
                                mUpPhotoInfos.remove(upPhotoInfo);
                                j--;
                                UpPhotoUtil.deleteUpPhotoInfoFromDataBase(upPhotoInfo, mHandler, -1);
                            }else{
                                upSum++;
                                // The upload itself begins only when the TO_UP_PHOTO case of
                                // MyHandler calls upPhoto.
                                UpPhotoUtil.upDateUpPhotoGroupInfoForDatabase(upPhotoInfo, UpPhotoGroupInfo.UploadStatus.isUpLoading, mHandler, ConstMessage.TO_UP_PHOTO);
                            }

                        } else {
                            upSum++;
                        }

                    }
                }
            }
        }
    }

    private void upPhoto(UpPhotoInfo upPhotoInfo) {
        LogUtils.i("UpPhotoService-----upPhoto----ImageName------>" + upPhotoInfo.getPath() + ";UploadStatus:" + upPhotoInfo.getUploadStatus());
        // A null path skips the photo; a missing file is treated as a failed upload.
        if (upPhotoInfo != null&&upPhotoInfo.getPath()!=null) {
            File file=new File(upPhotoInfo.getPath());
            if(file.exists()){
                // The UpPhotoInfo is passed along with these fields; the UPLOAD_PHOTO_MSG case
                // reads the photo back from the FLAG_LOCAL_INFO extra.
                Map<String, Object> paramRequest = new HashMap<String, Object>();
                paramRequest.put("type", upPhotoInfo.getType());
                paramRequest.put("subjectId", upPhotoInfo.getParentId());
                paramRequest.put("id", upPhotoInfo.getGroupId());
                paramRequest.put("originalTime", upPhotoInfo.getPhotoTime());
                mDataHepler.uploadPhoto(mHandler, upPhotoInfo.getPath(), paramRequest, upPhotoInfo);
            }else{
                upPhotoFail(upPhotoInfo);
            }

        }
    }

    /**
     * Removes the photo from the queue and deletes its database record. The UP_PHOTO_SUCCESS_MSG
     * case then broadcasts the group state and refills the upload slots.
     */
    private void upPhotoSuccess(UpPhotoInfo upPhotoInfo) {
        if (upPhotoInfo != null && mUpPhotoInfos != null) {
            mUpPhotoInfos.remove(upPhotoInfo);
            LogUtils.i("UpPhotoService---upPhotoSuccess--upPhotoInfo---->" + upPhotoInfo.getPath() + ";ListSize:" + mUpPhotoInfos.size());
            UpPhotoUtil.deleteUpPhotoInfoFromDataBase(upPhotoInfo, mHandler, ConstMessage.UP_PHOTO_SUCCESS_MSG);
        }
    }

    /**
     * Removes the photo and adds one failure to its group, but only while failures plus successes
     * do not exceed the group's total.
     */
    private void upPhotoFail(UpPhotoInfo upPhotoInfo) {
        if (upPhotoInfo != null && mUpPhotoInfos != null) {
            mUpPhotoInfos.remove(upPhotoInfo);
            LogUtils.i("UpPhotoService---upPhotoFail--upPhotoInfo---->" + upPhotoInfo.getPath() + ";ListSize:" + mUpPhotoInfos.size());
            UpPhotoGroupInfo photoGroupInfo = UpPhotoUtil.getUpPhotoGroupInfo(upPhotoInfo.getGroupId());
            if (photoGroupInfo != null && ((photoGroupInfo.getUpFailNum() + photoGroupInfo.getUpSuccessNum()) <= photoGroupInfo.getUpSum())) {
                photoGroupInfo.setUpFailNum(photoGroupInfo.getUpFailNum() + 1);
                // Example: total 5, 3 successes and 1 failure. The failure count becomes 2, and 2
                // + 3 equals 5, so the group status is set to 0.
                if ((photoGroupInfo.getUpFailNum() + photoGroupInfo.getUpSuccessNum()) == photoGroupInfo.getUpSum()) {//上传照片结束
                    photoGroupInfo.setUploadStatus(0);
                }
                UpPhotoUtil.upDateUpPhotoGroupInfoForDatabase(photoGroupInfo, mHandler, ConstMessage.UP_PHOTO_FAIL_MSG);
            }
        }
    }

    /**
     * Puts the group under a key equal to the action name and the group id under "id". Only
     * receivers holding Constants.UP_PHOTO_BROADCAST_PERMISSION get the broadcast, and a null
     * action sends nothing.
     */
    private void updatePhotoGroupStatus(String action, UpPhotoGroupInfo upPhotoGroupInfo, String groupId) {
        if (action != null && action != "") {
            Intent intent = new Intent();
            intent.setAction(action);
            Bundle bundle = new Bundle();
            bundle.putSerializable(action, upPhotoGroupInfo);
            bundle.putString("id", groupId);
            intent.putExtras(bundle);
            sendBroadcast(intent, Constants.UP_PHOTO_BROADCAST_PERMISSION);
        }
    }


    /**
     * Static and holding the service only through a WeakReference, so queued messages do not keep
     * a destroyed service alive; once the service is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<UpPhotoService> serviceWeakReference;

        public MyHandler(UpPhotoService service) {
            serviceWeakReference = new WeakReference<UpPhotoService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            UpPhotoService mService = serviceWeakReference.get();
            if (mService != null) {
                Bundle bundle = msg.getData();
                int statusCode = bundle.getInt("STATUS_CODE");
                switch (msg.what) {
                    case ConstMessage.UP_PHOTO_SUCCESS_MSG://上传图片成功
                        UpPhotoInfo upPhotoInfo = (UpPhotoInfo) msg.obj;
                        if (upPhotoInfo != null) {
                            UpPhotoGroupInfo upPhotoGroupInfo = UpPhotoUtil.getUpPhotoGroupInfo(upPhotoInfo.getGroupId());
                            mService.updatePhotoGroupStatus("UP_PHOTO_SUCCESS_ACTION", upPhotoGroupInfo, upPhotoInfo.getGroupId());
                        }
                        mService.upPhotoGroup();
                        break;
                    case ConstMessage.TO_UP_PHOTO:
                        UpPhotoInfo upPhotoInfoStart = (UpPhotoInfo) msg.obj;
                        if (upPhotoInfoStart != null) {
                            UpPhotoGroupInfo upPhotoGroupInfo = UpPhotoUtil.getUpPhotoGroupInfo(upPhotoInfoStart.getGroupId());
                            // The start of an upload is announced with the same
                            // UP_PHOTO_SUCCESS_ACTION that is used after a success, and only then
                            // does the upload begin.
                            mService.updatePhotoGroupStatus("UP_PHOTO_SUCCESS_ACTION", upPhotoGroupInfo, upPhotoInfoStart.getGroupId());
                            mService.upPhoto(upPhotoInfoStart);
                        }
                        break;
                    case ConstMessage.ADD_UP_PHOTO_INFO_FINISH_MSG://添加上传照片信息完成
                        UpPhotoGroupInfo upPhotoGroupInfoFinsih = (UpPhotoGroupInfo) msg.obj;
                        if (upPhotoGroupInfoFinsih != null) {
                            mService.updatePhotoGroupStatus("ADD_UP_PHOTO_INFO_ACTION_FINISH", upPhotoGroupInfoFinsih, upPhotoGroupInfoFinsih.getGroupId());
                        }
                        // Optionally opens the group's target activity with the group as "data";
                        // NEW_TASK is required when starting an activity from a Service.
                        if (upPhotoGroupInfoFinsih.getToActivity() != null) {
                            Intent intent = new Intent();
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("data",
                                    upPhotoGroupInfoFinsih);
                            intent.setClass(mService,
                                    upPhotoGroupInfoFinsih.getToActivity());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle2);
                            mService.startActivity(intent);
                        }
                        //跳转后关闭activity
                        if (upPhotoGroupInfoFinsih.getNeedFinishActivityName() != null) {
                            MyApplication
                                    .getInstance()
                                    .getActivityManager()
                                    .finishActivity(
                                            upPhotoGroupInfoFinsih
                                                    .getNeedFinishActivityName());
                        }
                        // Uploads for a newly added group begin here, after its photos are stored.
                        mService.upPhotoGroup();
                        break;
                    case ConstMessage.UPLOAD_PHOTO_MSG://上傳圖片
                        UpPhotoInfo upPhotoInfo1 = (UpPhotoInfo) bundle.get("FLAG_LOCAL_INFO");
                        // Status 0 is success. For status 10000 the "state" extra decides, and its
                        // -1 default makes a missing state count as a failure.
                        if (statusCode == 0) {//上传成功
                            mService.upPhotoSuccess(upPhotoInfo1);
                        } else if (statusCode == 10000) {
                            long state = bundle.getLong("state", -1);
                            LogUtils.i("UpPhotoService-UPLOAD_PHOTO_MSG----state---->" + state);
                            if (state == 0) {
                                mService.upPhotoSuccess(upPhotoInfo1);
                            } else {
                                mService.upPhotoFail(upPhotoInfo1);
                            }
                        }
                        break;
                    case ConstMessage.UP_PHOTO_FAIL_MSG://上传失败
                        UpPhotoGroupInfo upPhotoGroupInfo1 = (UpPhotoGroupInfo) msg.obj;
                        if (upPhotoGroupInfo1 != null) {
                            mService.updatePhotoGroupStatus("UP_PHOTO_FAIL_ACTION", upPhotoGroupInfo1,
                                upPhotoGroupInfo1.getGroupId());
                        }
                        // Runs even when the group is null, so the next queued photo is still
                        // started.
                        mService.upPhotoGroup();
                        break;
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The receiver is registered only once; repeated start requests leave it in place.
        if (mUpPhotoGroupBroadcastReceiver == null) {
            registReceiver();
        }
    }

    private void registReceiver() {
        mUpPhotoGroupBroadcastReceiver = new UpPhotoGroupBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ADD_UP_PHOTO_INFO_ACTION");
        UpPhotoUtil.registerReceiver(this, mUpPhotoGroupBroadcastReceiver, filter);
    }

    /**
     * An inner, non-static class, so it can call addUploadDataInfo on the service directly.
     */
    private class UpPhotoGroupBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ADD_UP_PHOTO_INFO_ACTION")) {
                addUploadDataInfo(intent.getExtras());
            }
        }
    }

    /**
     * A photo counts as a duplicate when its type, group id, path and uPTime all match a queued
     * photo; duplicates are only logged. New photos are reset to notUpLoad so upPhotoGroup will
     * start them. The group is marked waitUpLoad before its database write with
     * ADD_UP_PHOTO_INFO_FINISH_MSG.
     */
    private void addUploadDataInfo(Bundle bundle) {
        if (mUpPhotoInfos != null) {
            // The group travels under a key equal to the action name, the same packing that
            // updatePhotoGroupStatus uses for outgoing broadcasts.
            UpPhotoGroupInfo upPhotoGroupInfo = (UpPhotoGroupInfo) bundle.getSerializable("ADD_UP_PHOTO_INFO_ACTION");
            if (upPhotoGroupInfo != null) {
                List<UpPhotoInfo> upPhotoInfos = upPhotoGroupInfo.getPhotoInfoList();
                if (upPhotoInfos != null && upPhotoInfos.size() > 0) {
                    for (int i = 0; i < upPhotoInfos.size(); i++) {
                        UpPhotoInfo upPhotoInfo = upPhotoInfos.get(i);
                        boolean isContain = false;
                        for (int j = 0; j < mUpPhotoInfos.size(); j++) {
                            UpPhotoInfo mUpPhotoInfo = mUpPhotoInfos.get(j);
                            if (upPhotoInfo != null && mUpPhotoInfo != null
                                    && upPhotoInfo.getType() == mUpPhotoInfo.getType()
                                    && upPhotoInfo.getGroupId().equals(mUpPhotoInfo.getGroupId())
                                    && upPhotoInfo.getPath().equals(mUpPhotoInfo.getPath())
                                    && upPhotoInfo.getuPTime().equals(mUpPhotoInfo.getuPTime())) {
                                LogUtils.i("UpPhotoService---------MyBroadcastReceiver----移除相同的图片信息---AlbumId-------->" + upPhotoInfo.getGroupId() + ";Imgid:" + upPhotoInfo.getId() + ";Path:" + upPhotoInfo.getPath());
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            upPhotoInfo.setUploadStatus(UpPhotoInfo.UploadStatus.notUpLoad);
                            mUpPhotoInfos.add(upPhotoInfo);
                        }
                        LogUtils.i("UpPhotoService---------MyBroadcastReceiver----ImageName-------->" + upPhotoInfo.getPath() + ";GroupId:" + upPhotoInfo.getGroupId());
                    }
                    upPhotoGroupInfo.setUploadStatus(UpPhotoGroupInfo.UploadStatus.waitUpLoad);
                    UpPhotoUtil.upDateUpPhotoGroupInfoForDatabase(upPhotoGroupInfo, mHandler, ConstMessage.ADD_UP_PHOTO_INFO_FINISH_MSG);

                }
            }

        }
    }


}
