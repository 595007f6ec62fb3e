/*
 * Shows one pushed message fetched by id and, depending on its type, either a list of studios or a
 * linked theme with an import button. Data is requested on every onResume and on each pull in
 * either direction; the response is stored in message, and putdata fills the views, ends the
 * refresh spinner and closes the loading dialog. Pull-up only re-requests while isRequestData is
 * true, otherwise it just ends the spinner after one second. The theme image and the import button
 * both read message.getSubject(), so before a response arrives they only log.
 */
package com.ixnerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnerio.R;
import com.ixnerio.adapter.NewsDetailAdapter;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.pojo.MessageInfo;
import com.ixnerio.pojo.StudioInfo;
import com.ixnerio.pojo.UpPhotoGroupInfo;
import com.ixnerio.utils.ImageLoaderUtils;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.utils.LogUtils;
import com.ixnerio.views.ListView4ScrollView;
import com.ixnerio.views.imageviews.CircleImageView;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 消息详情
 * 
 */
public class NewsDetailActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener {
	private LinearLayout themeLi;
	private ImageView pic, themepic;
	private TextView themetitleTv;
	private Button inputPicFromThemeBtn;
	private MessageInfo message;
	private CircleImageView headIv;
	private TextView titleTv;
	private TextView createTimeTv;
	private TextView contentTv;
	private ListView4ScrollView listlv;
	private NewsDetailAdapter newsDetailAdapter;
	private PullToRefreshScrollView scrollRef;
	private TextView tv_title;
	private RelativeLayout addbabyre;
	/**
	 * Gates pull-up: when false the pull is ended after a delay without a request.
	 */
	private boolean isRequestData = true;
	private int startIndex = 0;
	private Integer type = 0;
	/**
	 * Message id from the launching intent, 0 when absent; sent with every request.
	 */
	private Integer id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		initView();
		bind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests on every resume, so returning from the import or theme screen reloads the
		// message.
		getServerData();
	}

	private void initView() {
		inputPicFromThemeBtn = (Button) findViewById(R.id.inputPicFromThemeBtn);
		id = getIntent().getIntExtra("id", 0);
		themeLi = (LinearLayout) findViewById(R.id.themeLi);
		pic = (ImageView) findViewById(R.id.pic);
		themepic = (ImageView) findViewById(R.id.themepic);
		headIv = (CircleImageView) findViewById(R.id.headIv);
		titleTv = (TextView) findViewById(R.id.titleTv);
		createTimeTv = (TextView) findViewById(R.id.createTimeTv);
		themetitleTv = (TextView) findViewById(R.id.themetitleTv);
		contentTv = (TextView) findViewById(R.id.contentTv);
		scrollRef = (PullToRefreshScrollView) findViewById(R.id.scrollRef);
		// Starts at the top and enables both pull directions, so both refresh callbacks can fire.
		scrollRef.getRefreshableView().smoothScrollTo(0, 0);
		scrollRef.setMode(PullToRefreshBase.Mode.BOTH);
		listlv = (ListView4ScrollView) findViewById(R.id.listlv);
		tv_title = (TextView) findViewById(R.id.news_detail_tv_title);
	}

	private void bind() {
		findViewById(R.id.inputPicFromThemeBtn).setOnClickListener(this);
		scrollRef.setOnRefreshListener(this);
		themepic.setOnClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down goes back to the first page and scrolls to the top before reloading.
		startIndex = 0;
		scrollRef.setRefreshing(true);
		scrollRef.getRefreshableView().smoothScrollTo(0, 0);
		getServerData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (isRequestData) {
			// Example: with a COMMON_PAGESIZE of 10, startIndex goes 0, 9, 18 on successive pulls.
			startIndex += Constants.COMMON_PAGESIZE - 1;
			scrollRef.setRefreshing(true);
			getServerData();
		} else {
			// With nothing more to load, the spinner is still cleared, after one second rather
			// than at once.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollRef.onRefreshComplete();
				}
			}, 1 * 1000);
		}
	}

	/**
	 * Posts id, userId and token to messagedetail; every outcome ends the pull refresh, here on
	 * failure or in putdata on success.
	 */
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userId", loginuser.getId());
		params.put("token", loginuser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.messagedetail, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// On success false only the server's info is shown; message keeps its
						// previous value, so earlier content stays on screen.
						if (!result.getBoolean("success")) {
							Toast.makeText(NewsDetailActivity.this,
									result.getString("info"), Toast.LENGTH_SHORT)
									.show();
							scrollRef.onRefreshComplete();
						} else {
							// Replaces message before putdata reads it; putdata needs a non-null
							// message and, for any type other than 0, a non-null subject.
							message = result.getObject("message",
									MessageInfo.class);
							putdata();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(NewsDetailActivity.this, "加载失败",
								Toast.LENGTH_SHORT).show();
						// Ending the refresh on failure lets the view be pulled again.
						scrollRef.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(NewsDetailActivity.this, "加载失败,网络问题",
								Toast.LENGTH_SHORT).show();
						scrollRef.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void putdata() {
		ImageLoaderUtils.loadImage(message.getHeadPic(), headIv,
				R.drawable.motx_icon_03);
		// Hides pic when the URL is null or blank; the load call below still runs with that value.
		if (message.getPic() == null || StringUtils.isBlank(message.getPic())) {
			pic.setVisibility(View.GONE);
		}
		ImageLoaderUtils.loadImage(message.getPic(), pic,
				R.drawable.motx_icon_03);
		tv_title.setText(message.getPushTitle());
		// The sender title is always the app name, not a field of the message.
		titleTv.setText(this.getResources().getString(R.string.app_name));
		createTimeTv.setText(message.getCreateTime());
		contentTv.setText(message.getPushContent());
		// Type 0 hides the theme block and shows the studio list; any other type shows the import
		// button, hides the list and shows the subject's name and image.
		if (message.getType() == 0) {
			themeLi.setVisibility(View.GONE);
			List<StudioInfo> studio = message.getStudioList();
			// A new adapter is built on every load, so each refresh replaces the list rather than
			// appending to it.
			newsDetailAdapter = new NewsDetailAdapter(this);
			listlv.setAdapter(newsDetailAdapter);
			newsDetailAdapter.setData(studio);
			// Both branches end the pull refresh here.
			scrollRef.onRefreshComplete();
		} else {
			inputPicFromThemeBtn.setVisibility(View.VISIBLE);
			listlv.setVisibility(View.GONE);
			themetitleTv.setText(message.getSubject().getName());
			ImageLoaderUtils.loadImage(message.getSubject().getPic(),
					themepic, R.drawable.motx_icon_03);
			scrollRef.onRefreshComplete();
		}
		// Closes the shared loading dialog once the views are filled.
		LoadingDialog.closeLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens ImportPicFromPhoneActivity in a new task with an UpPhotoGroupInfo naming
		// ThemeDetailsActivity as the destination and the subject's id as a string.
		case R.id.inputPicFromThemeBtn:
			if (message != null && message.getSubject() != null) {
				Intent intent = new Intent();
				intent.setClass(this, ImportPicFromPhoneActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
				upPhotoGroupInfo.setToActivity(ThemeDetailsActivity.class);
				upPhotoGroupInfo.setType(0);
				upPhotoGroupInfo.setId("" + message.getSubject().getId());
				upPhotoGroupInfo.setName(message.getSubject().getName());
				upPhotoGroupInfo
						.setNeedFinishActivityName("ImportPicFromPhoneActivity");
				bundle.putSerializable("data", upPhotoGroupInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				// Before the first successful load message is null, so the tap is only logged.
				LogUtils.e("message is null>error!");
			}
			break;
		case R.id.themepic:
			// Opens ThemeDetailsActivity directly for the subject, with type 0 and the subject's
			// id and name.
			if (message != null && message.getSubject() != null) {

				Intent intent = new Intent();
				intent.setClass(this, ThemeDetailsActivity.class);
				Bundle bundle = new Bundle();
				UpPhotoGroupInfo upPhotoGroupInfo = new UpPhotoGroupInfo();
				upPhotoGroupInfo.setType(0);
				upPhotoGroupInfo.setId(message.getSubject().getId());
				upPhotoGroupInfo.setName(message.getSubject().getName());
				bundle.putSerializable("data", upPhotoGroupInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				LogUtils.e("message is null>error!");
			}
			break;
		}

	}
}
