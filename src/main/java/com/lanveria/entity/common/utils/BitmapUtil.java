/*
 * Static bitmap helpers for scaling with an optional caller matrix, PNG encoding to bytes, writing
 * a bitmap to a file, and reading an image's size without decoding its pixels. The size reader
 * takes a relative path from JSON and resolves it under the game's image directory. It then stores
 * the width and height as JSON through AppActivity.dict_set_string.
 */
package com.lanveria.entity.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lanveria.activity.Game;
import com.lanveria.made.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapUtil {
	// 构造位图
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth,
			int dstHeight, Matrix m) {
		if (null == src || src.isRecycled()) {
			return null;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		// A non-positive target size means keep the source size; for example, 0x0 on a 200x100
		// bitmap yields 200x100.
		if (dstWidth <= 0 || dstHeight <= 0) {
			dstWidth = width;
			dstHeight = height;
		}

		if (dstWidth != width || dstHeight != height) {
			Matrix matrix = m;
			if (null == matrix) {
				matrix = new Matrix();
			}
			float sx = dstWidth / (float) width;
			float sy = dstHeight / (float) height;
			// preScale changes the matrix that was passed in, so a caller's Matrix keeps this
			// scale afterwards. For a 200x100 source with a 100x100 target, sx is 0.5 and sy is
			// 1.0.
			matrix.preScale(sx, sy);
			return Bitmap.createBitmap(src, 0, 0, width, height,
					matrix, true);
		} else {
			if (null == m) {
				// With no size change and no matrix, the same Bitmap object is returned rather
				// than a copy.
				return src;
			}
			return Bitmap.createBitmap(src, 0, 0, width, height, m,
					true);
		}
	}

	// 图片对象转换成二进制字节数组
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		if (null == bmp) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//保存位图到文件
	public static String saveBitmapAsFile(Bitmap bitmap, String path,
			String filename,Bitmap.CompressFormat type) {

		if (null == path || path.length() == 0 || null == filename
				|| filename.length() == 0) {
			return null;
		}
		if (null == bitmap) {
			return null;
		}
		if(bitmap.isRecycled()){
			return null;
		}
		// path and filename are joined with no separator, so path has to end with one.
		String filepath = path+filename;
		File file = new File(filepath);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		String url = file.getAbsolutePath();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(url);
			if (null != fos) {
				// Writes at quality 90. filename is returned even when opening or writing the
				// stream throws, because those exceptions are only printed.
				bitmap.compress(type, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filename;
	}
	//BItmap缩放
	public static Bitmap scaleBitmap(Bitmap bitmap,float x,float y){
		if(null == bitmap){
			return null;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		// x and y are target sizes in pixels, not factors. For example, a 200x100 bitmap with x=50
		// and y=50 gets scales of 0.25 and 0.5.
		mtx.postScale(x / w, y / h);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, mtx,
				true);
	}
	/**
	 * 计算图片尺寸
	 */
	public static void computeBitmapsizeByPath(String scb,String json) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels. If the file cannot be decoded, both are -1.
		options.inJustDecodeBounds = true;
		JSONObject js;
		String path = "";
		try {
			js = new JSONObject(json);
			// If the JSON fails to parse, path stays empty and the image directory itself is
			// probed.
			path = js.optString("path");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BitmapFactory.decodeFile(Game.mGame.getImagePath()+File.separator+path, options);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("width", options.outWidth);
		params.put("height", options.outHeight);
		// scb is used both as the dictionary name and as the key.
		AppActivity.dict_set_string(scb, scb, new JsonUtil(params).toString());
	}
}
