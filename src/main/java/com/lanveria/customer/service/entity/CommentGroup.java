package com.lanveria.customer.service.entity;

/**
 * The row of one history item (an advice or a report) in the history lists: its title, time,
 * whether it has an answer not read yet, and the answer the read state is kept for.
 */
public class CommentGroup {

	private String title;
	private long clock;
	private boolean newReply;
	private String gid;
	private String reply = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getClock() {
		return clock;
	}

	public void setClock(long clock) {
		this.clock = clock;
	}

	public boolean isNew() {
		return newReply;
	}

	public void setNew(boolean isNew) {
		this.newReply = isNew;
	}

	public boolean hasNewReply() {
		return newReply;
	}

	public void setNewReply(boolean newReply) {
		this.newReply = newReply;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * The last answer as the server sent it (empty while there is none): what opening the row
	 * marks as read.
	 */
	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
