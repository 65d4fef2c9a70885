/*
 * Turns a JSON event string into a parameter map and forwards it to LanveriaADUtil.push with an
 * event number. pushEvent reads mtype and uid, adds the uid and the Facebook app id from
 * resources, and processPush adds type-specific fields before choosing the event number.
 */
package com.lanveria.texas.poker.ad;

import android.content.Context;

import com.lanveria.admobile.util.LanveriaADUtil;
import com.lanveria.androidmarketid.R;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class AdmobileManager {
	/**
	 * Values of the mtype field in the incoming JSON; they differ from the event numbers sent,
	 * e.g. PUSH_RECALL 5 is sent as event 7.
	 */
	private final int PUSH_REG = 1;
	private final int PUSH_LOGIN = 2;
	private final int PUSH_PLAY = 3;
	private final int PUSH_PAY = 4;
	private final int PUSH_RECALL = 5;
	private final int PUSH_LOGOUT = 6;
	private final int PUSH_CUSTOM = 7;

	public AdmobileManager() {
	}

	public void pushEvent(String key, String param) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		JSONObject jsonData;
		try {
			jsonData = new JSONObject(param);
			int mtype = jsonData.getInt("mtype");
			long uid = jsonData.getLong("uid");
			paramMap.put("uid", uid + "");
			paramMap.put("fb_appId", AppActivity.mActivity.getResources()
					.getString(R.string.facebook_appId));
			processPush(mtype, jsonData, paramMap);
		} catch (Exception e) {
			// Invalid JSON or any missing or mistyped key, including the type-specific ones read
			// in processPush, lands here and nothing is pushed.
			e.printStackTrace();
		}
	}

	/**
	 * An mtype outside 1 to 7 matches no case and sends nothing; for example mtype 4 adds
	 * currencyCode and pay_money to the map and sends event 5.
	 */
	private void processPush(int mtype, JSONObject jsonData,
			HashMap<String, String> paramMap) throws Exception {
		String udid = "";

		// 上报事件号: 注册 2, 登录 3, 玩牌 4, 支付 5, 自定义 6, 召回 7, 登出 8
		switch (mtype) {
		case PUSH_REG:
			paramMap.put("udid", udid);
			push(AppActivity.mActivity, paramMap, 2);
			break;
		case PUSH_LOGIN:
			push(AppActivity.mActivity, paramMap, 3);
			break;
		case PUSH_PLAY:
			push(AppActivity.mActivity, paramMap, 4);
			break;
		case PUSH_PAY:
			String code = jsonData.getString("currencyCode");
			String payMoney = jsonData.getString("pay_money");
			paramMap.put("currencyCode", code);
			paramMap.put("pay_money", payMoney);
			push(AppActivity.mActivity, paramMap, 5);
			break;
		case PUSH_RECALL:
			String recall_extra = jsonData.getString("recall_extra");
			String recall = jsonData.getString("recall");
			paramMap.put("recall_extra", recall_extra);
			paramMap.put("recall", recall);
			push(AppActivity.mActivity, paramMap, 7);
			break;
		case PUSH_LOGOUT:
			String gameTime = jsonData.getString("gameTime");
			paramMap.put("gameTime", gameTime);
			push(AppActivity.mActivity, paramMap, 8);
			break;
		case PUSH_CUSTOM:
			String custom = jsonData.getString("custom");
			paramMap.put("custom", custom);
			push(AppActivity.mActivity, paramMap, 6);
			break;
		}
	}

	public static void push(Context context,
			HashMap<String, String> paramMap, int event) {
		LanveriaADUtil.push(context, paramMap, event);

	}
}
