package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanveria.entity.file.FileUtil;
import com.lanveria.texaspoker.LanveriaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage: the game's temp folder, saved pictures and stored voice clips.
 */
public class SDTools {

	public static String getSDPath() {
		return FileUtil.getSDPath();
	}

	/**
	 * <sd>/.<package>/temp, made when missing; no trailing separator.
	 */
	public static String getTempPath() {
		File dir = new File(getSDPath(), "." + LanveriaApp.getApplication().getPackageName() + "/temp");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Writes the bitmap as PNG to dir + name + ".png".
	 */
	public static boolean saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
		return saveBitmapNative(dir, name, bitmap);
	}

	public static boolean saveBitmapNative(String dir, String name, Bitmap bitmap) {
		new File(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(dir + name + ".png")) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Voice clips live in <temp>/voice, one file per key.
	 */
	public static boolean saveByteArray(String key, byte[] bytes) {
		File file = voiceFile(key);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * null when nothing is stored under the key.
	 */
	public static byte[] getByteArray(String key) {
		File file = voiceFile(key);
		if (!file.isFile())
			return null;
		byte[] bytes = new byte[(int) file.length()];
		try (InputStream in = new FileInputStream(file)) {
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0)
					break;
				off += n;
			}
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File voiceFile(String key) {
		return new File(getTempPath() + File.separator + "voice", key);
	}

	/**
	 * The size of everything under the folder, in MB.
	 */
	public static double getDirSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length() / 1024.0 / 1024.0;
		double size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children)
				size += getDirSize(child);
		}
		return size;
	}

	public static void deleteDir(File file) {
		FileUtil.deleteDir(file);
	}
}
