/*
 * Turns messages from the game side, each a JSON text in data, into updates of the shared
 * HuodongInfo record and calls on the activity window held in Game.mGame.huodongPopwindow. Only
 * showHuodongPop and loginRoom create that window, and logoutHuodong destroys it and resets the
 * record. The other handlers skip the window call when no window exists. Each handler parses
 * inside one try block, so a missing key or malformed text is printed and the handler goes on with
 * what was read before the failure, leaving later values at their initial defaults. No method here
 * reads the action argument.
 */
package com.lanveria.entity.huodong;

import com.lanveria.activity.Game;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuodongManager {

	/**
	 * 打开活动中心
	 * @param action
	 * @param data
	 */
	public void showHuodongPop(String action,String data){
		// These are the defaults used when parsing stops early. get* throws on a missing key, so
		// if "acId" is absent, bannerId stays 0, fromId 1 and needShow -1 (page not shown), and
		// subkey, mid and ccGateOpen stay null, while url through seatId keep their parsed values.
		String url = null;
		int bannerId = 0;
		int fromId = 1;
		String ac = null;
		String auser = null;
		int needShow = -1;
		int gameScene = 0;
		long roomId = 0;
		int roomType = 0;
		long smallBlind = 0;
		String roomName = null;
		long venueCosts = 0;
		String attr = null;
		int seatId = 0;
		String subKey = null;
		String ccGateOpen = null;
		String mid = null;
		try {
			JSONObject json = new JSONObject(data);
			url = json.getString("url");
			ac = json.getString("ac");
			auser = json.getString("auser");
			gameScene = json.getInt("gameScene");
			roomId = json.getLong("roomId");
			roomType = json.getInt("roomType");
			smallBlind = json.getLong("smallBlind");
			roomName = json.getString("roomName");
			venueCosts = json.getLong("venueCosts");
			attr = json.getString("attr");
			seatId = json.getInt("seatId");
			
			bannerId = json.getInt("acId");
			fromId = json.getInt("fromId");
			needShow = json.getInt("needShow");
			subKey = json.getString("subkey");
			mid = json.getString("mid");
			ccGateOpen = json.getString("ccGateOpen");
			json.optBoolean("isShowFrame", false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The record is written even when parsing failed, so values from an earlier message are
		// overwritten with these defaults.
		HuodongInfo.getInstance().setHuodongAc(ac);
		HuodongInfo.getInstance().setHuodongAuser(auser);
		HuodongInfo.getInstance().setHuodongUrl(url);
		HuodongInfo.getInstance().setGameScene(gameScene);
		HuodongInfo.getInstance().setRoomId(roomId);
		HuodongInfo.getInstance().setRoomType(roomType);
		HuodongInfo.getInstance().setRoomName(roomName);
		HuodongInfo.getInstance().setSmallBlind(smallBlind);
		HuodongInfo.getInstance().setVenueCosts(venueCosts);
		HuodongInfo.getInstance().setSeatId(seatId);
		HuodongInfo.getInstance().setAttr(attr);
		HuodongInfo.getInstance().setSubKey(subKey);
		HuodongInfo.getInstance().setInmid(mid);
		HuodongInfo.getInstance().setCcGateOpen(ccGateOpen);
		
		boolean show = false;
		
		// Only -1 means hidden; any other value, including 0, asks for the page to be shown.
		if(needShow == -1){
			show = false;
		}else{
			show = true;
		}
		
		// A window whose page failed is taken out of the container by hide(): it is built again.
		if(Game.mGame.huodongPopwindow != null && Game.mGame.huodongPopwindow.isOver()){
			Game.mGame.huodongPopwindow.hide();
			Game.mGame.huodongPopwindow.destroy();
			Game.mGame.huodongPopwindow = null;
		}
		
		// A new window takes the show flag in its constructor. An existing window is shown and
		// pointed at the activity only when show is true; otherwise the window itself is left as
		// it was, even though the record above has already changed.
		if(Game.mGame.huodongPopwindow == null){
			Game.mGame.huodongPopwindow = new HuodongPopwindow(Game.mGame, url,show);
			Game.mGame.huodongPopwindow.setBannerId(bannerId);
			Game.mGame.huodongPopwindow.setFromId(fromId);
			Game.mGame.huodongPopwindow.setSubKey(subKey);
		}else{
			if(show){
				Game.mGame.huodongPopwindow.show();
				Game.mGame.huodongPopwindow.setBannerId(bannerId);
				Game.mGame.huodongPopwindow.setFromId(fromId);
				Game.mGame.huodongPopwindow.setSubKey(subKey);
				Game.mGame.huodongPopwindow.openActivity(fromId);
			}
		}
		// The window cannot be null here because the branch above creates one when it is missing,
		// and reportInvite runs on every call while the record's invite flag stays set.
		if(HuodongInfo.getInstance().isInvited()){
			Game.mGame.huodongPopwindow.reportInvite();
		}
	}
	
	
	/**
	 * 进入房间
	 * @param action
	 * @param data
	 */
	public void loginRoom(String action,String data){
		// Unlike showHuodongPop, this leaves gameScene, seatId, subKey, inmid and ccGateOpen
		// untouched. signMoney uses optLong, so a missing key gives 0 without stopping the parse.
		String url = null;
		String ac = null;
		String auser = null;
		long roomId = 0;
		int roomType = 0;
		long smallBlind = 0;
		String roomName = null;
		long venueCosts = 0;
		String attr = null;
		long signMoney = 0;
		try {
			JSONObject json = new JSONObject(data);
			url = json.getString("url");
			ac = json.getString("ac");
			auser = json.getString("auser");
			roomId = json.getLong("roomId");
			roomType = json.getInt("roomType");
			smallBlind = json.getLong("smallBlind");
			roomName = json.getString("roomName");
			venueCosts = json.getLong("venueCosts");
			attr = json.getString("attr");
			signMoney = json.optLong("signMoney",0);
			json.optBoolean("isShowFrame", false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		HuodongInfo.getInstance().setHuodongAc(ac);
		HuodongInfo.getInstance().setHuodongAuser(auser);
		HuodongInfo.getInstance().setHuodongUrl(url);
		
		HuodongInfo.getInstance().setRoomId(roomId);
		HuodongInfo.getInstance().setRoomType(roomType);
		HuodongInfo.getInstance().setRoomName(roomName);
		HuodongInfo.getInstance().setSmallBlind(smallBlind);
		HuodongInfo.getInstance().setVenueCosts(venueCosts);
		
		// An empty attr is stored as "{}", but a null attr, left when parsing stopped before that
		// key, is stored as null.
		if ("".equals(attr)) {
			HuodongInfo.getInstance().setAttr("{}");
		} else {
			HuodongInfo.getInstance().setAttr(attr);
		}
		
		HuodongInfo.getInstance().setSignMoney(signMoney);
		
		// A newly created window gets no loginRoom call here; it is built hidden, with banner 0
		// and source 2.
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.loginRoom();
		}else{
			Game.mGame.huodongPopwindow = new HuodongPopwindow(Game.mGame, url,false);
			Game.mGame.huodongPopwindow.setBannerId(0);
			Game.mGame.huodongPopwindow.setFromId(2);
		}
	}
	
	/**
	 * 离开房间
	 * @param action
	 * @param data
	 */
	public void logoutRoom(String action,String data){
		long roomId = 0;
		try {
			JSONObject json = new JSONObject(data);
			roomId = json.getLong("roomId");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// The record is only updated when a window exists, unlike loginRoom, which always writes
		// it; a failed parse sends roomId 0.
		if(Game.mGame.huodongPopwindow != null){
			HuodongInfo.getInstance().setRoomId(roomId);
			Game.mGame.huodongPopwindow.logoutRoom();	
		}
	}
	
	/**
	 * 入座
	 * @param action
	 * @param data
	 */
	public void userSit(String action,String data){
		long roomId = 0;
		int seatId = 0;
		try {
			JSONObject json = new JSONObject(data);
			roomId = json.getLong("roomId");
			seatId = json.getInt("seatId");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Room and seat are written to the record just before the call, and only when a window
		// exists. A failed parse stores 0 for both, or only for seatId when just that key is
		// missing.
		if(Game.mGame.huodongPopwindow != null){
			HuodongInfo.getInstance().setRoomId(roomId);
			HuodongInfo.getInstance().setSeatId(seatId);
			Game.mGame.huodongPopwindow.userSit();
		}
	}
	
	/**
	 * 离座
	 * @param action
	 * @param data
	 */
	public void userStand(String action,String data){
		long roomId = 0;
		int seatId = 0;
		try {
			JSONObject json = new JSONObject(data);
			roomId = json.getLong("roomId");
			seatId = json.getInt("seatId");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(Game.mGame.huodongPopwindow != null){
			HuodongInfo.getInstance().setRoomId(roomId);
			HuodongInfo.getInstance().setSeatId(seatId);
			Game.mGame.huodongPopwindow.userStand();
		}
	}
	
	/**
	 * 德州扑克单局游戏结束
	 * @param action
	 * @param data
	 */
	public void finalGameResult(String action,String data){
		String result = null;
		try {
			JSONObject json = new JSONObject(data);
			result = json.getString("gameResult");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// result is null if the key was missing, and it is still passed on.
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.finalGameResult(result);
		}
	}
	
	/**
	 * 发送大喇叭
	 * @param action
	 * @param data
	 */
	public void loudspeakerPush(String action,String data){
		String speakStr = null;
		try {
			JSONObject json = new JSONObject(data);
			speakStr = json.getString("loudSpeaker");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.loudspeakerPush(speakStr);
		}
	}
	
	/**
	 * 进入子游戏
	 * @param action
	 * @param data
	 */
	public void entryGame(String action,String data){
		// The raw data text is passed on without being parsed or checked as JSON.
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.loginGame(data);
		}
	}
	
	/**
	 * 骰子游戏结束
	 * @param action
	 * @param data
	 */
	public void diceGame(String action,String data){
		int playerCount = 0;
		long money = 0;
		int gameID = 0;
		long mid = 0;
		JSONArray betArea = null;
		JSONArray winArea = null; 
		try {
			JSONObject json = new JSONObject(data);
			playerCount = json.getInt("playerCount");
			money = json.getLong("ante");
			gameID = json.getInt("gameID");
			mid = json.getLong("mid");
			betArea = json.getJSONArray("betArea");
			winArea = json.getJSONArray("winArea");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(Game.mGame.huodongPopwindow != null){
			// String.valueOf turns each array into its JSON text, or into the text "null" when
			// parsing stopped before that array was read.
			Game.mGame.huodongPopwindow.diceGame(playerCount, money, gameID,mid,String.valueOf(betArea),String.valueOf(winArea));
		}
	}
	
	/**
	 * 老虎机游戏结束
	 * @param action
	 * @param data
	 */
	public void slotsGame(String action,String data){
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.slotsGame(data);
		}
	}
	
	/**
	 * spineapple游戏结束
	 * @param action
	 * @param data
	 */
	public void spineappleGame(String action,String data){
		int playerCount = 0;
		long money = 0;
		int gameID = 0;
		long mid = 0;
		JSONArray pokerInfo = null;
		String settleInfo = null; 
		try {
			JSONObject json = new JSONObject(data);
			// opt* calls do not throw for missing keys: absent numbers give 0, a missing
			// settleInfo gives an empty string, and a missing pokerInfo gives null, which is
			// passed on as "null". Only malformed data reaches the catch.
			playerCount = json.optInt("playerCount");
			money = json.optLong("ante");
			gameID = json.optInt("gameID");
			mid = json.optLong("mid");
			pokerInfo = json.optJSONArray("pokerInfo");
			settleInfo = json.optString("settleInfo");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.spineappleGame(playerCount, money, gameID,mid,String.valueOf(pokerInfo),settleInfo);
		}
	}
	
	/**
	 * 注销活动接口
	 * @param action
	 * @param data
	 */
	public void logoutHuodong(String action,String data){
		if(Game.mGame.huodongPopwindow != null){
			// The window is destroyed first, then release swaps in a fresh record, so room values
			// and the invite flag are cleared before the next showHuodongPop.
			Game.mGame.huodongPopwindow.destroy();
			Game.mGame.huodongPopwindow = null;
		}
		HuodongInfo.getInstance().release();
	}
	
	/**
	 *  ccgateH5HttpCallback   接口
	 * @param action
	 * @param data
	 */
		public void ccgateH5HttpCallback(String action,String data){
		// A missing h5_callbackId leaves all three values null and a missing h5_result leaves only
		// that one null; the call to the page is made either way.
		String callbackId = null;
		String h5Data = null;
		String h5Result = null;
		try {
			JSONObject json = new JSONObject(data);
			callbackId = json.getString("h5_callbackId");
			h5Data = json.getString("h5_data");
			h5Result = json.getString("h5_result");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(Game.mGame.huodongPopwindow != null){
			Game.mGame.huodongPopwindow.callBackTojs(callbackId, h5Data, h5Result);
		}
		
	}
}
