/*
 * Checks PayManager.showInternet answers from Lua: a store purchase and each failure are reported
 * back as a Lua event holding JSON.
 */
package com.lanveria.texas.poker.pay;

import static org.junit.Assert.assertEquals;

import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private static final String PAY = "com.lanveria.texas.poker.pay.PayManager";

	@Test
	public void storePurchaseIsAnsweredUnpaid() {
		LuaDriver.start();
		LuaDriver.command(PAY, "showInternet", "pay_t_store", "{\"order\":\"o-17\",\"productID\":\"chips_1\","
				+ "\"payType\":\"7_12\",\"payMoney\":\"0.99\",\"currencyCode\":\"USD\"}");
		// event() reads pay_t_store/pay_t_store_result; the store type 7_12 comes back as payType
		// checkout with result -1.
		assertEquals("{\"currencyCode\":\"USD\",\"orderId\":\"o-17\",\"payMoney\":\"0.99\","
				+ "\"payType\":\"checkout\",\"result\":\"-1\"}", LuaDriver.event("pay_t_store"));
		// The callback key is also recorded as the event last raised.
		assertEquals("pay_t_store", LuaDriver.dict("LuaEventCall", "LuaEventCall"));
	}

	@Test
	public void otherPayTypeOrBadParamsFailAtOnce() {
		LuaDriver.start();
		LuaDriver.command(PAY, "showInternet", "pay_t_other", "{\"order\":\"o-18\",\"payType\":\"7_3\"}");
		assertEquals("{\"result\":\"-1\"}", LuaDriver.event("pay_t_other"));
		// Text that is not JSON gets the same bare failure as an unknown pay type.
		LuaDriver.command(PAY, "showInternet", "pay_t_bad", "{order:");
		assertEquals("{\"result\":\"-1\"}", LuaDriver.event("pay_t_bad"));
	}
}
