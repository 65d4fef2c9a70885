package com.lanveria.customer.service.main;

/**
 * What the customer-service manager reports to the game. Error codes: 1 invalid arguments or a
 * failed request, -1 an exception.
 */
public interface LanveriaCustomerServiceCallBack {

	void onGetUnreadMsgNum(int unreadNum);

	/**
	 * The server's module switches, as the "modules" JSON object.
	 */
	void onGetDynamicInfo(String dynamicInfo);

	void onError(int errorCode, String msg);
}
