/*
 * Holds the fields of one history item or follow-up as plain getters and setters with no checks.
 * replies nests this same type, so an advice can carry a list of follow-ups, each with its own
 * content and answer. Every field stays null until its setter runs.
 */
package com.lanveria.customer.service.entity;

import java.util.List;

/**
 * The details of one history item (an advice or a report) shown when its row opens, or one
 * follow-up of an advice: what was sent, the answer and the follow-ups.
 */
public class CommentReply {

	private String id;
	private String adviseType;
	private String content;
	private String mail;
	private String phone;
	/**
	 * Follow-ups are themselves CommentReply objects; the field is null, not an empty list, until
	 * set.
	 */
	private List<CommentReply> replies;
	/**
	 * The answer text, separate from replies, which is the list of follow-ups.
	 */
	private String reply;
	private String reportId;
	private String gid;
	private String pics;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdviseType() {
		return adviseType;
	}

	public void setAdviseType(String adviseType) {
		this.adviseType = adviseType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<CommentReply> getReplies() {
		return replies;
	}

	public void setReplies(List<CommentReply> replies) {
		this.replies = replies;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}
}
