/*
 * Small file and network helpers: the external-storage root path, recursive folder deletion, and
 * fetching a picture over HTTP into a Bitmap.
 */
package com.lanveria.entity.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Deletes the folder with everything in it; true when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		// listFiles gives null for a plain file or an unreadable folder, so a plain file goes
		// straight to delete.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDir(child);
		}
		// Also true when the path never existed, since only its absence counts.
		return dir.delete() || !dir.exists();
	}

	/**
	 * Downloads and decodes a picture; null when that fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			try (InputStream input = connection.getInputStream()) {
				// decodeStream gives null for data that is not an image, and that null is returned
				// as is.
				return BitmapFactory.decodeStream(input);
			} finally {
				// Runs after the stream is closed, whether decoding succeeded or threw.
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
