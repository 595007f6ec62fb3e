/*
 * No-op connect and disconnect callbacks that network-change observers override as needed.
 */
package com.ixnerio.network;

public class BaseNetChangeObserver {

    public void onConnect(BaseNetworkUtils.NetType type) {
    }

    public void onDisconnect() {
    }

}
