package com.lanveria.customer.service.record;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Whether a voice message fits: the external storage must hold the longest message (60 s) at the
 * recording's bit rate, and a file given a size limit must be below it.
 */
public class AudioRecorderHelper {

	private static final int MAX_SECONDS = 60;

	/** Bits per second. */
	private int bitRate = 16384;
	private File limitedFile;
	private long fileSizeLimit = -1;

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	/**
	 * Drops the file size limit.
	 */
	public void reset() {
		limitedFile = null;
		fileSizeLimit = -1;
	}

	public boolean hasEnoughSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		if (stat.getAvailableBytes() < (long) bitRate / 8 * MAX_SECONDS) {
			return false;
		}
		return limitedFile == null || fileSizeLimit < 0 || limitedFile.length() < fileSizeLimit;
	}

	public void setFileSizeLimit(File file, long limit) {
		limitedFile = file;
		fileSizeLimit = limit;
	}
}
