/*
 * Runs string requests asynchronously through one OkHttpClient kept in a lazily made singleton.
 * The timeout setters and debug return the instance for chaining, and each timeout setter swaps in
 * a rebuilt client. execute enqueues the call, and the OkHttp callback reads the body and turns
 * failures and non-2xx codes into errors. Every outcome reaches the StringCallback through a
 * Handler on the main looper.
 */
package com.lanveria.customer.service.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The module's one OkHttp client. Requests run on OkHttp's threads; their answers are posted to
 * the main thread. A response whose status is not 2xx counts as an error.
 */
public class OkHttpUtils {

	private static OkHttpUtils instance;

	private OkHttpClient client = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String tag = "lanveria_kefu";
	private boolean debug;

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public OkHttpUtils debug(String tag, boolean debug) {
		this.tag = tag;
		this.debug = debug;
		return this;
	}

	public OkHttpUtils setConnectTimeout(long timeout, TimeUnit unit) {
		// newBuilder keeps the other settings, so the three setters add up. Calls already enqueued
		// keep the client they were made on.
		client = client.newBuilder().connectTimeout(timeout, unit).build();
		return this;
	}

	public OkHttpUtils setReadTimeout(long timeout, TimeUnit unit) {
		client = client.newBuilder().readTimeout(timeout, unit).build();
		return this;
	}

	public OkHttpUtils setWriteTimeout(long timeout, TimeUnit unit) {
		client = client.newBuilder().writeTimeout(timeout, unit).build();
		return this;
	}

	public void execute(final Request request, final StringCallback callback) {
		if (debug) {
			Log.d(tag, request.method() + " " + request.url());
		}
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				deliverError(call, e, callback);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					// The body is read into a string here, on OkHttp's thread, because the finally
					// below closes the response before the posted callback runs.
					final String body = response.body() != null ? response.body().string() : "";
					if (!response.isSuccessful()) {
						// For example, a 404 reaches onError as IOException "HTTP 404", and its
						// body is dropped.
						deliverError(call, new IOException("HTTP " + response.code()), callback);
						return;
					}
					if (debug) {
						Log.d(tag, request.url() + " -> " + body);
					}
					mainHandler.post(new Runnable() {
						public void run() {
							// With a null callback the request still runs and its result is
							// discarded.
							if (callback != null)
								callback.onResponse(body);
						}
					});
				} catch (IOException e) {
					deliverError(call, e, callback);
				} finally {
					response.close();
				}
			}
		});
	}

	private void deliverError(final Call call, final Exception e, final StringCallback callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onError(call, e);
			}
		});
	}
}
