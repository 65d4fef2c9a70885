package com.lanveria.customer.service.complain;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Loads the status reply templates, then parses the stored history response. On error, it parses
 * with whatever templates are already held.
 */
class ReplyCallback extends StringCallback {
	final HistoryCallback callback;
	final String data;

	ReplyCallback(HistoryCallback callback, String data) {
		this.callback = callback;
		this.data = data;
	}

	@Override
	public void onResponse(String s) {
		callback.fragment.statusReplies = ReplyParser.parse(s);
		callback.fragment.replyLoaded = true;
		callback.fragment.handleHistoryResponse(data, callback.notify);
	}

	@Override
	public void onError(Call arg0, Exception arg1) {
		callback.fragment.handleHistoryResponse(data, callback.notify);
	}
}
