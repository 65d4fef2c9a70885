/*
 * A single callback that delivers a purchase's result code, order id, amount and currency.
 */
package com.lanveria.texas.poker.pay;

/**
 * 功能：定义支付结果监听器
 */
public interface PurchaseFinishedListener {

    public void onPurchaseFinished(int result,String orderId, String payMoney, String currencyCode);

}
