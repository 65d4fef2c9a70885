/*
 * Downloads one file from a URL into a save directory on a new thread and reports the result to
 * Lua as JSON. startDownload first looks for a file named after the URL's last path segment in
 * that directory, and stops there if one exists. Otherwise a FileDownloader runs synchronously on
 * the new thread. Each of the three outcomes (already present, finished or failed) goes through
 * callLua, which adds the constructor's flagMap entries to the payload.
 */
package com.lanveria.entity.downloader.file;

import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.login.PlatformManage;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class DownloadManager {

	public static final String KEY_DOWNLOAD_FILE = "download_file";
	/**
	 * Status codes sent under the success key: 1 for finished, 0 for failed, 2 for already
	 * present.
	 */
	private final int SUCCESS = 1;
	private final int UNSUCCESS = 0;
	private final int FILEEXIST = 2;
	private final String KEY_SUCCESS = "success";
	private final String KEY_PATH = "filepath";
	private final String KEY_FILETYPE = "filetype";
	private String url = null;
	private String fileType = null;
	private String saveDir = null;
	/**
	 * Starts as an empty map, so callLua's loop adds nothing when a constructor is given no flags.
	 */
	private HashMap<String, String> flagMap = new HashMap<String, String>();
	/**
	 * Given to the FileDownloader; the path it reports becomes the filepath of a SUCCESS message.
	 */
	private DownloadFinishListener finishListener = new DownloadFinishListener() {

		@Override
		public void onDownloadFinished(final String filePath) {
			// 下载完成，填入文件路径，调用lua
			callLua(SUCCESS, filePath);

		};
	};

	/**
	 * saveDir is the activity's XML path, and both checkFileIsExist and the download use that
	 * directory.
	 */
	public DownloadManager(final String url, final String fileType) {
		this.url = url;
		this.fileType = fileType;
		saveDir = AppActivity.mActivity.getXmlPath();
	}

	public DownloadManager(final String url, final String saveDir,
			final String fileType) {
		this.url = url;
		this.fileType = fileType;
		this.saveDir = saveDir;
	}

	/*
	 * 自定义项通过HashMap的方式传入
	 */
	public DownloadManager(final String url, final String saveDir,
			final String fileType, final HashMap<String, String> flagMap) {
		this.url = url;
		this.fileType = fileType;
		this.saveDir = saveDir;
		this.flagMap = flagMap;
	}

	/*
	 * 自定义项通过HashMap的方式传入
	 */
	public DownloadManager(final String url, final String fileType,
			final HashMap<String, String> flagMap) {
		this(url, fileType);
		this.flagMap = flagMap;
	}

	public void startDownload() {
		Log.d("FILEEXIST", " " + checkFileIsExist());
		// An existing file is answered with FILEEXIST and not downloaded again.
		if (checkFileIsExist()) {
			callLua(FILEEXIST, "");
			return;
		}
		final File saveFile = new File(saveDir);
		final Thread thread = new Thread(new Runnable() {// 新开一个线程去下载资源，

			@Override
			public void run() {
				// Any exception while the loader is created or run is sent as UNSUCCESS with an
				// empty path, and the thread then ends.
				try {
					final FileDownloader loader = new FileDownloader(
							Game.mGame, url, saveFile, 5);// 新开线程下载
					loader.setDownloadFinishListener(finishListener);
					loader.syncDownload();// 同步的形式下载，及下载不完成的话，不会返回
				} catch (final Exception e) {
					Log.d("exception", String.valueOf(e.getMessage()));
					callLua(UNSUCCESS, "");
				}
			}
		});
		thread.start();// 开始资源下载
	}

	/**
	 * The three fixed keys go in first and the flag entries after them, so a flag with the same
	 * name as success, filepath or filetype overwrites that key.
	 */
	private void callLua(final int success, final String filePath) {
		Log.d("Download", "callLua: " + filePath);
		final TreeMap<String, Object> paramMap = new TreeMap<String, Object>();
		paramMap.put(KEY_SUCCESS, success);
		paramMap.put(KEY_PATH, filePath);
		paramMap.put(KEY_FILETYPE, fileType);
		// 把自定义项加入到TreeMap，然后传到后台
		for (final String key : flagMap.keySet()) {
			paramMap.put(key, flagMap.get(key));
		}
		final JSONObject json = new JSONObject(paramMap);
		CallLuaManager.callLuaEvent(
				PlatformManage.getmResponseKey(),
				json.toString());
	}

	private boolean checkFileIsExist() {
		final int index = url.lastIndexOf("/");
		final String fileName = url.substring(index + 1);
		Log.d("checkFileIsExist", fileName);
		final File file = new File(saveDir + "/" + fileName);
		if (file.exists()) {
			return true;
		}
		return false;
	}
}
