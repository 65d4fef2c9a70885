package com.lanveria.texas.poker.pay.checkout;

/**
 * Stand-in for the store purchase flow: it reaches no store and answers every request as not
 * paid (-1).
 */
public class CheckoutHelper {

	private final CheckoutManager manager;

	CheckoutHelper(CheckoutManager manager) {
		this.manager = manager;
	}

	public void requestPurchase(String productId, String orderId, String payMoney,
			String currencyCode) {
		manager.finish(-1, orderId == null ? "" : orderId, payMoney == null ? "" : payMoney,
				currencyCode == null ? "" : currencyCode);
	}
}
