/*
 * Appends timestamped lines to a per-day log file in a hidden folder named after the package,
 * under the storage path from FileUtil.getSDPath. saveLog calls initLogPath every time.
 * initLogPath fixes LOG_DIR and LOG_FILE on first use and recreates the folder or file if they
 * have been removed.
 */
package com.lanveria.entity.common.utils;

import com.lanveria.entity.file.FileUtil;
import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	private static String LOG_FILE;
	private static String LOG_DIR;
	
	private static void initLogPath(){
		if (LOG_DIR == null) {
			LOG_DIR = FileUtil.getSDPath() + "/."
					+ AppActivity.mActivity.getPackageName() + "/log/";
		}
		try {
			File temp = new File(LOG_DIR);
			if (!temp.exists()) {
				temp.mkdirs();
			}
			// The file name keeps the date of the first call, so a process running past midnight
			// keeps writing to the earlier day's file.
			if (LOG_FILE == null) {
				LOG_FILE = LOG_DIR
						+ "log_all_"
						+ new SimpleDateFormat("yyyy_MM_dd").format(new Date())
						+ ".log";
			}
			File f = new File(LOG_FILE);
			if(!f.exists()){
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存文本到文件
	 * @param content
	 */
	public static void saveLog(String tag , String content) {
		initLogPath();
		try {
			File logFile = new File(LOG_FILE);
			FileOutputStream outputstream = new FileOutputStream(logFile, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Each entry starts on a new line, in the form "yyyy-MM-dd HH:mm:ss : content".
			String tempLog = "\n" + sdf.format(new Date()) + " : " + content;
			try {
				outputstream.write(tempLog.getBytes());
			} finally {
				outputstream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
