/*
 * Every read and write goes through prefs, which first passes the caller's context to init. Each
 * non-null context therefore replaces the kept one, so the kept context is that of the most recent
 * call, not the first.
 */
package com.lanveria.customer.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values of the module kept in the app's preferences: the login-ready flag of the chat, the
 * module switches and the form drafts. The first context given is kept (as the application
 * context) for callers that have none.
 */
public class CacheUtils {

	private static final String PREFS = "lanveria_kefu_cache";
	private static final String KEY_READY = "mqtt_ready";
	private static final String KEY_MODULE_CONFIG = "module_config";
	private static final String KEY_ADVICE_DRAFT = "advice_draft";
	private static final String KEY_INFORM_CACHE = "inform_cache";

	private static Context appContext;

	public static Context getContext() {
		return appContext;
	}

	public static void init(Context context) {
		if (context != null) {
			// Falls back to the context itself when it has no application context.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	private static SharedPreferences prefs(Context context) {
		init(context);
		// With a null context this works only after an earlier call has set appContext.
		return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isReady(Context context) {
		return prefs(context).getBoolean(KEY_READY, false);
	}

	public static void setReady(Context context, boolean ready) {
		// commit writes to disk before returning; its result is ignored.
		prefs(context).edit().putBoolean(KEY_READY, ready).commit();
	}

	public static void saveModuleConfig(Context context, String config) {
		prefs(context).edit().putString(KEY_MODULE_CONFIG, config).commit();
	}

	public static String readModuleConfig(Context context) {
		// Values never saved read as "", and the ready flag as false.
		return prefs(context).getString(KEY_MODULE_CONFIG, "");
	}

	public static String readAdviceDraft(Context context) {
		return prefs(context).getString(KEY_ADVICE_DRAFT, "");
	}

	public static void saveAdviceDraft(Context context, String draft) {
		prefs(context).edit().putString(KEY_ADVICE_DRAFT, draft).commit();
	}

	public static String getInformCache(Context context) {
		return prefs(context).getString(KEY_INFORM_CACHE, "");
	}

	public static void saveInformCache(Context context, String cache) {
		prefs(context).edit().putString(KEY_INFORM_CACHE, cache).commit();
	}
}
