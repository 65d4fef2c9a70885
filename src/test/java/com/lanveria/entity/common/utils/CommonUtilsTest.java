/*
 * Robolectric tests for utility commands that the game's Lua reaches through LuaDriver.command,
 * each reading its answer from the dictionary key it passed. SIM queries run against a shadowed
 * TelephonyManager whose state the test sets, image size comes from a PNG written into the game's
 * image path, logging goes to a dated file on the SD path, and GameSetting is called directly.
 * Each test that needs the game starts its own.
 */
package com.lanveria.entity.common.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.activity.Game;
import com.lanveria.entity.file.FileUtil;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	private static final String SIM = "com.lanveria.entity.common.utils.SimUtil";

	@Test
	public void simQueries() {
		Game game = LuaDriver.start();
		// READ_PHONE_STATE is granted before any SIM query runs.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSubscriberId("520011234567890");
		shadowOf(tm).setNetworkOperatorName("dtac");
		shadowOf(tm).setLine1Number("0812345678");
		LuaDriver.command(SIM, "getSimStatus", "sim_status", "");
		LuaDriver.command(SIM, "getImsi", "sim_imsi", "");
		LuaDriver.command(SIM, "getPhoneNo", "sim_phone", "");
		LuaDriver.command(SIM, "getUpperOperatorName", "sim_operator", "");
		// SIM_STATE_READY is reported as 1.
		assertEquals(1, LuaDriver.dictInt("sim_status", "sim_status"));
		assertEquals("520011234567890", LuaDriver.dict("sim_imsi", "sim_imsi"));
		assertEquals("0812345678", LuaDriver.dict("sim_phone", "sim_phone"));
		// The operator name set as "dtac" comes back upper-cased.
		assertEquals("DTAC", LuaDriver.dict("sim_operator", "sim_operator"));

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		LuaDriver.command(SIM, "getSimStatus", "sim_gone", "");
		LuaDriver.command(SIM, "getUpperOperatorName", "sim_gone_name", "");
		assertEquals(0, LuaDriver.dictInt("sim_gone", "sim_gone"));
		// With no SIM, status is 0 and the operator name is replaced by a fixed text.
		assertEquals("HAVE NO SIM CARD", LuaDriver.dict("sim_gone_name", "sim_gone_name"));
	}

	@Test
	public void imageSize() throws Exception {
		Game game = LuaDriver.start();
		File png = new File(game.getImagePath(), "size_probe.png");
		png.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		LuaDriver.command("com.lanveria.entity.common.utils.BitmapUtil", "computeBitmapsizeByPath",
				"img_size", "{\"path\":\"size_probe.png\"}");
		// Width and height of the 30 by 20 image come back as strings in a JSON object.
		assertEquals("{\"width\":\"30\",\"height\":\"20\"}", LuaDriver.dict("img_size", "img_size"));
	}

	@Test
	public void logFile() throws Exception {
		Game game = LuaDriver.start();
		LuaDriver.command("com.lanveria.entity.common.utils.LogUtil", "saveLog", "net", "socket lost");
		// The log goes under a hidden directory named after the package, in a file named with
		// today's date as yyyy_MM_dd.
		File log = new File(FileUtil.getSDPath() + "/." + game.getPackageName() + "/log/log_all_"
				+ new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
		// The key "net" is the tag; the line must end with " : socket lost".
		assertTrue(new String(Files.readAllBytes(log.toPath())).endsWith(" : socket lost"));
	}

	@Test
	public void settingsRefuseAnEmptyKey() {
		assertFalse(GameSetting.putString(null, "x"));
		assertFalse(GameSetting.putString("", "x"));
		// An empty key returns null rather than the default "d".
		assertNull(GameSetting.getString("", "d"));
	}
}
