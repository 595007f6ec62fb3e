/*
 * Tracks connectivity through one static broadcast receiver and passes each change on to
 * registered observers. Registering the receiver on the application context makes the system call
 * onReceive for connectivity-change broadcasts. onReceive asks BaseNetworkUtils for the current
 * state, stores availability and the network type in static fields, then calls onConnect or
 * onDisconnect on each non-null observer. All state is static, so the static getters report what
 * the last broadcast recorded; before any broadcast they return false and null.
 */
package com.ixnerio.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class BaseNetworkStateReceiver extends BroadcastReceiver {
    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static boolean networkAvailable = false; // 网络是否可用
    /**
     * Set only while the network is available; after a disconnect it keeps the last connected
     * type.
     */
    private static BaseNetworkUtils.NetType netType;

    // 广播接收者
    private static BroadcastReceiver receiver;

    //观察者集合
    private static ArrayList<BaseNetChangeObserver> lstNetChangeObserver = new ArrayList<>();

    /**
     * 只一次广播接收者
     */
    private static BroadcastReceiver getReceiver() {
        // Created lazily, so repeated registerNetworkStateReceiver calls hand the same instance to
        // the system.
        if (receiver == null) {
            receiver = new BaseNetworkStateReceiver();
        }
        return receiver;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // 如果相等的话就说明网络状态发生了变化
        receiver = this;
        String action = paramIntent.getAction();
        // Only the connectivity-change action updates state and notifies observers; any other
        // action is ignored.
        if (action.equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
            Log.i("NetworkState", "Network state is changed");
            boolean bRet = BaseNetworkUtils.isNetworkAvailable(paramContext);
            if (!bRet) {//无网络
                Log.i("NetworkState", "");
                networkAvailable = false;
            } else {//有网络
                netType = BaseNetworkUtils.getAPNType(paramContext);
                networkAvailable = true;
            }
            //监听到网络变化，便通知所有观察者
            notifyObserver();
        }
    }

    /**
     * 下面的是注册BroadCastReceiver的方法
     */
    public static void registerNetworkStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ANDROID_NET_CHANGE_ACTION);
        // Registers on the application context, so the registration belongs to the application
        // rather than to the component whose context was passed in.
        context.getApplicationContext().registerReceiver(getReceiver(), filter);
    }


    public static void unRegisterNetworkStateReceiver(Context context) {
        if (receiver != null) {
            try {
                // Failures from unregistering, such as a receiver that is not currently
                // registered, are printed and swallowed.
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取是否有网络的静态方法，供调用者使用
     *
     * @return 是否有网络
     */
    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public static BaseNetworkUtils.NetType getAPNType() {
        return netType;
    }

    /**
     * 监听到网络变化，便通知所有观察者
     */
    private void notifyObserver() {
        // Each observer gets one callback per broadcast: onConnect with the stored type when
        // available, otherwise onDisconnect.
        for (BaseNetChangeObserver observer : lstNetChangeObserver) {
            if (observer != null) {
                if (isNetworkAvailable()) {
                    observer.onConnect(netType);
                } else {
                    observer.onDisconnect();
                }
            }
        }
    }

    /**
     * 将观察者添加到集合中
     *
     * @param observer
     */
    public static void registerObserver(BaseNetChangeObserver observer) {
        if (lstNetChangeObserver == null) {
            lstNetChangeObserver = new ArrayList<>();
        }
        // Duplicates are not checked, so an observer added twice receives every notification
        // twice.
        lstNetChangeObserver.add(observer);
    }

    /**
     * 从集合中移除观察者
     *
     * @param observer
     */
    public static void removeRegisterObserver(BaseNetChangeObserver observer) {
        if (lstNetChangeObserver != null) {
            // ArrayList.remove drops only the first matching entry, so an observer added twice
            // needs two removals.
            lstNetChangeObserver.remove(observer);
        }
    }

}
