/*
 * Each call starts its own thread with a fresh DefaultHttpClient. The body is read as UTF-8 only
 * for status 200, so any other status or any exception yields null.
 */
package com.torlatro.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 子线程 GET 请求，在主线程回调 back(数据或 null, 10024)
 */
public class AnsynHttpRequest {

	public static final int REQUEST_GET = 10024;

	public static void requestByGet(Context context, final ObserverCallBack callBack, final String url,
			boolean isCache, boolean isShowDialog) {
		// Created on the calling thread but bound to the main looper, so back runs on the UI
		// thread whichever thread calls this.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String data = null;
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() == 200) {
						data = EntityUtils.toString(response.getEntity(), "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = data;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.back(result, REQUEST_GET);
					}
				});
			}
		}.start();
	}
}
