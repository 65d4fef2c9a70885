/*
 * Carries one lost-chip appeal as plain fields with getters and setters, both for the form's
 * request and for rows read back from the history. The text fields the form fills start empty and
 * status starts at "0", while feedback, client id, game id and reply start null. hasErrorField
 * looks up a single field name in errInfo. clone gives a field-by-field copy that can be edited
 * apart from the original.
 */
package com.lanveria.customer.service.model;

import android.text.TextUtils;

/**
 * An appeal for lost chips: what the form sends (appeal) and what the history gives back
 * (appeal/history) with its status, answer and the fields the support found wrong (err_info:
 * the field names, e.g. "lost_mid,ip").
 */
public class Appeal implements Cloneable {

	/**
	 * Starts null, unlike the form's text fields below, which start as empty text.
	 */
	private String feedback;
	private String clientId;
	private int id;
	private String gid;
	private long clock;
	private int deviceType;
	private long lostMid;
	private String lostTime = "";
	private long lostChip;
	private String ip = "";
	private String firstLoginTime = "";
	private String lastLoginTime = "";
	private long lastChip;
	private long bank;
	private String reply;
	private boolean unread;
	private String errInfo = "";
	private String status = "0";

	/**
	 * Object's clone copies each field. All of them are primitives or Strings, so setters called
	 * on the copy never change the original.
	 */
	@Override
	public Appeal clone() throws CloneNotSupportedException {
		return (Appeal) super.clone();
	}

	/**
	 * Whether err_info names the field (a request key such as lost_mid or bank).
	 */
	public boolean hasErrorField(String name) {
		// A null or empty errInfo means no field was marked wrong.
		if (TextUtils.isEmpty(errInfo)) {
			return false;
		}
		// Splits on every run of characters other than letters and underscore, so "lost_mid,ip"
		// gives lost_mid and ip. Only whole names match, so "lost" finds nothing there.
		for (String field : errInfo.split("[^A-Za-z_]+")) {
			if (field.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public long getClock() {
		return clock;
	}

	public void setClock(long clock) {
		this.clock = clock;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public long getLostMid() {
		return lostMid;
	}

	public void setLostMid(long lostMid) {
		this.lostMid = lostMid;
	}

	public String getLostTime() {
		return lostTime;
	}

	public void setLostTime(String lostTime) {
		this.lostTime = lostTime;
	}

	public long getLostChip() {
		return lostChip;
	}

	public void setLostChip(long lostChip) {
		this.lostChip = lostChip;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getFirstLoginTime() {
		return firstLoginTime;
	}

	public void setFirstLoginTime(String firstLoginTime) {
		this.firstLoginTime = firstLoginTime;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getLastChip() {
		return lastChip;
	}

	public void setLastChip(long lastChip) {
		this.lastChip = lastChip;
	}

	public long getBank() {
		return bank;
	}

	public void setBank(long bank) {
		this.bank = bank;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
