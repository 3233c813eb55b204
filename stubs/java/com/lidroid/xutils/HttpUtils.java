// Stand-in for xUtils 2's HttpUtils: real HTTP(S) through HttpURLConnection, run off the main
// thread, callbacks posted to the main looper; the body text (UTF-8) is the result. Nothing is cached.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * This stub returns nothing, where xUtils returns an HttpHandler that can cancel the request;
	 * it also never retries a failed connection, though xUtils retries by default.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String msg;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					if (params != null && params.getBodyEntity() != null) {
						conn.setDoOutput(true);
						if (params.getBodyEntity().getContentType() != null) {
							conn.setRequestProperty("Content-Type", params.getBodyEntity().getContentType().getValue());
						}
						OutputStream os = conn.getOutputStream();
						params.getBodyEntity().writeTo(os);
						os.close();
					}
					code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						in.transferTo(body);
						in.close();
						msg = body.toString("UTF-8");
					} else {
						msg = code + " " + conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (IOException e) {
					msg = e.toString();
				}
				final int status = code;
				final String text = msg;
				handler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (status >= 200 && status < 300) {
							callBack.onSuccess(new ResponseInfo<T>((T) text, status));
						} else {
							callBack.onFailure(new HttpException(status, text), text);
						}
					}
				});
			}
		});
	}
}
