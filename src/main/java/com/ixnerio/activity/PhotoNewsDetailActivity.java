/*
 * Shows one message's detail. It reads an id and a type from the launching intent and binds the
 * views. It then posts the logged-in user's id and token, with that id, to the message-detail
 * endpoint. On a successful reply it parses the "message" object and fills in the title, sender,
 * time, content, avatar and an optional picture. The steps must run in onCreate's order: the
 * request reads the id set by getIntentInfo, and the success callback writes into views that
 * initView found. Any failure shows a toast and leaves the views as the layout set them.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.MessageInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.views.imageviews.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图片新闻详情
 */
public class PhotoNewsDetailActivity extends BaseActivity {
    private TextView tv_title, tv_name, tv_time, tv_content;
    private CircleImageView civ_icon;
    private ImageView iv_pic;
    private MessageInfo message;
    /**
     * Both values fall back to -1 when the launching intent has no such extra.
     */
    private int type;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_news_detail);
        getIntentInfo();
        initView();
        // Runs last because the request needs id and its callback needs the views found above.
        getServerData();
    }

    private void getIntentInfo() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        id = intent.getIntExtra("id", -1);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_photo_new_detail);
        civ_icon = (CircleImageView) findViewById(R.id.headCIV);
        tv_name = (TextView) findViewById(R.id.photo_news_detail_tv_name);
        tv_time = (TextView) findViewById(R.id.photo_news_detail_tv_time);
        tv_content = (TextView) findViewById(R.id.photo_news_detail_tv_content);
        iv_pic = (ImageView) findViewById(R.id.photo_news_detail_iv_pic);
    }

    /**
     * Expects message to be set already; it is called only from the success branch of the request
     * callback.
     */
    private void fillDate() {
        tv_title.setText(message.getPushTitle());
        tv_name.setText(message.getHeadName());
        tv_time.setText(message.getCreateTime());
        tv_content.setText(message.getPushContent());
        ImageLoaderUtils.loadImage(message.getHeadPic(), civ_icon, R.drawable.ic_launcher);

        // The picture is loaded only when its URL is non-null and contains "http"; otherwise
        // iv_pic keeps the layout's content.
        if (message.getPic() != null && message.getPic().contains("http")){
            ImageLoaderUtils.loadImage(message.getPic(), iv_pic, R.drawable.ic_launcher);

        }
    }

    private void getServerData() {
        RequestParams params = new RequestParams();
        params.put("userId", loginuser.getId());
        params.put("token", loginuser.getToken());
        params.put("id", id);
        ManGoHttpClient.post(Constants.ServerURL.studioMessageDetail, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The org.json reply is turned into its string form and parsed again with
                // fastjson, so that getObject can map "message" straight onto MessageInfo.
                com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = jo.getBoolean("success");
                // A reply whose "success" is false shows the server's "info" text and leaves the
                // views unfilled.
                if (!success) {
                    Toast.makeText(PhotoNewsDetailActivity.this, jo.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    message = jo.getObject("message", MessageInfo.class);
                    fillDate();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload handles a failed request whose body came back as plain text rather
                // than JSON.
                Toast.makeText(PhotoNewsDetailActivity.this, "获取消息失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload handles a failure reported with a JSON body or none at all, such
                // as a network error.
                Toast.makeText(PhotoNewsDetailActivity.this, "获取消息失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

}
