package com.lanveria.entity.php;

import com.lanveria.entity.common.ICallBackListener;

import org.json.JSONObject;

/**
 * The outcome of a PHPPost request. code: 0 answered (or accepted by the caller), -1 no answer
 * (network), -3 the server said no; json is the answer's text, obj that text parsed.
 */
public class PHPResult {
	public int code = -1;
	public String json;
	public JSONObject obj;

	/**
	 * Hands the outcome to the listener that fits the code.
	 */
	public void afterExplain(ICallBackListener listener) {
		if (listener == null)
			return;
		switch (code) {
		case 0:
			listener.onSucceed();
			break;
		case -1:
			listener.onNetWorkError(json);
			break;
		case -3:
			listener.onFailed();
			break;
		default:
			listener.onUserDefineError(code, json);
			break;
		}
	}
}
