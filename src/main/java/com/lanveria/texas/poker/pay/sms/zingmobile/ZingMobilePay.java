/*
 * Pays by sending one SMS: pay() composes the text from the stored price and order id, then hands
 * it to SmsUtil.sendSms along with the destination address, the callback and Game.mActivity.
 */
package com.lanveria.texas.poker.pay.sms.zingmobile;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.SmsUtil;

public class ZingMobilePay {

	private SmsUtil.SendSmsCallBack mSendSmsCallBack;
	private int price;
	private String orderId;
	private String sendDesAddr = "";

	public ZingMobilePay(int price, String orderId, String destinationAddress, SmsUtil.SendSmsCallBack sendSmsCallBack) {
		mSendSmsCallBack = sendSmsCallBack;
		this.price = price;
		this.orderId = orderId;
		this.sendDesAddr = destinationAddress;
	}

	public void pay(){
		sendSms();
	}

	private void sendSms() {
		String payLimit = "BOYA" + price;
        // For price 5 and order id "A1" the text is "BOYA5 LinkId#A1".
        String smsText = payLimit + " LinkId#" + orderId;
        SmsUtil.sendSms(Game.mActivity, sendDesAddr, smsText,mSendSmsCallBack);
	}

}
