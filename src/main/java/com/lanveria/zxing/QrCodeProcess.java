/*
 * Turns text into a square black-on-white QR code bitmap: zxing encodes the text as UTF-8 with a
 * one-module margin into a BitMatrix, and each set cell becomes a black pixel, each unset cell a
 * white one.
 */
package com.lanveria.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code pictures, drawn with zxing.
 */
public class QrCodeProcess {

	/**
	 * A square black-on-white QR code of the text, size pixels a side; null when it cannot be made.
	 */
	public Bitmap createQRcode(String content, int size) {
		if (content == null || content.length() == 0 || size <= 0)
			return null;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The pixel array and bitmap take their size from the returned matrix.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// Row-major fill for setPixels with stride width: with width 10, cell (2, 1) goes to index
		// 1*10+2 = 12.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
