package com.lanveria.customer.service.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked file (a content URI) into the app's cache on a worker thread and hands the copy
 * on, on that thread. A file that cannot be read is not handed on.
 */
public class FileFetcher {

	public interface FileCallback {
		void onFileFetched(File file);
	}

	public static void fetch(final Context context, final Uri uri, final FileCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				File dir = new File(context.getCacheDir(), "lanveria_kefu_picked");
				dir.mkdirs();
				String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
				File file = new File(dir, System.currentTimeMillis() + "_" + name);
				try (InputStream in = context.getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(file)) {
					if (in == null) {
						return;
					}
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				callback.onFileFetched(file);
			}
		}, "kefu-file-fetcher").start();
	}
}
