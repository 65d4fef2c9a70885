/*
 * Describes one voice clip: the sender's uid, the clip key, a name and a duration. Clip bytes are
 * stored under the key both in the SoftRefer memory cache and in a file through SDTools, and are
 * read back through SoftRefer with the file as fallback.
 */
package com.lanveria.entity.voice;

import android.util.Log;

import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.voice.util.SoftRefer;

public class UserVoiceDesc {
	private final String Tag = "UserVoiceDesc";

	private int UID;
	private String mKey;
	private String name;
	private short nSec;
	
	public UserVoiceDesc(int uid,String key,String name,short nSec){
		this.UID = uid;
		this.mKey = key;
		this.name = name;
		this.nSec = nSec;
	}

	public int getUID() {
		return UID;
	}

	public String getName() {
		return name;
	}

	public short getnSec() {
		return nSec;
	}
	
	/**
	 * The cache is filled first, and the return value reflects only whether the file save worked.
	 */
	public boolean setSzContent(byte[] bytes) {
		SoftRefer.getInstance().put(mKey, bytes);
		boolean ret = SDTools.saveByteArray(mKey, bytes);
		if (ret) {
			Log.d(Tag, mKey + "save success");
		} else {
			Log.d(Tag, mKey + "save fail");
		}
		return ret;
	}

	/**
	 * This looks up the key that is passed in, not this object's mKey.
	 */
	public byte[] getSzContent(final String key) {
		return SoftRefer.tryToGet(key, new SoftRefer.IBaseGetter<byte[]>() {
			@Override
			public byte[] fromExtSpace() {
				return SDTools.getByteArray(key);
			}
		});
	}
}
