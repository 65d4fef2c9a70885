package com.lanveria.entity.encry;

import com.lanveria.texaspoker.LanveriaApp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The login header's "binHash": the hash of the installed binary.
 */
public class Hash {

	/**
	 * Lower-case hex MD5 of the installed APK file; null when it can't be read.
	 */
	public String giveHash() {
		try (InputStream in = new FileInputStream(
				LanveriaApp.getApplication().getApplicationInfo().sourceDir)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				md5.update(buffer, 0, len);
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest())
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
