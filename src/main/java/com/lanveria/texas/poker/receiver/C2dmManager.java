/*
 * Receives calls that pass a key and a params string. pushNotify parses mid, api and url from JSON
 * and hands them to C2dmClient.pushNotify. getRegId copies the cached push token into
 * AppActivity's system_info dictionary. gotoGPMarket opens this app's store listing, in the store
 * app or on the web according to C2dmClient.googlePlayInstalled.
 */
package com.lanveria.texas.poker.receiver;

import android.content.Intent;
import android.net.Uri;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

public class C2dmManager {
	public C2dmManager(){
	}
	public void pushNotify(String key, String params){
		String mid = null;
		String api = null;
		String url = null;
		JSONObject jsonData;
		try {
			// getString throws on a missing key, leaving that field and all later ones null, which
			// makes C2dmClient.pushNotify return without reporting.
			jsonData = new JSONObject(params);
			mid = jsonData.getString("mid");
			api = jsonData.getString("api");
			url = jsonData.getString("url");
		} catch (Exception e) {

		}
		// api fills the gameid argument.
		C2dmClient.pushNotify(api, mid, url);
	}
	public void getRegId(String key, String params){
		String regid = GameSetting.getString("gcm_registered_id","");
		// Same more-than-one-character rule C2dmClient.register uses to treat the cached id as
		// present.
		if(regid.length()>1){
			AppActivity.dict_set_string("system_info", "push_clientid", regid);
		}
	}
	public void gotoGPMarket(String key,String params){
		Intent intent = new Intent();
		String packName = Game.mGame.getApplication().getPackageName();
		// The flag stays false unless C2dmClient.getInstallAppInfos ran and found the store
		// package, in which case the intent targets the store activity directly and needs
		// NEW_TASK.
		if(C2dmClient.googlePlayInstalled){
			intent.setData(Uri.parse("market://details?id="+packName));
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packName));
			intent.setAction(Intent.ACTION_VIEW);
		}
		Game.mGame.startActivity(intent);
	}
}
