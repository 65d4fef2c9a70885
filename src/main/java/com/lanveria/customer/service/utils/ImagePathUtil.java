package com.lanveria.customer.service.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ImagePathUtil {

	/**
	 * The file path of a picked picture (a file URI, or a content URI of the media store), or null.
	 */
	public static String getPath(Context context, Uri uri, int requestCode) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				return column >= 0 ? cursor.getString(column) : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File getFile(Context context, Uri uri) {
		String path = getPath(context, uri, 0);
		return path == null ? null : new File(path);
	}

	public static File getFileFromUri(Context context, Uri uri) {
		return getFile(context, uri);
	}

	/**
	 * The power of two by which the picture can be shrunk and still cover width x height.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * The rotation in degrees that the picture's EXIF data asks for.
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getRotation(String path) {
		return readPictureDegree(path);
	}
}
