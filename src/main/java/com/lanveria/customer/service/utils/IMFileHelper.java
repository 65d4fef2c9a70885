package com.lanveria.customer.service.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the chat keeps its pictures and voice files: the app's external files folder.
 */
public class IMFileHelper {

	public static String getPictureWritePath(Context context, String fileName) {
		File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LanveriaKefuImage");
		dir.mkdirs();
		return new File(dir, fileName).getAbsolutePath();
	}

	public static File getVoiceDir(Context context) {
		File dir = new File(context.getExternalFilesDir(null), "LanveriaKefuVoice");
		dir.mkdirs();
		return dir;
	}
}
