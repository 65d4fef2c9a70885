/*
 * Reads an audio file's duration through MediaMetadataRetriever, for the length of voice messages.
 */
package com.lanveria.customer.service.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class AudioFileUtil {

	/**
	 * The audio file's duration in milliseconds, 0 when it cannot be read.
	 */
	public static long getLength(File file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file.getAbsolutePath());
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing file or an unreadable number both end in 0.
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				// Runs on every path; a failure here is only printed.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
