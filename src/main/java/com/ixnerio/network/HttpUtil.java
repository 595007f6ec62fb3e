/*
 * Turns parameter maps into HTTP requests, either handing them to ManGoHttpClient together with a
 * MyJsonHttpResponseHandler's inner handler, or sending a blocking multipart upload through Apache
 * HttpClient. getRequestData converts a map into RequestParams and is shared by the get overload
 * and the map-based post overloads. The post overload that takes a UserInfo adds userId and token
 * to the caller's map before that conversion. doPostFile runs on the calling thread and returns
 * the response body only for status 200, otherwise null.
 */
package com.ixnerio.network;

import android.text.TextUtils;

import com.ixnerio.contant.Constants;
import com.ixnerio.pojo.UserInfo;
import com.ixnerio.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * http get请求
     *
     * @param url
     * @param paramRequest
     * @param paramResponseHandler
     */
    public static void get(final String url, Map<String, Object> paramRequest, MyJsonHttpResponseHandler paramResponseHandler) {
        RequestParams request = getRequestData(paramRequest);
        // paramResponseHandler must be non-null, because its inner handler is fetched here.
        ManGoHttpClient.get(url, request,  paramResponseHandler.getmJsonHttpResponseHandler());

    }

    /**
     * http post请求
     *
     * @param url
     * @param paramRequest
     * @param paramResponseHandler
     */
    public static void post(String url, Map<String, Object> paramRequest, UserInfo paramUserInfo, MyJsonHttpResponseHandler paramResponseHandler) {
        // When Constants.Debug is set, a missing user is replaced by a fresh UserInfo, so the
        // userId and token keys are still sent with whatever values it holds.
        if (Constants.Debug && paramUserInfo == null) {
            paramUserInfo = new UserInfo();
        }
        if (paramUserInfo != null) {
            // Writes into the caller's map, so the map must be mutable and still holds these two
            // entries after the call.
            paramRequest.put("userId", paramUserInfo.getId());
            paramRequest.put("token", paramUserInfo.getToken());

        }
        // 只打印参数名，避免把token写入日志
        LogUtils.d("url:"+url+" request param:"+paramRequest.keySet().toString());
        RequestParams request = getRequestData(paramRequest);
        ManGoHttpClient.post(url, request, paramResponseHandler.getmJsonHttpResponseHandler());
    }


    public static void post(String url, Map<String, Object> paramRequest, MyJsonHttpResponseHandler paramResponseHandler) {
        RequestParams request = getRequestData(paramRequest);
        ManGoHttpClient.post(url, request, paramResponseHandler.getmJsonHttpResponseHandler());
    }


    /**
     * @param url           上传路径
     * @param file          上传文件
     * @param paramResponseHandler
     */
    public static void post(String url, RequestParams file,  MyJsonHttpResponseHandler paramResponseHandler) {
        // The RequestParams are sent as given, with no user credentials added.
        ManGoHttpClient.post(url, file, paramResponseHandler.getmJsonHttpResponseHandler());
    }


    @SuppressWarnings("deprecation")
    public static String doPostFile(String uri, String pathFile,
                                    Map<String, Object> params) {
        String result = null;
        // A null or empty uri returns null without making any network call.
        if (TextUtils.isEmpty(uri)) return result;
        HttpPost httpPost = null;
        HttpClient httpClient = null;
        try {
            httpPost = new HttpPost(uri);
            httpPost.addHeader("charset", "UTF-8");
            MultipartEntity mutiEntity = new MultipartEntity();

            try {
                if (params != null) {
                    Set<Entry<String, Object>> entrys = params.entrySet();
                    Iterator<Entry<String, Object>> iterator = entrys.iterator();
                    while (iterator.hasNext()) {
                        Entry<String, Object> entry = iterator.next();
                        // Each value becomes a UTF-8 text part holding its String.valueOf form, so
                        // a null value is sent as the text null.
                        mutiEntity.addPart(entry.getKey(), new StringBody(String.valueOf(entry.getValue()), Charset.forName("UTF-8")));
                    }
                }

                if (!TextUtils.isEmpty(pathFile)) {
                    File file = new File(pathFile);
                    // The file goes in a part named multipartFile; the path is not checked here,
                    // so a missing file fails only when the body is written, and the outer catch
                    // then returns null.
                    mutiEntity.addPart("multipartFile", new FileBody(file));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            httpPost.setEntity(mutiEntity);
            HttpParams httpparams = new BasicHttpParams();
            // Both the connect and read timeouts are 50 * 1000 = 50000 ms, that is 50 seconds.
            HttpConnectionParams.setConnectionTimeout(httpparams, 50 * 1000);
            HttpConnectionParams.setSoTimeout(httpparams, 50 * 1000);
            httpClient = new DefaultHttpClient(httpparams);
            // Blocks the calling thread until a response arrives or a timeout fires, so callers
            // should run this off Android's main thread.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int stateCode = httpResponse.getStatusLine().getStatusCode();

            // 判断状态码是否为200
            if (stateCode == HttpStatus.SC_OK) {
                // Only 200 counts as success; any other status, including other 2xx codes, logs
                // the body and leaves result null.
                result = EntityUtils.toString(httpResponse.getEntity(),
                        "utf-8");
            } else {
                String errorInfo = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                LogUtils.i("HttpUtil--doPostFile---stateCode--->" + stateCode + ";errorInfo:" + errorInfo);
            }
        } catch (Exception e) {
            // Any exception, including timeouts, leaves result null.
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // A new client is built for every upload, so its connection manager is shut down
                // here to release its connections.
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }


    /**
     * Copies every entry into RequestParams; a null map throws inside the try, so the method
     * returns an empty RequestParams instead of failing.
     */
    public static RequestParams getRequestData(Map<String, Object> params) {
        RequestParams request = new RequestParams();
        try {
            Set<Entry<String, Object>> entrys = params.entrySet();
            Iterator<Entry<String, Object>> iterator = entrys.iterator();
            while (iterator.hasNext()) {
                Entry<String, Object> entry = iterator.next();
                request.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
}
