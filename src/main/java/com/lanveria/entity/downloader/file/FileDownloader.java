/*
 * Probes the server with a one-byte range request. It then either splits the file into ranges that
 * parallel threads fetch into a presized temp file, or streams a plain 200 answer into that file
 * from offset zero. syncDownload blocks through the probe, the join of every part thread and the
 * rename, so it must not run on the UI thread.
 */
package com.lanveria.entity.downloader.file;

import android.content.Context;
import android.util.Log;

import com.lanveria.entity.http.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into a folder, in up to threadNum parts at once when the server serves byte
 * ranges, else in one piece. The file is named after the URL's last path segment; it is written
 * as name.tmp and renamed when complete.
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";
	/**
	 * Matches a header such as "bytes 0-0/5000" and captures the total length after the slash.
	 */
	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes \\d+-\\d+/(\\d+)");

	private final String downloadUrl;
	private final File fileSaveDir;
	private final int threadNum;
	private DownloadFinishListener listener;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.fileSaveDir = fileSaveDir;
		// A threadNum of 0 or less becomes 1.
		this.threadNum = Math.max(1, threadNum);
	}

	public void setDownloadFinishListener(DownloadFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns when the file is complete, after telling the listener; throws when any part fails,
	 * leaving no file behind.
	 */
	public void syncDownload() throws Exception {
		String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		if (!fileSaveDir.isDirectory() && !fileSaveDir.mkdirs())
			throw new IOException("cannot make " + fileSaveDir);
		final File target = new File(fileSaveDir, name);
		final File temp = new File(fileSaveDir, name + ".tmp");
		// Any existing temp is removed first so that no old bytes remain beyond what this download
		// writes.
		temp.delete();
		try {
			// One byte first: a 206 answer gives the length and says ranges are served.
			Response first = OkHttpUtil.execute(request("bytes=0-0"));
			try {
				long length = totalLength(first);
				// The ranged path needs both a 206 and a parsable total; the probe is closed here
				// because only its headers were needed.
				if (first.code() == 206 && length >= 0) {
					first.close();
					downloadParts(temp, length);
				} else if (first.isSuccessful()) {
					// A server that ignores Range answers 200 with the whole body, which is
					// written in one stream.
					write(first, temp, 0);
				} else {
					throw new IOException(downloadUrl + ": HTTP " + first.code());
				}
			} finally {
				first.close();
			}
			// renameTo does not replace an existing file on every platform, so the old target is
			// deleted first.
			if (target.exists())
				target.delete();
			if (!temp.renameTo(target))
				throw new IOException("cannot rename " + temp);
		} catch (Exception e) {
			// Any failure, whether in a part, the probe or the rename, deletes the partial temp
			// and rethrows the same exception.
			temp.delete();
			throw e;
		}
		Log.d(TAG, "done: " + target);
		// The listener runs on the thread that called syncDownload, after the rename.
		if (listener != null)
			listener.onDownloadFinished(target.getAbsolutePath());
	}

	private Request request(String range) {
		return new Request.Builder().url(downloadUrl).header("Range", range).build();
	}

	private static long totalLength(Response response) {
		String range = response.header("Content-Range");
		if (range == null)
			return -1;
		Matcher m = CONTENT_RANGE.matcher(range.trim());
		return m.matches() ? Long.parseLong(m.group(1)) : -1;
	}

	private void downloadParts(final File temp, long length) throws Exception {
		// The temp is sized to the full length up front, so each thread can seek to its own offset
		// without growing the file.
		RandomAccessFile file = new RandomAccessFile(temp, "rw");
		try {
			file.setLength(length);
		} finally {
			file.close();
		}
		// There are never more parts than bytes. For example, length 10 with threadNum 4 gives
		// block 3 and the ranges 0-2, 3-5, 6-8 and 9-9.
		int parts = (int) Math.max(1, Math.min(threadNum, length));
		long block = (length + parts - 1) / parts;
		final List<Exception> errors = new ArrayList<Exception>();
		List<Thread> threads = new ArrayList<Thread>();
		for (long start = 0; start < length; start += block) {
			final long from = start;
			final long to = Math.min(length, start + block) - 1;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Response response = OkHttpUtil.execute(request("bytes=" + from + "-" + to));
						try {
							// Each part must be a 206 answer; a 200 would write the whole file at
							// this part's offset.
							if (response.code() != 206)
								throw new IOException(downloadUrl + " part " + from + ": HTTP " + response.code());
							write(response, temp, from);
						} finally {
							response.close();
						}
					} catch (Exception e) {
						// All part threads share errors, so each addition is synchronized.
						synchronized (errors) {
							errors.add(e);
						}
					}
				}
			}, TAG + "-" + from);
			threads.add(thread);
			thread.start();
		}
		// Every part is awaited even after one fails, so no thread is still writing when the temp
		// gets deleted.
		for (Thread thread : threads)
			thread.join();
		if (!errors.isEmpty())
			throw errors.get(0);
	}

	private static void write(Response response, File temp, long offset) throws IOException {
		// Each writer opens its own RandomAccessFile, so threads do not share a file pointer, and
		// the ranges do not overlap.
		RandomAccessFile file = new RandomAccessFile(temp, "rw");
		InputStream in = response.body().byteStream();
		try {
			file.seek(offset);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				file.write(buffer, 0, n);
		} finally {
			in.close();
			file.close();
		}
	}
}
