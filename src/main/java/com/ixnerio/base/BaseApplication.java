/*
 * Application base that keeps a static instance for getInstance, which throws if it is called
 * before onCreate has run. onCreate registers a network observer with BaseNetworkStateReceiver.
 * Each connect or disconnect event updates networkAvailable and is passed on to the activity last
 * given to setCurrentActivity, if there is one.
 */
package com.ixnerio.base;

import android.app.Application;

import com.ixnerio.network.BaseNetChangeObserver;
import com.ixnerio.network.BaseNetworkStateReceiver;
import com.ixnerio.network.BaseNetworkUtils;

public class BaseApplication extends Application {

	private BaseNetChangeObserver netChangeObserver;
	private boolean networkAvailable;
	private static BaseApplication instance;
	private BaseActivity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The anonymous observer keeps its parent behaviour through super and then forwards each
		// event to this application's methods.
		netChangeObserver = new BaseNetChangeObserver() {
			@Override
			public void onConnect(BaseNetworkUtils.NetType type) {
				super.onConnect(type);
				BaseApplication.this.onConnect(type);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				BaseApplication.this.onDisconnect();
			}
		};
		BaseNetworkStateReceiver.registerObserver(netChangeObserver);
	}

	public void onConnect(BaseNetworkUtils.NetType type) {
		networkAvailable = true;
		if (currentActivity != null) {
			currentActivity.onConnect(type);
		}
	}

	public void onDisconnect() {
		networkAvailable = false;
		if (currentActivity != null) {
			currentActivity.onDisconnect();
		}
	}

	public static BaseApplication getInstance() {
		if (instance == null) {
			throw new RuntimeException("BaseApplication cannot registered!");
		}
		return instance;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
