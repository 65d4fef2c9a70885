/*
 * Static entry points, each forwarding one action: LuaCallManager's callEvent, a new AppHttpPost
 * task, a new update fetch, or cancelling that update's download.
 */
package com.lanveria.made;

import com.lanveria.entity.downloader.update.RefactorAppHttpGetUpdate;
import com.lanveria.entity.luaManager.LuaCallManager;

public class LuaEvent {

	public static void OnLuaCall() {
		LuaCallManager.getManager().callEvent() ;
	}

	public static void HttpPost(){
		new AppHttpPost().execute();
	}
	
	public static void HttpGetUpdate() {
		new RefactorAppHttpGetUpdate().Execute();
	}
	
    public static void CancelUpdate() {
        RefactorAppHttpGetUpdate.cancelUpdateDownload();
    }
}
