package com.lanveria.customer.service.main;

import android.content.Context;
import android.text.TextUtils;

import com.lanveria.customer.service.utils.CacheUtils;

import org.json.JSONObject;

/**
 * The server's module switches (client/settings): advise (the comments menu), appeal (the
 * complain menu), report (the inform menu), chat and bot. A switch is on when its value is 1. The
 * last switches are kept in CacheUtils.
 */
public class ModuleConfig {

	private static ModuleConfig cached;

	private final int advise;
	private final int appeal;
	private final int report;
	private final int chat;
	private final int bot;

	private ModuleConfig(ModuleConfigBuilder builder) {
		advise = builder.advise;
		appeal = builder.appeal;
		report = builder.report;
		chat = builder.chat;
		bot = builder.bot;
	}

	/**
	 * Whether switches are kept from an earlier fetch. Remembers the context for loadModuleConfig.
	 */
	public static boolean isConfigCached(Context context) {
		CacheUtils.init(context);
		return !TextUtils.isEmpty(CacheUtils.readModuleConfig(context));
	}

	/**
	 * The kept switches, read again from the cache when reload is true or none were read yet; all
	 * off when nothing is kept.
	 */
	public static ModuleConfig loadModuleConfig(boolean reload) {
		if (cached == null || reload) {
			ModuleConfigBuilder builder = new ModuleConfigBuilder();
			try {
				JSONObject json = new JSONObject(CacheUtils.readModuleConfig(null));
				builder.setAdvise(json.optInt("advise")).setAppeal(json.optInt("appeal"))
						.setReport(json.optInt("report")).setChat(json.optInt("chat"))
						.setBot(json.optInt("bot"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cached = builder.build();
		}
		return cached;
	}

	public boolean isAppear() {
		return appeal == 1;
	}

	public boolean isInform() {
		return report == 1;
	}

	public boolean isComment() {
		return advise == 1;
	}

	public boolean isChat() {
		return chat == 1;
	}

	public boolean isBot() {
		return bot == 1;
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("advise", advise);
			json.put("appeal", appeal);
			json.put("report", report);
			json.put("chat", chat);
			json.put("bot", bot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static class ModuleConfigBuilder {
		private int advise;
		private int appeal;
		private int report;
		private int chat;
		private int bot;

		public ModuleConfigBuilder setAdvise(int advise) {
			this.advise = advise;
			return this;
		}

		public ModuleConfigBuilder setAppeal(int appeal) {
			this.appeal = appeal;
			return this;
		}

		public ModuleConfigBuilder setReport(int report) {
			this.report = report;
			return this;
		}

		public ModuleConfigBuilder setChat(int chat) {
			this.chat = chat;
			return this;
		}

		public ModuleConfigBuilder setBot(int bot) {
			this.bot = bot;
			return this;
		}

		public ModuleConfig build() {
			cached = new ModuleConfig(this);
			return cached;
		}
	}
}
