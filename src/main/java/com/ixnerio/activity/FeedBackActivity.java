/*
 * Lets a logged-in user send a feedback text to the server. Tapping the ready label reads the text
 * box and, unless the text is empty, posts it with the user's id and token, the app version and
 * the device model. The server's JSON reply decides the outcome: a false success flag shows the
 * returned info, and a true one confirms and closes the screen. Transport failures show one of two
 * retry messages.
 */
package com.ixnerio.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.base.BaseToast;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户反馈页面
 */
public class FeedBackActivity extends BaseActivity {

	private TextView readyTv;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// initView must run before bind, because bind attaches the listener to the view that
		// initView looks up.
		initView();
		bind();
	}

	private void initView() {
		readyTv = (TextView) findViewById(R.id.readyTv);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
	}

	private void bind() {
		readyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedBack();
			}
		});
	}

	private void feedBack() {
		// 从页面上取相关信息
		RequestParams params = new RequestParams();
		String contents = contentEdit.getText().toString();
		// An empty entry stops here, with isNullInfo given the message to show, and no request is
		// made.
		if (isNullInfo(contents, "内容不能为空")) {
			return;
		} else {
			params.put("userId", loginuser.getId());
			params.put("token", loginuser.getToken());
			params.put("content", contents);
			params.put("appVersion", getVesion());
			params.put("phoneModel", Build.MODEL);
			// 提交给服务器
			ManGoHttpClient.post(Constants.ServerURL.feedback, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							com.alibaba.fastjson.JSONObject result = JSON.parseObject(response
									.toString());
							// The org.json reply is parsed again with fastjson to read the success
							// flag and the info text.
							if (!result.getBoolean("success")) {

								BaseToast.makeText(FeedBackActivity.this,
										result.getString("info"),
										0).show();
							} else if (result.getBoolean("success")) {
								BaseToast.makeText(FeedBackActivity.this,
										"反馈成功", BaseToast.LENGTH_SHORT).show();
								finish();
							}
						}

						// This overload handles failures whose body is not JSON, and the next one
						// handles those with a JSON body; each shows its own message.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							BaseToast.makeText(FeedBackActivity.this,
									"获取失败，请重新尝试！",
									0).show();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							BaseToast.makeText(FeedBackActivity.this,
									"网络连接失败，请检查网络！",
									0).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}

	}

}
