package com.lanveria.texas.poker.pay.checkout;

import android.content.Context;

import com.lanveria.texas.poker.pay.PurchaseFinishedListener;

/**
 * Stand-in for the app store's in-app billing, which is not served here: no purchase is ever
 * made, and every request is answered unpaid (see CheckoutHelper).
 */
public class CheckoutManager {

	private static CheckoutManager instance;

	private final CheckoutHelper helper = new CheckoutHelper(this);
	private PurchaseFinishedListener listener;

	private CheckoutManager() {
	}

	public static synchronized CheckoutManager getInstance(Context context) {
		if (instance == null)
			instance = new CheckoutManager();
		return instance;
	}

	public void setPurchaseFinishedListener(PurchaseFinishedListener listener) {
		this.listener = listener;
	}

	public CheckoutHelper getCheckoutHelper() {
		return helper;
	}

	void finish(int result, String orderId, String payMoney, String currencyCode) {
		if (listener != null)
			listener.onPurchaseFinished(result, orderId, payMoney, currencyCode);
	}
}
