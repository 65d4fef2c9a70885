/*
 * Runs SystemInfo commands against Robolectric shadows and checks what they publish into the
 * system_info and android_app_info dictionaries. Each test starts the game and arranges shadowed
 * state first: the launch intent, telephony values, package signatures or the active network. It
 * then issues the commands and reads the dictionary keys back by name. The network test covers
 * both an active Wi-Fi connection and no connection, with a separate respond key for each answer.
 */
package com.lanveria.entity.sysInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.lanveria.activity.Game;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

	private static final String INFO = "com.lanveria.entity.sysInfo.SystemInfo";

	@Test
	public void initPublishesAppAndChannelInfo() {
		Game game = LuaDriver.start();
		// The launch intent's URI must come back unchanged under action_url_login.
		game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("android://poker.lanveria.com/x?uid=7")));
		LuaDriver.command(INFO, "init", "", "");
		assertEquals("2.0.0", LuaDriver.dict("system_info", "versionName"));
		assertEquals("4.0.0", LuaDriver.dict("system_info", "phpVersionName"));
		assertEquals(1, LuaDriver.dictInt("system_info", "login_method"));
		assertEquals("1", LuaDriver.dict("system_info", "channelNo"));
		assertEquals("lanveria", LuaDriver.dict("system_info", "appKey"));
		assertEquals("35", LuaDriver.dict("system_info", "android_sdk"));
		assertEquals("0", LuaDriver.dict("system_info", "push_rule_id"));
		assertEquals("android://poker.lanveria.com/x?uid=7", LuaDriver.dict("system_info", "action_url_login"));
		// init also ends with a call into Lua named fans_Reward.
		assertEquals("fans_Reward", LuaDriver.sys("stub.call_lua"));

		LuaDriver.command(INFO, "clear", "", "");
		// After clear, the keys read as empty strings.
		assertEquals("", LuaDriver.dict("system_info", "versionName"));
	}

	@Test
	public void phoneInfoAndSignature() {
		Game game = LuaDriver.start();
		// The permission and the shadowed telephony values must be in place before initPhoneInfo
		// runs, so that it reads them.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(0, "35000011");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("52001");
		shadowOf(tm).setNetworkOperatorName("ais");
		shadowOf(tm).setLine1Number("+6681234567890");
		PackageInfo info = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName());
		// A hex-string signature; sys_hash_signatures is expected to be the Md5 of that same
		// string.
		info.signatures = new Signature[] { new Signature("0a1b2c") };

		LuaDriver.command(INFO, "initPhoneInfo", "", "");
		LuaDriver.command(INFO, "initSysMacAddress", "", "");
		LuaDriver.command(INFO, "initMacAddress", "", "");
		LuaDriver.command(INFO, "initSignatures", "", "");
		// From API 29 the device id may not be read: the MAC address stands in for it.
		String id = PhoneHelper.getInstance().getMacAddress();
		// The same id is published under two dictionaries, and sys_phone_imeiid is its Md5.
		assertEquals(id, LuaDriver.dict("system_info", "sys_phone_imei"));
		assertEquals(id, LuaDriver.dict("android_app_info", "device_id"));
		assertEquals("52001", LuaDriver.dict("system_info", "simOperatorCode"));
		// The operator name comes back upper-cased, while sim_info keeps the raw name joined to
		// the operator code with '='.
		assertEquals("AIS", LuaDriver.dict("system_info", "simOperatorName"));
		assertEquals("ais=52001", LuaDriver.dict("system_info", "sim_info"));
		// The +66 prefix is stripped: +6681234567890 becomes 81234567890.
		assertEquals("81234567890", LuaDriver.dict("system_info", "phone_number"));
		assertEquals(Md5.hash(id), LuaDriver.dict("system_info", "sys_phone_imeiid"));
		assertNotEquals("", LuaDriver.dict("system_info", "sys_phone_mac_address"));
		assertEquals(Md5.hash("0a1b2c"), LuaDriver.dict("system_info", "sys_hash_signatures"));
	}

	@Test
	public void networkState() {
		Game game = LuaDriver.start();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is written by reflection because newInstance takes no argument for it.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		LuaDriver.command(INFO, "isNetworkActivity", "net_on", "");
		LuaDriver.command(INFO, "getNetType", "net_type", "");
		assertEquals("1", LuaDriver.dict("net_on", "net_on"));
		// With Wi-Fi active, isNetworkActivity answers 1 and getNetType answers 3.
		assertEquals("3", LuaDriver.dict("net_type", "net_type"));

		// With no active network, both queries answer 0, each under its own respond key.
		shadowOf(cm).setActiveNetworkInfo(null);
		LuaDriver.command(INFO, "isNetworkActivity", "net_off", "");
		LuaDriver.command(INFO, "getNetType", "net_none", "");
		assertEquals("0", LuaDriver.dict("net_off", "net_off"));
		assertEquals("0", LuaDriver.dict("net_none", "net_none"));
	}
}
