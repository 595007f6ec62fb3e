/*
 * Shows a web page in a WebView with JavaScript turned on. The top bar title comes from the
 * "title" extra and the page from the "url" extra, and the back button only finishes the screen.
 */
package com.ixnerio.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnerio.R;
import com.ixnerio.base.BaseActivity;

/**
 * 网页界面：extras "title" 和 "url"
 */
public class WebActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Must come after setContentView and before mTvTitle and mIbBack are used on the next
		// lines.
		super.initTopView();
		mTvTitle.setText(getIntent().getStringExtra("title"));
		mIbBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.activity_web_wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

}
