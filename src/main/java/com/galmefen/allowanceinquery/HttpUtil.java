/*
 * Wraps one AsyncHttpClient with a 20-second timeout and forwards GET, POST and file downloads to
 * it. Each request method stores its handler in mResponseHandler before calling the client, so the
 * most recent handler stays reachable. cancel passes the context and flag straight to the client's
 * cancelRequests.
 */
package com.galmefen.allowanceinquery;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	private AsyncHttpClient mClient; // 用于实现网络通信的HTTP类
	// The client reaches a handler only through a weak reference; this keeps the latest one alive.
	private AsyncHttpResponseHandler mResponseHandler;

	public HttpUtil() {
		mClient = new AsyncHttpClient();
		// 20000 ms is 20 seconds.
		mClient.setTimeout(20000); // 设置连接超时
	}

	// 用于实现get方式网络通信
	public void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		// Each call replaces the previous handler, so only the latest one is held.
		mResponseHandler = res;
		mClient.get(urlString, params, res);
	}

	// 用于实现post方式网络通信
	public void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		mResponseHandler = res;
		// Null params go to the overload that sends no parameters.
		if (params != null) {
			mClient.post(urlString, params, res);
		} else {
			mClient.post(urlString, res);
		}
	}

	// 用于实现文件下载的网络通信
	public void getFile(String urlString, FileAsyncHttpResponseHandler res) {
		mResponseHandler = res;
		mClient.get(urlString, res);
	}

	public void getFile(String urlString, BinaryHttpResponseHandler res) {
		mResponseHandler = res;
		mClient.get(urlString, res);
	}

	// 取消网络通信请求
	public void cancel(Context context, boolean flag) {
		// Cancels requests started with this context; the flag is passed as mayInterruptIfRunning.
		mClient.cancelRequests(context, flag);
	}
}
