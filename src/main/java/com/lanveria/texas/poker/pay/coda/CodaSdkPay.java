/*
 * Starts a Coda payment for one order and logs the outcome. pay() picks country and currency codes
 * from ptype and the environment from the app's debug flag, then hands a PayInfo to the CodaSDK
 * instance obtained for this class. The SDK reports back through handleResult and handleClose,
 * which only write to the log.
 */
package com.lanveria.texas.poker.pay.coda;

import android.app.Activity;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.texas.poker.pay.PayConstants;
import com.lanveria.texaspoker.LanveriaApp;
import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

import java.util.ArrayList;

public class CodaSdkPay implements PaymentResultHandler{

	private String orderId;
	private String key;
	/**
	 * Every pay() call overwrites both codes, so these starting values matter only until the first
	 * call.
	 */
	private short countryCode = 360;
	private short currencyCode = 360;
	/**
	 * Static and public, so all instances share it; each pay() call resets it from the debug flag
	 * before using it.
	 */
	public static String ENVIRONMENT =  "Production";
	private int ptype;
	private ArrayList<ItemInfo> mItemInfos = null;
	
	private String TAG = "CodaApps";
	public CodaSdkPay(String orderId, ArrayList<ItemInfo> items, String key, int ptype){
		this.ptype = ptype;
		this.orderId = orderId;
		this.mItemInfos = items;
		this.key = key; 
	}
	public void pay(){
		// Example: ptype CODA_MAXIS (224) sets both codes to 458, and any other ptype, such as
		// CODA_ATM (223), gets 360.
		if(ptype == PayConstants.CODA_MAXIS){
			countryCode = 458;
			currencyCode = 458;
		}else{	
			countryCode = 360;
			currencyCode = 360;
		}
		// A null or empty item list ends the call here, after the codes are set but before the SDK
		// is touched.
		if(mItemInfos == null || mItemInfos.size() <=0 )return;
		
		Activity act = Game.mActivity;
		CodaSDK codaPay = CodaSDK.getInstance(act, CodaSdkPay.class);
		if(LanveriaApp.getApplication().isDebug()){
			ENVIRONMENT = "Sandbox";
		}else{
			ENVIRONMENT = "Production";
		}
		PayInfo payInfo = new PayInfo(key, orderId, countryCode, currencyCode, ENVIRONMENT, mItemInfos);
		codaPay.pay(payInfo);
	}
	@Override
	public void handleResult(PayResult payResult) {
		// Result code 0 counts as success; both branches only log, and the two bare getter calls
		// below discard their values.
		if (payResult.getResultCode() == 0) {
			payResult.getTotalPrice();
			payResult.getTxnId();
			StringBuffer buffer = new StringBuffer("Sample_Coins");
			StringBuffer stb = new StringBuffer();
			stb.append("Success! ").append(payResult.getMsisdn());
			stb.append(" has been charged ").append(payResult.getTotalPrice());
			stb.append(" for ").append(buffer.toString()).append(".");
			Log.i(TAG, stb.toString());
			Log.i(TAG, "Total Price : " + String.valueOf(payResult.getTotalPrice()));
			Log.i(TAG, "Transaction Id : " + String.valueOf(payResult.getTxnId()));
		} else {
			Log.i(TAG, "Transaction failed!");
			Log.e(TAG, "Result Header : " + payResult.getResultHeader());
		}
	}

	@Override
	public void handleClose(PayResult payResult) {
		if (payResult.getResultCode() == 0) {
			payResult.getTotalPrice();
			payResult.getTxnId();
			StringBuffer buffer = new StringBuffer("Sample_Coins");
			StringBuffer stb = new StringBuffer();
			stb.append("Success! ").append(payResult.getMsisdn());
			stb.append(" has been charged ").append(payResult.getTotalPrice());
			stb.append(" for ").append(buffer.toString()).append(".");
			Log.i(TAG, stb.toString());
			Log.i(TAG, "Total Price : " + String.valueOf(payResult.getTotalPrice()));
			Log.i(TAG, "Transaction Id : " + String.valueOf(payResult.getTxnId()));
		} else {
			// On failure the description is logged when it is non-empty, otherwise a fixed
			// message; the line after the branch logs the description again, even when it is null.
			if(payResult.getResultDesc() != null && payResult.getResultDesc().length() > 0){
				Log.i(TAG, payResult.getResultDesc());
			}else{
				Log.i(TAG, "Transaction failed!");
			}
			Log.i(TAG, "Result Header : " + payResult.getResultDesc());
		}
	}
}
