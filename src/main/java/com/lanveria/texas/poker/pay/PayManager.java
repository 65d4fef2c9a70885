/*
 * Routes a payment request from Lua to a payment channel and sends the outcome back as a JSON
 * event. showInternet stores the response key and dispatches on payType. Only "7_12" starts a
 * Checkout purchase. Any other type, or params that are not valid JSON, get result -1 at once.
 * Every reply goes through onPayResponse with the most recently stored key.
 */
package com.lanveria.texas.poker.pay;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.luaManager.CallLuaManager;
import com.lanveria.texas.poker.pay.checkout.CheckoutManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

	private static final String TAG = "pay.PayManager";

	private static final String CHECKOUTPAY = "7_12";

	public static String mResponseKey = "";
	public static int mPayViewIndex = 99;
	public String mCurPayType = "";
	
	public PayManager() {
		
	}

	public void showInternet(String responseKey, String params) {
		mResponseKey = responseKey;

		try {
			JSONObject jsonObject = new JSONObject(params);
			String orderId = jsonObject.optString("order", "");
			String productId = jsonObject.optString("productID", "");
			String payType = jsonObject.optString("payType", "");
			String payMoney = jsonObject.optString("payMoney", "");
			String currencyCode = jsonObject.optString("currencyCode", "");
			// Set before dispatch, so an unsupported type is still recorded even though it gets a
			// failure reply.
			mCurPayType = payType;

			switch (payType) {
			case CHECKOUTPAY:
				checkoutPay(orderId,productId,payMoney,currencyCode);
				break;
			default:
				payFailedResponse();
				break;
			}

		} catch (JSONException e) {
			// Malformed params are answered as failed, result -1.
			e.printStackTrace();
			payFailedResponse();
		}

	}

	private void checkoutPay(String orderId,String productId,String payMoney,String currencyCode) {
		// Registered before requestPurchase is called, so the purchase result has a listener to
		// reach.
		CheckoutManager.getInstance(Game.mGame).setPurchaseFinishedListener(new PurchaseFinishedListener(){
			@Override
			public void onPurchaseFinished(int result,String orderId, String payMoney, String currencyCode) {
				// The TreeMap keeps these keys sorted. The callback's orderId, payMoney and
				// currencyCode are used here, not the arguments of the request.
				Map<String, Object> map = new TreeMap<String, Object>();
				map.put("result", result);
				map.put("payMoney", payMoney);
				map.put("currencyCode", currencyCode);
				map.put("payType", "checkout");
				map.put("orderId", orderId);
				JsonUtil ret = new JsonUtil(map);
				onPayResponse(ret.toString());
			}
		});
		CheckoutManager.getInstance(Game.mGame).getCheckoutHelper().requestPurchase(productId,orderId,payMoney,currencyCode);
	}

	/**
	 * Maps status callbacks onto replies: plain success gives result 1, and a success with a
	 * string forwards that string unchanged. Failure and cancel both give result -1.
	 */
	private PayStatusListener mPayStatusListener = new PayStatusListener() {

		@Override
		public void onSuccess() {
			paySuccessResponse();
		}

		@Override
		public void onSuccess(String param) {
			onPayResponse(param);
		}

		@Override
		public void onFailed() {
			payFailedResponse();
		}

		@Override
		public void onCancel() {
			payFailedResponse();
		}
	};

	private void paySuccessResponse() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", 1);
		JsonUtil ret = new JsonUtil(map);
		onPayResponse(ret.toString());
	}

	private void payFailedResponse() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("result", -1);
		JsonUtil ret = new JsonUtil(map);
		onPayResponse(ret.toString());
	}

	/**
	 * Static, so a reply can be sent without a PayManager instance. It uses the key stored by the
	 * latest showInternet call.
	 */
	public static void onPayResponse(String param){
		CallLuaManager.callLuaEvent(mResponseKey, param);
	}
}
