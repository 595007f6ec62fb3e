/*
 * Static wrappers that send every GET and POST through one shared AsyncHttpClient. Calls return at
 * once, and the response handler receives the result later.
 */
package com.ixnerio.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The one HTTP client of the app. Callers pass absolute URLs.
 */
public class ManGoHttpClient {

	/**
	 * Created once per process, so all requests share its settings and connection handling.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
