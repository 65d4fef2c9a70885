/*
 * Scales layout values from a 1280x720 landscape design to the real screen. The screen size is
 * read from the default display again on every call, with the longer side always taken as the
 * width.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lanveria.texaspoker.LanveriaApp;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {

	/**
	 * 方法名：getW 功能：给大图片，如背景使用的获取屏幕宽度
	 * 
	 * @param x
	 * @return
	 */
	public static int getW(int x) {

		return getX(x);

	}

	/**
	 * 方法名：getH 功能：给大图片，如背景使用的获取屏幕高度
	 * 
	 * @param y
	 * @return
	 */
	public static int getH(int y) {

		return getY(y);

	}

	/**
	 * 方法名：getX 功能：给图片动态设置位置，大小使用
	 * 
	 * @param x
	 * @return
	 */
	private static int getX(int x, int originalWidth) {
		int cur_x;
		if (x >= 0) {
			// The scale factor times x, plus 0.5 before truncating, rounds to the nearest pixel:
			// on a 1920-wide screen, x = 100 gives 1.5 * 100 + 0.5 = 150.5, so 150.
			cur_x = (int) ((float) getScreenWidth() / originalWidth * x + 0.5);
		} else {
			// Negative values are scaled as positive and then negated, so rounding is symmetric: x
			// = -3 at 1920 wide gives -(4.5 + 0.5) = -5.
			cur_x = -(int) ((float) getScreenWidth() / originalWidth * -x + 0.5);
		}
		return cur_x;
	}

	/**
	 * 方法名：getY 功能：给图片动态设置位置，大小使用
	 * 
	 * @param y
	 * @return
	 */
	private static int getY(int y, int originalHeight) {
		int cur_y;
		if (y >= 0) {
			cur_y = (int) ((float) getScreenHeight() / originalHeight * y + 0.5);
		} else {
			cur_y = -(int) ((float) getScreenHeight() / originalHeight * -y + 0.5);
		}
		return cur_y;
	}

	public static int getX(int x) {
		return getX(x, 1280);
	}

	public static int getY(int y) {
		return getY(y, 720);
	}

	/**
	 * The HD design is the same 1280x720 layout.
	 */
	public static int getHDX(int x) {
		return getX(x);
	}

	public static int getHDY(int y) {
		return getY(y);
	}

	private static Map getScreenPixel() {
		Display display = ((WindowManager) LanveriaApp.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int tmp;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Swapping makes the width the longer side, so a portrait reading gives the same result as
		// a landscape one.
		if (width < height) {
			tmp = height;
			height = width;
			width = tmp;
		}
		Map map = new HashMap();
		map.put("width", width);
		map.put("height", height);
		return map;
	}

	/**
	 * 获得手机的宽
	 * 
	 */
	public static int getScreenWidth() {
		return (Integer) getScreenPixel().get("width");

	}

	/**
	 * 获得手机的高
	 * 
	 */
	public static int getScreenHeight() {

		return (Integer) getScreenPixel().get("height");

	}
}
