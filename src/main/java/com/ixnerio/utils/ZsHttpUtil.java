/*
 * Posts a form request through ManGoHttpClient and turns the reply into calls on a
 * ZsPostServerInterface, showing a toast on each kind of failure; the context serves only those
 * toasts.
 */
package com.ixnerio.utils;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnerio.base.BaseToast;
import com.ixnerio.network.ManGoHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ZsHttpUtil {

    /**
     * @param postServerInterface 回调参数
     */
    public static void getServer(String url, RequestParams params, final Context context, final ZsPostServerInterface postServerInterface) {
        ManGoHttpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The org.json reply is reparsed from its text into a fastjson object; only
                // JSON-object replies reach getResult.
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.toString());
                postServerInterface.getResult(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // Taken when the failure body arrives as plain text; the callback runs before the
                // toast.
                postServerInterface.onFailure();
                BaseToast.makeText(context, "获取失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Taken when the failure body arrives as a JSONObject, possibly null; here the
                // toast comes before onFailure2.
                BaseToast.makeText(context, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
                postServerInterface.onFailure2();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
