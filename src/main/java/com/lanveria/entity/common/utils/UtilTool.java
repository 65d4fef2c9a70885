/*
 * Decides whether the app is in the background by finding its own process among the running
 * processes that ActivityManager lists.
 */
package com.lanveria.entity.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.texaspoker.LanveriaApp;

import java.util.List;

public class UtilTool {
	/**
	 * True when none of this app's processes is in the foreground.
	 */
	public static boolean isBackground() {
		Context context = LanveriaApp.getApplication();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list, and a list that has no process named after the package, both count as
		// background.
		if (processes == null)
			return true;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only a process whose name equals the package name matches; a name with any suffix
			// does not.
			if (info.processName.equals(context.getPackageName()))
				return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return true;
	}
}
