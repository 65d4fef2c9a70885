/*
 * Passes game calls, each carrying a JSON parameter string, to the customer-service SDK and the
 * feedback web popup. openFeedbackPop builds a FeedBackPopwindow on the shared Game instance from
 * auser.kfurl. getOfflineMsgNum and openCustomerService both take the SDK singleton, register a
 * callback, set the environment JSON and ask for the offline count. Only the first sends that
 * count to Lua through callLua; the second then opens the chat screen with a user profile JSON.
 * The methodName arguments are never read.
 */
package com.lanveria.entity.feedback;

import android.text.TextUtils;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.customer.service.main.LanveriaCustomerServiceCallBack;
import com.lanveria.customer.service.main.LanveriaCustomerServiceManager;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.made.AppActivity;

import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;

public class FeedBackManager {	
	/**
	 * Names shared with Lua: the group dictionary holds the latest id, and each call's dictionary
	 * is the prefix plus that id. The function is called once both are set.
	 */
	private static final String LUA_RESPOND_GROUP = "customerservice_event_group";
	private static final String LUA_RESPOND_DICTNAME = "customerservice_response_";
	private static final String LUA_RESPOND_FUNC = "native_customer_service_response";
	private static final String LUA_RESPOND_KEY_ACTION = "action";
	private static final String LUA_RESPOND_KEY_ID = "id";
	private static final String LUA_RESPOND_RESULT = "result";
	/**
	 * Action code stored under the action key when the unread count is sent to Lua.
	 */
	private static final int FEEDBACK_REDDOT = 0x32;
	private LanveriaCustomerServiceManager mCustomerServiceManager;
	/**
	 * 离线消息条数
	 */
	private int mOfflineMsgNum;
	public void openFeedbackPop(String methodName,String param){
		String kfUrl = "";
		boolean isShowFrame = false;
		// If parsing fails or kfurl is missing, the exception is printed and the popup still
		// opens, with an empty URL and no frame.
		try {
			JSONObject jsonObject = new JSONObject(param);
			JSONObject auser = jsonObject.getJSONObject("auser");
			if(auser == null){
				return;
			}
			kfUrl = auser.getString("kfurl");
            isShowFrame = jsonObject.optBoolean("isShowFrame",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both branches build a new popup, so each call replaces any earlier one with this call's
		// URL; the earlier one is closed first.
		if(Game.mGame.feedbackPopwindow == null){
			Game.mGame.feedbackPopwindow = new FeedBackPopwindow(Game.mGame,kfUrl,isShowFrame);
		}else{
			Game.mGame.feedbackPopwindow.destroy();
			Game.mGame.feedbackPopwindow = null;
			Game.mGame.feedbackPopwindow = new FeedBackPopwindow(Game.mGame,kfUrl,isShowFrame);
		}
	}
	
	public void getOfflineMsgNum(String methodName,String param){
		mCustomerServiceManager = LanveriaCustomerServiceManager.getInstance();
		// The callback is registered before the query, so the count delivered to onGetUnreadMsgNum
		// is passed to Lua under showred.
		mCustomerServiceManager.setLanveriaCustomerServiceCallBack(new LanveriaCustomerServiceCallBack() {

			@Override
			public void onGetUnreadMsgNum(int unreadNum) {
				mOfflineMsgNum = unreadNum;
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("showred", mOfflineMsgNum);
				Log.i("客服", "离线消息数 ："+mOfflineMsgNum);
				callLua(FEEDBACK_REDDOT, params);
			}

			@Override
			public void onGetDynamicInfo(String dynamicInfo) {

			}

			@Override
			public void onError(int errorCode, String msg) {
				Log.i("LanveriaCusomerServiceDemo", "onError code=" + errorCode
						+ ";msg=" + msg);
			}
		});
		// getString throws when gid, sid or uid is missing, so in that case no environment is set
		// and no query is made.
		try {
			JSONObject jobj = new JSONObject(param);
			String gid = jobj.getString("gid");
			String sid = jobj.getString("sid");
			String uid = jobj.getString("uid");
			// As openCustomerService: the IMEI stands for an empty uid, and the environment is set
			// first so the query goes to this region's host.
			if ("".equals(uid) || "0".equals(uid)) {
				uid = PhoneHelper.getInstance().getImei();
				uid = "-1".equals(uid) ? "0" : uid;
			}
			JSONObject env = new JSONObject().put("gameId", gid).put("siteId", sid).put("model", "official")
					.put("ssl", true).put("abroad", true).put("stationId", uid);
			mCustomerServiceManager.setEnvParams(AppActivity.mActivity, env.toString());
			mCustomerServiceManager.getOfflineMsgNum(gid, sid, uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the action to the caller's own map and serialises it at once. Then, on the Lua thread,
	 * it stores the id in the group dictionary and the JSON under result in the dictionary named
	 * for that id, before calling the Lua function. For example, id 4821 gives
	 * customerservice_response_4821.
	 */
	public void callLua(int action, final TreeMap<String, Object> params) {
		params.put(LUA_RESPOND_KEY_ACTION, action);
		// The id is the absolute value of a random int seeded with the current time; it only names
		// this call's dictionary.
		final int id = Math.abs(new Random(System.currentTimeMillis()).nextInt());
		final String dictName = getDictName(id);
		final String resultStr = new JsonUtil(params).toString();
		
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				AppActivity.dict_set_int(LUA_RESPOND_GROUP, LUA_RESPOND_KEY_ID,
						id);
				AppActivity.dict_set_string(dictName, LUA_RESPOND_RESULT,
						resultStr);
				
				AppActivity.call_lua(LUA_RESPOND_FUNC);
			}
		});
	}
	/**
	 * Locale.US keeps the digits in ASCII whatever the device locale is.
	 */
	private String getDictName(final int id) {
		return String.format(Locale.US, "%s%d", LUA_RESPOND_DICTNAME, id);
	}
	
	/**
	 * Builds env for setEnvParams and auser as the profile for enterChat. optString turns missing
	 * keys into empty strings, except vipLevel, which defaults to "0", commentCtl, which defaults
	 * to null so commentShow is left out, and timeOrder, which defaults to true.
	 */
	public void openCustomerService(String methodName,String param){
		Log.i("客服", "进入");
		Log.i("客服参数", param);
		mCustomerServiceManager = LanveriaCustomerServiceManager.getInstance();
		mCustomerServiceManager.setLanveriaCustomerServiceCallBack(new LanveriaCustomerServiceCallBack() {

					@Override
					public void onGetUnreadMsgNum(int unreadNum) {
						Log.i("LanveriaCusomerServiceDemo", "onGetUnreadMsgNum num="+ unreadNum);
					}

					@Override
					public void onGetDynamicInfo(String dynamicInfo) {

					}
					
					@Override
					public void onError(int errorCode, String msg) {
						Log.i("LanveriaCusomerServiceDemo", "onError code="
								+ errorCode + ";msg=" + msg);
					}
				});
		
		try {
			JSONObject jobj = new JSONObject(param);
			JSONObject auser = new JSONObject();
			JSONObject env = new JSONObject();
			String gid = jobj.optString("gid");
			String sid = jobj.optString("sid");
			String uid = jobj.optString("uid");
			String iconUrl = jobj.optString("iconUrl");
			String imei = PhoneHelper.getInstance().getImei();
			String name = jobj.optString("name");
			String vipLevel = jobj.optString("vipLevel", "0");
			String comment = jobj.optString("commentCtl", null);
			Boolean timeOrder = jobj.optBoolean("timeOrder", true);
			String type = jobj.optString("accountType");
			String client = jobj.optString("client");
			String securityURL = jobj.optString("securityUrl");
			
			env.put("gameId", gid);
			env.put("siteId", sid);
			env.put("model", "official");
			env.put("ssl", true);
			env.put("abroad", true);
			// 如果自玩（uid为空）则使用imei码
			if (!"".equals(uid) && !"0".equals(uid)) {
				env.put("stationId", uid);
				auser.put("userID", uid);
				imei = uid;
			} else {
				if ("-1".equals(imei)) {
					imei = "0";
				}
				env.put("stationId", imei);
				auser.put("userID", imei);
			}

			mCustomerServiceManager.setEnvParams(AppActivity.mActivity,
					env.toString());
			mCustomerServiceManager.getOfflineMsgNum(gid, sid, imei);
			// role starts at 2 and becomes 3 below for any vipLevel other than "0"; for example,
			// vipLevel "5" gives role 3.
			auser.put("role", 2);
			// 是否加载评论列表
			if (comment != null) {
				auser.put("commentShow", comment);
			}
			
			auser.put("timeOrder", timeOrder);

			// The avatar URI is the activity's image path with iconUrl added to the end; it is
			// left out when iconUrl is empty.
			if(!TextUtils.isEmpty(iconUrl)){
				auser.put("avatarUri", AppActivity.mActivity.getImagePath() + iconUrl);
			} 
			auser.put("nickname", name);
			auser.put("vipLevel", vipLevel);
			auser.put("accountType", type);
			auser.put("client", client);
			Log.d("===============", "openCustomerService: securityUrl = " + securityURL);
			auser.put("securityURL", securityURL);
			
			if (!vipLevel.equals("0")) {
				auser.put("role", 3);
			}

			// The chat opens only after every auser field is set; an exception at any earlier step
			// is printed and the chat never opens.
			LanveriaCustomerServiceManager.getInstance().enterChat(AppActivity.mActivity,auser.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
