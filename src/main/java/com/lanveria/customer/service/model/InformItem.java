package com.lanveria.customer.service.model;

/**
 * One report of the history (report/history) and the support's answer.
 */
public class InformItem {

	private final String gid;
	private final int id;
	private final String content;
	private final String pics;
	private final long clock;
	private final String reply;
	private final boolean newReply;

	private InformItem(InformItemBuilder builder) {
		gid = builder.gid;
		id = builder.id;
		content = builder.content;
		pics = builder.pics;
		clock = builder.clock;
		reply = builder.reply;
		newReply = builder.newReply;
	}

	public String getGid() {
		return gid;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getPics() {
		return pics;
	}

	public long getClock() {
		return clock;
	}

	/**
	 * The answer as the server sent it; empty while there is none.
	 */
	public String getReply() {
		return reply;
	}

	public boolean hasNewReply() {
		return newReply;
	}

	public static class InformItemBuilder {
		private final String gid;
		private int id;
		private String content;
		private String pics;
		private long clock;
		private String reply;
		private boolean newReply;

		/**
		 * The history's game id, client id and game id again; only the first is kept.
		 */
		public InformItemBuilder(String gid, String clientId, String sameGid) {
			this.gid = gid;
		}

		public InformItemBuilder setId(int id) {
			this.id = id;
			return this;
		}

		/**
		 * The reported id (or date); the history rows do not show it.
		 */
		public InformItemBuilder setReportMid(String reportMid) {
			return this;
		}

		/**
		 * The report's type name; the history rows do not show it.
		 */
		public InformItemBuilder setType(String type) {
			return this;
		}

		public InformItemBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public InformItemBuilder setPics(String pics) {
			this.pics = pics;
			return this;
		}

		public InformItemBuilder setClock(long clock) {
			this.clock = clock;
			return this;
		}

		public InformItemBuilder setReply(String reply) {
			this.reply = reply;
			return this;
		}

		public InformItemBuilder setNewReply(boolean newReply) {
			this.newReply = newReply;
			return this;
		}

		public InformItem build() {
			return new InformItem(this);
		}
	}
}
