package com.lanveria.customer.service.complain;

import com.lanveria.customer.service.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Before templates are loaded, the history body is held in a ReplyCallback until they arrive.
 * Responses reaching a detached fragment are dropped.
 */
class HistoryCallback extends StringCallback {
	final LanveriaKefuComplainViewPagerFragment fragment;
	final boolean notify;

	HistoryCallback(LanveriaKefuComplainViewPagerFragment fragment, boolean notify) {
		this.fragment = fragment;
		this.notify = notify;
	}

	@Override
	public void onResponse(String data) {
		if(fragment.getActivity() == null){
			return;
		}
		if (!fragment.replyLoaded) {
			fragment.api.obtainServiceReply(new ReplyCallback(this, data));
		} else {
			fragment.handleHistoryResponse(data, notify);
		}
	}

	@Override
	public void onError(Call arg0, Exception arg1) {
		arg1.printStackTrace();
	}
}
