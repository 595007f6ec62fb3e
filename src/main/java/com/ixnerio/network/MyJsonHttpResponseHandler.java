/*
 * Adapts an inner JsonHttpResponseHandler into overridable hooks: two forms of onSuccess and one
 * onFailed. A response body is read for a boolean validate, a boolean success and an info message.
 * When validate is false, failure code 1000 is reported, application data is cleared, all
 * activities are finished and WelcomeActivity is started. When success is false, failure 10000 is
 * reported; otherwise both onSuccess forms run. Transport failures turn a status code of 0 into
 * 10000.
 */
package com.ixnerio.network;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.ixnerio.MyApplication;
import com.ixnerio.activity.WelcomeActivity;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.utils.StringUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyJsonHttpResponseHandler {

    /**
     * This inner object is what HttpUtil passes to ManGoHttpClient via
     * getmJsonHttpResponseHandler; subclasses override only the outer hooks.
     */
    private JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A null body is reported as failure code 10000.
            if (response == null) {
                MyJsonHttpResponseHandler.this.onFailed(getFailedCode(10000), "服务器响应结果为空");
            } else {
                LogUtils.d("response:"+response.toString());               //Log打印
                // Re-parses the org.json object into a fastjson object so the hooks receive the
                // fastjson type.
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());
                String strMsg = result.getString("info");

                boolean bRet = result.getBoolean("validate");
                if (!bRet) {                                           //token过期
                    callFailed(1000, strMsg);
                    MyApplication.getInstance().clearData();         //清除数据
                    Intent intent = new Intent();
                    intent.setClass(MyApplication.getInstance().getApplicationContext(), WelcomeActivity.class);  //跳转到欢迎界面
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getInstance().getActivityManager().finishAllActivity();
                    MyApplication.getInstance().startActivity(intent);
                } else {//请求正常返回

                    if (!result.getBoolean("success")) {            //请求错误返回

                        callFailed(10000, strMsg);

                    } else {                                        //请求成功返回
                        // Both onSuccess forms run in order, one-argument form first, so a
                        // subclass overriding both handles the result twice.
                        MyJsonHttpResponseHandler.this.onSuccess(result);
                        MyJsonHttpResponseHandler.this.onSuccess(result, strMsg);
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            // This failure path calls onFailed directly, so its fixed message never passes through
            // the blank-message default in callFailed.
            MyJsonHttpResponseHandler.this.onFailed(getFailedCode(statusCode), "获取失败，请重新尝试！");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A status of 0 becomes 10000 here; callFailed normalizes it again, which leaves 10000
            // unchanged.
            callFailed(getFailedCode(statusCode), "网络连接失败，请检查网络！");
        }

    };

    public void onSuccess(com.alibaba.fastjson.JSONObject paramData) {

    }

    public void onSuccess(com.alibaba.fastjson.JSONObject paramData, String paramSuccessMessage) {

    }

    public void onFailed(int paramFailCode, String paramFailMessage) {

    }

    public JsonHttpResponseHandler getmJsonHttpResponseHandler() {
        return mJsonHttpResponseHandler;
    }

    public void setmJsonHttpResponseHandler(JsonHttpResponseHandler mJsonHttpResponseHandler) {
        this.mJsonHttpResponseHandler = mJsonHttpResponseHandler;
    }

    /**
     * Maps 0 to the generic code 10000 and passes any other code through, so 404 stays 404.
     */
    private int getFailedCode(int paramFailedCode) {
        if (paramFailedCode == 0) {
            return 10000;
        }
        return paramFailedCode;
    }

    /**
     * Substitutes a default message when the given one is blank, then normalizes the code before
     * reaching onFailed.
     */
    private void callFailed(int paramFailCode, String paramFailMsg) {
        String message;
        if (StringUtils.isBlank(paramFailMsg)) {
            message = "获取失败，错误信息为空";
        } else {
            message = paramFailMsg;
        }
        onFailed(getFailedCode(paramFailCode), message);
    }

}
