/*
 * Callbacks a payment channel uses to report success, a result string, failure or cancellation.
 */
package com.lanveria.texas.poker.pay;

public interface PayStatusListener {
	
	/**
	 * 通知支付成功
	 */
	public void onSuccess();
	
	/**
	 * 通知具体的支付成功信息结果
	 */
	public void onSuccess(String param);
	
	/**
	 * 通知支付失败
	 */
	public void onFailed();
	
	/**
	 * 通知支付取消
	 */
	public void onCancel();
}
