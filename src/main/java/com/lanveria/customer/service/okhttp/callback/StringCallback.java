package com.lanveria.customer.service.okhttp.callback;

import okhttp3.Call;

/**
 * The answer of one request, delivered on the main thread: the body, or the transport error.
 */
public abstract class StringCallback {

	public abstract void onResponse(String response);

	public abstract void onError(Call call, Exception e);
}
