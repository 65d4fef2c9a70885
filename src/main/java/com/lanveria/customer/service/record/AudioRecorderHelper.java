package com.lanveria.customer.service.record;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Space checks for voice recording, as far as the VIP chat needs them to compile and open.
 */
public class AudioRecorderHelper {

	private int bitRate;

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public void reset() {
	}

	public boolean hasEnoughSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		return stat.getAvailableBytes() > 1024 * 1024;
	}

	public void setFileSizeLimit(File file, long limit) {
	}
}
