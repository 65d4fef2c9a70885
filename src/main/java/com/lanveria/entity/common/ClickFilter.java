/*
 * Global double-tap guard: TestMultiClick returns true when it is called within 500 ms of the
 * previous call. For example, calls at 1000 ms and then 1400 ms give false, then true, and every
 * call restarts the window.
 */
package com.lanveria.entity.common;

// 用于连续点击过滤
public class ClickFilter {

	private static long lastClickTime = 0; // 上次点击的时间
	private static final long CLICK_INTERVAL = 500; // 点击间隔事件


	public static void resetMultiClick(){
		lastClickTime = 0;
	}

	public static boolean TestMultiClick() {

		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastClickTime) > CLICK_INTERVAL) {
			lastClickTime = currentTime;
			return false;
		}else{
		lastClickTime = currentTime;
		return true;
		}
	}
}
