package com.ixnerio.utils;

import com.alibaba.fastjson.JSONObject;

/**
 * Callbacks for ZsHttpUtil.getServer: getResult receives the parsed reply, and each of its two
 * failure paths calls one failure method.
 */
public interface ZsPostServerInterface {


    /**
     * @param result 获取的JSONObject 实体
     */
    public void getResult(com.alibaba.fastjson.JSONObject result);

    /**
     * 获取失败回调
     */
    public void onFailure();


    /**
     * 另外的一种获取失败回调（网络连接失败）
     */
    public void onFailure2();
}
