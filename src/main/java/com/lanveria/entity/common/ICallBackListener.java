package com.lanveria.entity.common;

/**
 * The outcome of a request, one method per kind of result.
 */
public interface ICallBackListener {
	void onSucceed();

	void onFailed();

	void onNetWorkError(String msg);

	void onUserDefineError(int code, String msg);

	void onAbort(String msg);

	void onJsonError(String msg);
}
