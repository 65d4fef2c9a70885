package com.lanveria.entity.login;

/**
 * The ways a player signs in. SINA, QQ, WECHAT and FB accounts have no guest GUID.
 */
public enum LoginType {
	GUEST, SINA, QQ, WECHAT, FB
}
