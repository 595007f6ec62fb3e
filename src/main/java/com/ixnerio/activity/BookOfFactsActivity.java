/*
 * Loads a knowledge page from a server-supplied address into a pull-to-refresh WebView. onCreate
 * shows a loading dialog, configures the WebView in initView, then posts startIndex and pageSize
 * to the knowLedge endpoint in getWebUrl. A successful reply sets indexUrl, loads it, and installs
 * a client that keeps every navigation inside the WebView and closes the dialog when a page
 * finishes. The on-screen back button and the hardware Back key both compare the current page with
 * indexUrl to choose between closing the screen and stepping back in history.
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;
import com.ixnerio.contant.Constants;
import com.ixnerio.network.ManGoHttpClient;
import com.ixnerio.utils.LoadingDialog;
import com.ixnerio.views.pulltorefresh.PullToRefreshBase;
import com.ixnerio.views.pulltorefresh.PullToRefreshWebView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 知识百科
 * 
 */
public class BookOfFactsActivity extends BaseActivity {

	/**
	 * Outer pull-to-refresh wrapper; myWv is the WebView inside it, taken from getRefreshableView
	 * in initView.
	 */
	private PullToRefreshWebView booksWv;
	private WebView myWv;
	/**
	 * Stays null until a successful reply; both back handlers compare the current URL against it.
	 */
	private String indexUrl;

	/**
	 * Paging values sent with the request; nothing shown changes them, so every request asks for
	 * startIndex 0 and pageSize 11.
	 */
	private int startIndex = 0;
	private int pageSize = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_of_facts);
		LoadingDialog.showLoadingDialog(mActivty, "加载中...", true);
		// initView must run before getWebUrl, which uses booksWv and myWv.
		initView();
		getWebUrl();
		fillData();
		// The click listeners read indexUrl only when tapped, so binding them before the reply
		// arrives still sees the loaded value.
		bindEven();
	}

	private void bindEven() {
		findViewById(R.id.backReBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首页地址尚未获取时直接退出
				if (indexUrl == null || indexUrl.equals(myWv.getUrl())) {
					finish();
				} else {
					// Any other page steps back one history entry: from index to A to B, two taps
					// return to the index and a third closes.
					myWv.goBack();
				}
			}
		});

		// Neither pull direction reloads anything; each only ends the refresh indicator.
		booksWv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				booksWv.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<WebView> refreshView) {
				booksWv.onRefreshComplete();
			}

		});
	}

	/**
	 * 获取url
	 */
	private void getWebUrl() {
		// The response handlers end this refresh indicator.
		booksWv.setRefreshing(true);
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", pageSize);
		ManGoHttpClient.post(Constants.ServerURL.knowLedge, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						booksWv.onRefreshComplete();
						// The reply is parsed again with fastjson; it is expected to hold success,
						// plus info on failure or url on success.
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!jsonObject.getBoolean("success")) {
							mToast(jsonObject.getString("info"));
							LoadingDialog.closeLoadingDialog();
						} else {
							// The url field has no scheme, so http is prefixed before it is stored
							// and loaded.
							indexUrl = "http://"
									+ jsonObject.getString("url");
							myWv.loadUrl(indexUrl);
							myWv.setWebViewClient(new WebViewClient() {

								@Override
								public boolean shouldOverrideUrlLoading(
										WebView view, String url) {
									view.loadUrl(url);
									// Returning true after loading the URL here keeps links inside
									// this WebView rather than handing them to another app.
									return true;
								}

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);
									LoadingDialog.closeLoadingDialog();
								}

							});
						}
					}

					// Both failure overloads end the indicator and close the dialog, so the screen
					// never stays stuck loading.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						booksWv.onRefreshComplete();
						mToast("获取失败，请重新尝试！");
						LoadingDialog.closeLoadingDialog();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						booksWv.onRefreshComplete();
						mToast("网络连接失败，请检查网络！");
						LoadingDialog.closeLoadingDialog();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void fillData() {

	}

	private void initView() {
		booksWv = (PullToRefreshWebView) findViewById(R.id.booksWv);
		myWv = booksWv.getRefreshableView();
		WebSettings webSettings = myWv.getSettings();
		// Form data and passwords are not stored, file access is off, and JavaScript is on for the
		// loaded pages.
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Zoom gestures work, but no on-screen zoom buttons are shown.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSettings.setBuiltInZoomControls(false);
		booksWv.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only taken over when there is history: on the index page it closes the screen,
		// elsewhere it steps back one page. Other keys, and Back without history, go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWv.canGoBack()) {
			if (indexUrl.equals(myWv.getUrl())) {
				finish();
			} else {
				myWv.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
