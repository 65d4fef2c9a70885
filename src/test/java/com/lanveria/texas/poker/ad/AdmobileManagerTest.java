/*
 * Checks that ad reports Lua sends through AdmobileManager.pushEvent are logged under the
 * LanveriaADUtil tag, by issuing each as a LuaDriver command and comparing the logged messages
 * with the expected ones in order. Reports that are not JSON or lack a field must log nothing.
 */
package com.lanveria.texas.poker.ad;

import static org.junit.Assert.assertEquals;

import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobileManagerTest {

	private static final String AD = "com.lanveria.texas.poker.ad.AdmobileManager";

	/**
	 * Message text of each entry logged under the tag, in logging order, so the comparison checks
	 * order as well as content.
	 */
	private static List<String> sent() {
		List<String> list = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanveriaADUtil"))
			list.add(item.msg);
		return list;
	}

	@Test
	public void eachReportReachesTheAdService() {
		LuaDriver.start();
		String[] params = { "{\"mtype\":1,\"uid\":7}", "{\"mtype\":2,\"uid\":7}", "{\"mtype\":3,\"uid\":7}",
				"{\"mtype\":4,\"uid\":7,\"currencyCode\":\"IDR\",\"pay_money\":\"15000\"}",
				"{\"mtype\":5,\"uid\":7,\"recall_extra\":\"x\",\"recall\":\"r1\"}",
				"{\"mtype\":6,\"uid\":7,\"gameTime\":\"320\"}", "{\"mtype\":7,\"uid\":7,\"custom\":\"c9\"}" };
		for (String p : params)
			LuaDriver.command(AD, "pushEvent", "ad_t", p);
		String app = "fb_appId=000000000000000";
		List<String> expected = new ArrayList<String>();
		// Each mtype maps to its own event number, 1 to 2 through 7 to 6, and the fields are
		// expected in alphabetical key order with fb_appId added.
		expected.add("event 2 {" + app + ", udid=, uid=7}");
		expected.add("event 3 {" + app + ", uid=7}");
		expected.add("event 4 {" + app + ", uid=7}");
		expected.add("event 5 {currencyCode=IDR, " + app + ", pay_money=15000, uid=7}");
		expected.add("event 7 {" + app + ", recall=r1, recall_extra=x, uid=7}");
		expected.add("event 8 {" + app + ", gameTime=320, uid=7}");
		expected.add("event 6 {custom=c9, " + app + ", uid=7}");
		assertEquals(expected, sent());
	}

	@Test
	public void badOrIncompleteReportSendsNothing() {
		LuaDriver.start();
		// Not JSON, no uid, and a mtype 4 report without pay_money.
		LuaDriver.command(AD, "pushEvent", "ad_t", "{mtype:");
		LuaDriver.command(AD, "pushEvent", "ad_t", "{\"mtype\":2}");
		LuaDriver.command(AD, "pushEvent", "ad_t", "{\"mtype\":4,\"uid\":7,\"currencyCode\":\"IDR\"}");
		assertEquals(0, sent().size());
	}
}
