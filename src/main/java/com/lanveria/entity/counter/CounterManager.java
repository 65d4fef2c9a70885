/*
 * Builds the install-count payload and sends it to Lua as JSON under counter_install. The payload
 * holds the install state, screen size, device model, OS release, network name and hashed device
 * id. The listener's success callback then runs at once.
 */
package com.lanveria.entity.counter;

import android.app.Activity;

import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.common.utils.APNUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.texaspoker.LanveriaApp;

import java.util.TreeMap;

public class CounterManager {

	public static final String KEY_COUNTER_INSTALL = "counter_install";
	private Activity context;

	@SuppressWarnings("unchecked")
	public void countInstallInfo(Activity context,ICallBackListener listener) {
		this.context = context;
		GameUserCount userCount = GameUserCount.getInstance();
		boolean isInstall = userCount.getIsInstall(context);
		boolean isSuccess = userCount.getIsCounterSuccess(context);
		
		// check is 1 when either stored flag is true, and -1 when both are false or unset. On a
		// first launch, both default to false, so the payload sends -1.
		int check = 0;
		
		if(isInstall || isSuccess){
			check = 1;
		}
		else{
			check = -1;
		}
		
		// Formatted as width*height, e.g. 1080*1920.
		String mobilePix = LanveriaApp.getApplication().getScreenWidth() + "*" + LanveriaApp.getApplication().getScreenHeight();
		
		// A raw TreeMap holds mixed Integer and String values and orders entries by key name.
		TreeMap param = new TreeMap();
		param.put("isInstall", check);
		param.put("mobileResolution", mobilePix);
		param.put("model", android.os.Build.MODEL);
		param.put("os", android.os.Build.VERSION.RELEASE);
		param.put("network", APNUtil.getNetWorkName(context));
		param.put("mobid", PhoneHelper.getInstance().imeiHash());
		
		CallLuaManager.callLuaEvent(KEY_COUNTER_INSTALL, new JsonUtil(param).toString());
		// Runs unconditionally once the event has been handed to Lua; no failure callback is used
		// on this path.
		listener.onSucceed();
	}
}
