/*
 * Holds one advice of the history, built once through CommentItemBuilder and read afterwards only
 * through getters. The builder gathers values with chained setters, and build copies them into a
 * new item. Fields that were never set stay null, 0 or false. The builder's constructor arguments
 * are dropped, so the item holds no game or client id.
 */
package com.lanveria.customer.service.model;

import com.lanveria.customer.service.entity.CommentReply;

import java.util.List;

/**
 * One advice of the history (advise/history): what the user wrote and the support's answers.
 */
public class CommentItem {

	private int id;
	private String content;
	private long clock;
	private String mail;
	private String phone;
	private String reply;
	private boolean isNew;
	/**
	 * Here the type is kept as text, unlike the int code in AdviceRequest.
	 */
	private String adviseType;
	private List<CommentReply> replies;

	/**
	 * Copies each builder field once; later setter calls on the same builder do not reach an item
	 * that is already built.
	 */
	private CommentItem(CommentItemBuilder builder) {
		id = builder.id;
		content = builder.content;
		clock = builder.clock;
		mail = builder.mail;
		phone = builder.phone;
		reply = builder.reply;
		isNew = builder.isNew;
		adviseType = builder.adviseType;
		// The list is held by reference, so changes made after building to the list passed to
		// setReplies show up in this item.
		replies = builder.replies;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getClock() {
		return clock;
	}

	public String getMail() {
		return mail;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The answer as the server sent it; empty while there is none.
	 */
	public String getReply() {
		return reply;
	}

	public boolean isNew() {
		return isNew;
	}

	public String getAdviseType() {
		return adviseType;
	}

	/**
	 * The follow-ups, oldest first, or null.
	 */
	public List<CommentReply> getReplies() {
		return replies;
	}

	public static class CommentItemBuilder {
		private int id;
		private String content;
		private long clock;
		private String mail;
		private String phone;
		private String reply;
		private boolean isNew;
		private String adviseType;
		private List<CommentReply> replies;

		/**
		 * The history's game id, client id and game id again; the item keeps none of them.
		 */
		public CommentItemBuilder(String gid, String clientId, String sameGid) {
		}

		public CommentItemBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public CommentItemBuilder setContent(String content) {
			this.content = content;
			return this;
		}

		public CommentItemBuilder setClock(long clock) {
			this.clock = clock;
			return this;
		}

		public CommentItemBuilder setMail(String mail) {
			this.mail = mail;
			return this;
		}

		public CommentItemBuilder setPhone(String phone) {
			this.phone = phone;
			return this;
		}

		public CommentItemBuilder setReply(String reply) {
			this.reply = reply;
			return this;
		}

		public CommentItemBuilder setNew(boolean isNew) {
			this.isNew = isNew;
			return this;
		}

		public CommentItemBuilder setAdviseType(String adviseType) {
			this.adviseType = adviseType;
			return this;
		}

		public CommentItemBuilder setReplies(List<CommentReply> replies) {
			this.replies = replies;
			return this;
		}

		/**
		 * Each call makes a new item from the builder's current values, so one builder can give
		 * several items.
		 */
		public CommentItem build() {
			return new CommentItem(this);
		}
	}
}
