package com.lanveria.customer.service.domain;

/**
 * The other side of a chat message: who it goes to.
 */
public class LanveriaContact {

	private String userId;
	private String nickName;

	public LanveriaContact() {
	}

	public LanveriaContact(String userId, String nickName) {
		this.userId = userId;
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}
}
