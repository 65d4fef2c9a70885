/*
 * Maps Android key codes to named events and forwards each to Lua through CallLuaManager with an
 * empty parameter. exit instead sends an analytics event and ends the process.
 */
package com.lanveria.entity.core;

import android.view.KeyEvent;

import com.lanveria.activity.Game;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.entity.umeng.Umeng;
import com.lanveria.made.AppActivity;

public class KeyDispose {
	
	public static final String KMenuKey = "MenuKey";
	
	public static final String KHomeKey = "HomeKey";
	
	public static final String KBackKey = "BackKey";
	
	public static final String KExit = "Exit";

	/**
	 * Only HOME, BACK and MENU are handled; any other key code falls through the switch and is
	 * ignored. dispatch never calls exit.
	 */
	public void dispatch(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			home(KHomeKey, "");
			break;
		case KeyEvent.KEYCODE_BACK:
			back(KBackKey, "");
			break;
		case KeyEvent.KEYCODE_MENU:
			menu(KMenuKey, "");
			break;
		}
	}

	public void back(String eventName, String param) {
		CallLuaManager.callLuaEvent(eventName, param);
	}

	public void menu(String eventName, String param) {
		//点击menu键
		CallLuaManager.callLuaEvent(eventName, param);
	}

	public void home(String eventName, String param) {
		//点击home键
		CallLuaManager.callLuaEvent(eventName, param);
	}

	/**
	 * Ignores both arguments and does not go through Lua; the Umeng event is issued before
	 * terminateProcess ends the process.
	 */
	public void exit(String eventName, String param) {
		//真正的退出
		Umeng.event(Game.mGame, "event_1");
		AppActivity.terminateProcess();
	}

}
