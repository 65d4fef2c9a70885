/*
 * Checks DateUtils.getCountry and SwitchLanguage.changeLanguage through LuaDriver commands.
 * getCountry returns the default time-zone ID. changeLanguage maps languageType to the locale in
 * the application's configuration.
 */
package com.lanveria.entity.utils;

import static org.junit.Assert.*;

import com.lanveria.activity.Game;
import com.lanveria.start.LuaDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateAndLanguageTest {

	@Test
	public void timeZone() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped for this test and restored in finally so other tests keep
		// their own.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		try {
			LuaDriver.start();
			LuaDriver.command("com.lanveria.entity.utils.DateUtils", "getCountry", "tz_now", "");
			assertEquals("Asia/Bangkok", LuaDriver.dict("tz_now", "tz_now"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void language() {
		Game game = LuaDriver.start();
		String language = "com.lanveria.entity.utils.SwitchLanguage";
		LuaDriver.command(language, "changeLanguage", "", "{\"languageType\":2}");
		assertEquals(Locale.ENGLISH, game.getApplicationContext().getResources().getConfiguration().locale);
		LuaDriver.command(language, "changeLanguage", "", "{\"languageType\":1}");
		assertEquals(Locale.SIMPLIFIED_CHINESE, game.getApplicationContext().getResources().getConfiguration().locale);
		// With no languageType, the locale falls back to traditional Chinese; 2 gave English and 1
		// gave simplified Chinese.
		LuaDriver.command(language, "changeLanguage", "", "{}");
		assertEquals(Locale.TRADITIONAL_CHINESE, game.getApplicationContext().getResources().getConfiguration().locale);
	}
}
