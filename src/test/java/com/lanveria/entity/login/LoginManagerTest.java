/*
 * Exercises LoginManager's getHead, saveGuid and isSimulator commands through LuaDriver. setUp
 * mounts external storage, resets LoginUtil's cached folder, and reinstalls the package with a
 * known signature, so the header's signature hash can be checked. head() issues getHead, checks
 * the header's four ampersand-separated parts and returns the JSON decoded from the third.
 * simulator() runs isSimulator and reads Lua's answer from the dictionary entries it leaves;
 * phone() first sets the build and telephony values of a physical device.
 */
package com.lanveria.entity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanveria.activity.Game;
import com.lanveria.entity.encry.Md5;
import com.lanveria.start.LuaDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	private static final String CLASS = "com.lanveria.entity.login.LoginManager";
	/**
	 * Hex text for the Signature constructor; the MD5 of its char string is expected as blistHash.
	 */
	private static final String SIGNATURE = "0102a0b0";

	private Game game;

	@Before
	public void setUp() throws Exception {
		game = LuaDriver.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// LoginUtil fixes its folders once per process; each test here has its own storage.
		ReflectionHelpers.setStaticField(LoginUtil.class, "GUID_SDCARD_DIR", null);
		PackageInfo info = game.getPackageManager().getPackageInfo(game.getPackageName(), 0);
		// Replaces the installed package's signatures, so the header hashes this one.
		info.signatures = new Signature[] {new Signature(SIGNATURE)};
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	private File sdGuid() {
		// External copy of the GUID, under a folder named for the package.
		return new File(Environment.getExternalStorageDirectory(),
				".lanveria/" + game.getPackageName() + "/sysdata/guid.txt");
	}

	private File appGuid() {
		return new File(game.getFilesDir(), "guid.txt");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Lua's getHead; checks the header's frame and gives the JSON both stand-in encodings carry.
	 */
	private JSONObject head(String key, int isGuest) throws Exception {
		LuaDriver.command(CLASS, "getHead", key, "{\"api\":1700000000,\"key\":\"appkey\",\"mid\":42,"
				+ "\"phonePsw\":\"pw\",\"headType\":3,\"isGuest\":" + isGuest + ",\"version\":\"5.1.0\"}");
		String head = LuaDriver.dict(key, key);
		assertNotNull("no header", head);
		String[] parts = head.split("&");
		// The header is version, seed in hex, then the same Base64 JSON twice; a zSeed of 255, for
		// example, must appear as "ff" in the second part.
		assertEquals(4, parts.length);
		assertEquals("2.0.0", parts[0]);
		assertEquals(parts[2], parts[3]);
		// The third part is decoded without line wrapping, as UTF-8 JSON.
		JSONObject json = new JSONObject(new String(Base64.decode(parts[2], Base64.NO_WRAP), "UTF-8"));
		assertEquals(Integer.toHexString(json.getInt("zSeed")), parts[1]);
		return json;
	}

	@Test
	public void getHeadAnswersTheLoginHeader() throws Exception {
		// Only the app copy holds a GUID here, so BYGUID must come from it.
		write(appGuid(), "guid-7");
		JSONObject json = head("login_head_1", 0);
		assertEquals("1700000000", json.getString("api"));
		assertEquals("appkey", json.getString("appID"));
		assertEquals(42, json.getInt("zUid"));
		assertEquals("pw", json.getString("password"));
		assertEquals("5.1.0", json.getString("appVer"));
		assertEquals("android", json.getString("iOSType"));
		assertEquals(Md5.hash(new Signature(SIGNATURE).toCharsString()), json.getString("blistHash"));
		assertEquals("guid-7", json.getString("BYGUID"));
		assertEquals(Md5.hash(json.getString("udid")), json.getString("macID"));
		int seed = json.getInt("zSeed");
		// The seed must lie between 1 and 999 inclusive.
		assertTrue(seed >= 1 && seed <= 999);
	}

	@Test
	public void aRandomGuestSendsNoGuidAndAFreshMacId() throws Exception {
		write(appGuid(), "guid-8");
		JSONObject first = head("login_head_2", 1);
		// A random guest sends no BYGUID and an empty sitemid, though an app copy exists.
		assertFalse(first.has("BYGUID"));
		assertEquals("", first.getString("sitemid"));
		// The pause separates the two calls in time before their macID values are compared.
		Thread.sleep(2);
		assertNotEquals(first.getString("macID"), head("login_head_2", 1).getString("macID"));
	}

	@Test
	public void saveGuidWritesBothCopiesForAKeptGuestOnly() throws Exception {
		LuaDriver.command(CLASS, "saveGuid", "", "{\"sitemid\":\"guid-1\",\"randomGuest\":1}");
		// With randomGuest 1, nothing non-empty reaches the external copy.
		assertFalse(sdGuid().exists() && read(sdGuid()).length() > 0);
		LuaDriver.command(CLASS, "saveGuid", "", "{\"sitemid\":\"guid-1\",\"randomGuest\":0}");
		assertEquals("guid-1", read(sdGuid()));
		assertEquals("guid-1", read(appGuid()));
	}

	@Test
	public void theAppCopyOfTheGuidWinsAndAnEmptyOneIsRestored() throws Exception {
		LuaDriver.command(CLASS, "saveGuid", "", "{\"sitemid\":\"guid-2\",\"randomGuest\":0}");
		// The app copy is emptied, so the header must fall back to the external copy and write it
		// back into the app copy.
		write(appGuid(), "");
		assertEquals("guid-2", head("login_head_3", 0).getString("BYGUID"));
		assertEquals("guid-2", read(appGuid()));

		// When the copies differ, the app copy wins and overwrites the external one.
		write(sdGuid(), "guid-other");
		assertEquals("guid-2", head("login_head_3", 0).getString("BYGUID"));
		assertEquals("guid-2", read(sdGuid()));
	}

	/**
	 * From API 29 an ordinary app may not read the device id even with READ_PHONE_STATE: the
	 * header then carries the MAC fallback.
	 */
	@Test
	public void getHeadAnswersWhenTheDeviceIdIsUnreadable() throws Exception {
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Permission is granted to the app, but the telephony shadow still refuses the read, so
		// udid must fall back to getMacAddress.
		telephony().setReadPhoneStatePermission(false);
		assertEquals(new PhoneHelper().getMacAddress(), head("login_head_4", 0).getString("udid"));
	}

	private ShadowTelephonyManager telephony() {
		return shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
	}

	private int simulator() {
		// Exactly one Lua call named native_is_simulator_response must follow. The answer sits
		// under an event id, so id 3, for example, leads to is_simulator_response_3.
		int calls = LuaDriver.callCount();
		LuaDriver.command(CLASS, "isSimulator", "", "");
		assertEquals(calls + 1, LuaDriver.callCount());
		assertEquals("native_is_simulator_response", LuaDriver.sys("stub.call_lua"));
		int id = LuaDriver.dictInt("is_simulator_event_group", "id");
		return LuaDriver.dictInt("is_simulator_response_" + id, "result");
	}

	private void phone() {
		// Build and telephony values as a physical phone reports them; the SERIAL field is final,
		// so it is set through reflection.
		ShadowBuild.setProduct("crosshatch");
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setBrand("google");
		ShadowBuild.setDevice("crosshatch");
		ShadowBuild.setModel("Pixel 3 XL");
		ShadowBuild.setHardware("crosshatch");
		ShadowBuild.setFingerprint("google/crosshatch/crosshatch:11/RQ3A/7092:user/release-keys");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "8A2X0KNE");
		telephony().setDeviceId("356938035643809");
	}

	@Test
	public void isSimulatorAnswersZeroForAPhoneAndOneForAnEmulator() {
		phone();
		assertEquals(0, simulator());
		// Changing only the product to an emulator image name turns the answer to 1.
		ShadowBuild.setProduct("sdk_gphone_x86");
		assertEquals(1, simulator());
	}

	/**
	 * From API 28 the platform gives this app "unknown" for the serial on every phone.
	 */
	@Test
	public void isSimulatorAnswersZeroForAPhoneThatHidesItsSerial() {
		phone();
		// A serial of Build.UNKNOWN alone must not mark the phone as an emulator.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", Build.UNKNOWN);
		assertEquals(0, simulator());
	}

	/**
	 * From API 29 getDeviceId throws for ordinary apps: that check tells nothing, and Lua still
	 * gets its answer.
	 */
	@Test
	public void isSimulatorAnswersWhenTheDeviceIdIsUnreadable() {
		phone();
		// A refused device-id read must still leave the answer at 0.
		telephony().setReadPhoneStatePermission(false);
		assertEquals(0, simulator());
	}
}
