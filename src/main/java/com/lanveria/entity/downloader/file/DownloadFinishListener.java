package com.lanveria.entity.downloader.file;

/**
 * Told by FileDownloader when the whole file is on disk.
 */
public interface DownloadFinishListener {
	void onDownloadFinished(String filePath);
}
