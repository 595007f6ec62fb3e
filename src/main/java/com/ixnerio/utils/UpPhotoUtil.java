/*
 * Queues photo-group uploads. Each method hands a runnable to CommonTools.openCachedThread. That
 * runnable reads or writes upload records through DatabaseHelperUtil and, on success, reports with
 * a Message. Inserting or reloading groups routes each group through the shared static mHandler,
 * which calls upLoadPic. upLoadPic starts UpPhotoService when it is not running, then broadcasts
 * the group under the app's upload permission. The other insert, delete and update methods report
 * to a Handler the caller supplies instead, and send nothing when that handler is null or the
 * database call returns false.
 */
package com.ixnerio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnerio.contant.ConstMessage;
import com.ixnerio.contant.Constants;
import com.ixnerio.MyApplication;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.pojo.UpPhotoInfo;
import com.ixnerio.service.UpPhotoService;
import com.ixnerio.utils.db.DatabaseHelperUtil;

import java.util.List;

/**
 * 上传照片信息管理类
 */
public class UpPhotoUtil {
    /**
     * Fetched once when the class loads and used for the service check, the service start and
     * every broadcast.
     */
    private static Context mContext = MyApplication.getInstance()
            .getApplicationContext();
    /**
     * 消息handler
     */
    private static Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Only the insert-finished code is handled; any other what value is ignored.
            switch (msg.what) {
                case ConstMessage.UPLOAD_AND_INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG:
                    UpPhotoGroupInfo upPhotoGroupInfo = (UpPhotoGroupInfo) msg.obj;
                    //向数据库中插入数据成功 开启异步上传
                    upLoadPic(upPhotoGroupInfo);
                    break;
            }
        }
    };

    /**
     * 向本地数据库中插入要上传的组信息，成功后开始上传
     */
    public static synchronized void UpLoadAndInsertGroupPhotoToDataBase(final UpPhotoGroupInfo upPhotoGroupInfo) {
        // The synchronized lock covers only handing this runnable over; the insert runs later on
        // the worker, outside the lock.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A failed insert sends nothing, so the group is not uploaded either.
                if (DatabaseHelperUtil.insertUpPhotoGroupInfo(upPhotoGroupInfo)) {
                    Message msg = new Message();
                    msg.what = ConstMessage.UPLOAD_AND_INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG;
                    msg.obj = upPhotoGroupInfo;
                    mHandler.sendMessage(msg);
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }


    /**
     * 从本地数据库中获取所有组信息后重新上传
     */
    public static void UpLoadAllGroupPhotoInDataBase() {
        // Statuses are reset before the read so every reloaded group is marked waiting; each group
        // becomes its own message, so an empty table sends none.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //将所有组的上传状态重置为等待上传
                DatabaseHelperUtil.initAllUpPhotoGroupInfoStatus(UpPhotoGroupInfo.UploadStatus.waitUpLoad);
                //获取所有的组信息
                List<UpPhotoGroupInfo> upPhotoGroupInfoList = DatabaseHelperUtil.getAllUpPhotoGroupInfo();
                for (UpPhotoGroupInfo upPhotoGroupInfo : upPhotoGroupInfoList) {
                    Message msg = new Message();
                    msg.what = ConstMessage.UPLOAD_AND_INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG;
                    msg.obj = upPhotoGroupInfo;
                    mHandler.sendMessage(msg);
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }

    /**
     * 添加要上传的组信息到数据库
     */
    public static synchronized void InsertGroupPhotoInfoToDataBase(final UpPhotoGroupInfo upPhotoGroupInfo, final Handler handler) {
        // Only stores the group and reports INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG to the given
        // handler; no upload is started.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (DatabaseHelperUtil.insertUpPhotoGroupInfo(upPhotoGroupInfo)) {

                    if (handler == null) {
                        return;
                    }

                    Message msg = new Message();
                    msg.what = ConstMessage.INSERT_GROUP_PHOTO_TO_DATABASE_FINISH_MSG;
                    msg.obj = upPhotoGroupInfo;
                    handler.sendMessage(msg);
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }

    /**
     * 从本地数据库中删除上传信息
     */
    public static synchronized void deleteUpPhotoInfoFromDataBase(final UpPhotoInfo upPhotoInfo, final Handler handler, final int flag) {
        // The caller's flag becomes msg.what, so one handler can tell several requests apart; the
        // deleted UpPhotoInfo is the message object.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (DatabaseHelperUtil.deleteUpPhotoInfo(upPhotoInfo)) {

                    if (handler == null) {
                        return;
                    }

                    Message msg = new Message();
                    msg.what = flag;
                    msg.obj = upPhotoInfo;
                    handler.sendMessage(msg);
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }

    /**
     * 往本地数据库中更新上传组信息数据
     */
    public static void upDateUpPhotoGroupInfoForDatabase(final UpPhotoGroupInfo photoGroupInfo, final Handler handler, final int flag) {
        // Writes the group as given and echoes it back under the caller's flag.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (DatabaseHelperUtil.upDateUpPhotoGroupInfo(photoGroupInfo)) {

                    if (handler == null) {
                        return;
                    }

                    Message msg = new Message();
                    msg.what = flag;
                    msg.obj = photoGroupInfo;
                    handler.sendMessage(msg);
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }

    /**
     * 往本地数据库中更新上传数据（同步更新组信息）
     */
    public static void upDateUpPhotoGroupInfoForDatabase(final UpPhotoInfo upPhotoInfo, final int groupStatus, final Handler handler, final int flag) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The group is re-read by the photo's group id and only its status is replaced
                // before saving; a missing group or a failed update sends nothing.
                UpPhotoGroupInfo upPhotoGroupInfo = getUpPhotoGroupInfo(upPhotoInfo.getGroupId());
                if (upPhotoGroupInfo != null) {
                    upPhotoGroupInfo.setUploadStatus(groupStatus);
                    //更新组信息
                    if (DatabaseHelperUtil.upDateUpPhotoGroupInfo(upPhotoGroupInfo)) {

                        if (handler == null) {
                            return;
                        }

                        Message msg = new Message();
                        msg.what = flag;
                        // The message carries the photo, not the updated group.
                        msg.obj = upPhotoInfo;
                        handler.sendMessage(msg);
                    }
                }
            }
        };

        //开启子线程
        CommonTools.openCachedThread(runnable);
    }

    /**
     * 初始化数据库中所有组的上传状态
     *
     * @param status 要设置的上传状态
     */
    public static boolean initAllUpPhotoGroupInfoStatus(int status) {
        // Runs on the calling thread, unlike the methods above, and returns the database result
        // directly.
        return DatabaseHelperUtil.initAllUpPhotoGroupInfoStatus(status);
    }


    /**
     * 通过组id获取对应的组图片信息
     */
    public static UpPhotoGroupInfo getUpPhotoGroupInfo(String groupId) {
        return DatabaseHelperUtil.getUpPhotoGroupInfo(groupId);
    }


    /**
     * 根据主题获取主题下最新的上传组信息
     *
     * @param type 类型（区分是day还是week)
     */
    public static UpPhotoGroupInfo getNewestUpPhotoGroupInfoByThemeId(String themeId, int type) {
        return DatabaseHelperUtil.getLastUpPhotoGroupInfo(themeId, type);
    }


    /**
     * 获取所有待上传的图片
     */
    public static List<UpPhotoInfo> getAllUpPhotoInfo() {
        return DatabaseHelperUtil.getAllUpPhotoInfo();
    }

    /**
     * 上传此组所有照片
     */
    public static void upLoadPic(UpPhotoGroupInfo upPhotoGroupInfo) {
        // Groups with an empty photo list are skipped: no service start and no broadcast.
        if (upPhotoGroupInfo.getPhotoInfoList().size() > 0) {
            Intent intent = new Intent();
            // The action string is also the extras key, so a receiver must read the group under
            // that same name.
            intent.setAction("ADD_UP_PHOTO_INFO_ACTION");
            Bundle bundle = new Bundle();
            bundle.putSerializable("ADD_UP_PHOTO_INFO_ACTION", upPhotoGroupInfo);
            intent.putExtras(bundle);

            // The service is found by this class-name string, which has to follow any rename or
            // move of UpPhotoService.
            if (!CommonTools.isServiceRunning(mContext, "com.ixnerio.service.UpPhotoService")) {
                // startService returns before the service runs, so the broadcast is postponed on a
                // new Handler; the calling thread needs a Looper for that Handler.
                startService();
                //延时0.5s发送广播
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //发送广播
                        mContext.sendBroadcast(intent, Constants.UP_PHOTO_BROADCAST_PERMISSION);
                    }
                }, 500);
            } else {
                //发送广播
                mContext.sendBroadcast(intent, Constants.UP_PHOTO_BROADCAST_PERMISSION);
            }
        }
    }

    private static void startService() {
        Intent intent = new Intent();
        intent.setClass(mContext, UpPhotoService.class);
        mContext.startService(intent);
    }

    /**
     * Registers a receiver for the upload broadcasts: only senders that hold the app's permission
     * reach it, and from Android 13 on it is marked not exported, as Android 14 requires.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // A null scheduler makes onReceive run on the main thread.
            context.registerReceiver(receiver, filter, Constants.UP_PHOTO_BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases take no export flag, so only the permission limits senders.
            context.registerReceiver(receiver, filter, Constants.UP_PHOTO_BROADCAST_PERMISSION, null);
        }
    }
}
