/*
 * Runs Mimopay payments for one price and site id. pay() and quickPay() each fetch the staging and
 * gateway keys, build a new Mimopay with them and the shared callback, then dispatch by channel
 * name to a top-up, ATM or UPoint flow. quickPay() also passes the price as the amount. The
 * callback joins the returned parameters and shows them in a popup only once mQuietMode is set.
 */
package com.lanveria.texas.poker.pay.mimopay;

import android.content.Context;
import android.util.Log;

import com.lanveria.activity.Game;
import com.lanveria.entity.common.Msg;
import com.lanveria.entity.common.utils.SimUtil;
import com.lanveria.market.R;
import com.lanveria.texaspoker.LanveriaApp;
import com.lanveria.widget.AlertPopWindow;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.util.ArrayList;

public class MimoSDKPay {

	public static String SMARTFREN_CHANNEL = "smartfren";
	public static String BCA_CHANNEL = "atm_bca";
	public static String UPOINT_CHANNEL = "telkomsel";
	public static String SEVELIN_CHANNEL = "sevelin";
	private String merchantCode = "YOUR_MERCHANT_CODE";
	private String productName = "Sample_TeaxsPoker";
	private String secretKeyStaging = null;
	private String secretKeyGateway = null;
	private Mimopay mMimopay = null;
	private String currency = "IDR";
	double price = -1;
	private boolean mQuietMode = false;

	private String siteMid;

	public MimoSDKPay(double price, String siteMid) {
		this.siteMid = siteMid;
		this.price = price;
		mQuietMode = false;
	}

	/**
	 * Passed as the message id when the result popup is posted.
	 */
	int mimopayPopId = 12739;

	MimopayInterface mMimopayInterface = new MimopayInterface() {
		@Override
		public void onReturn(String info, ArrayList<String> params) {
			String s;
			String toastmsg = "";
			// ftoastmsg is assigned once so the anonymous Msg can capture it; toastmsg is
			// reassigned in the loop and could not be captured.
			String ftoastmsg;
			if (params != null) {
				int j = params.size();
				// The loop skips index 0, so params ["a","b","c"] give the text "b\nc\n".
				for (int i = 1; i < j; i++) {
					s = params.get(i);
					toastmsg += s + "\n";
				}
				// Only the quickPay() ATM path sets this, and nothing but the constructor clears
				// it, so once it is set every later result on this instance gets a popup.
				if (mQuietMode) {
					ftoastmsg = toastmsg;
					Log.i("Mimopay", ftoastmsg);
					new Msg(mimopayPopId, "") {
						@Override
						public void onMsg(int what, Object obj) {
							AlertPopWindow pop = new AlertPopWindow(
									Game.mActivity);
							pop.setValues("", ftoastmsg, "",
									Game.mActivity.getString(R.string.submit),
									null);
						}
					}.post();
				}
			}
		}
	};

	public void pay(String transactionId, String payChannel) {
		Context context = LanveriaApp.getApplication().getApplicationContext();

		// A failure here is ignored and the fields keep what they held before, null on a first
		// call, in which case the check below logs a key problem.
		try {
			secretKeyStaging = Merchant.get(true,
					"S1RGUfUjhIr6U8ubYOX9Mg==");
			secretKeyGateway = Merchant.get(false,
					"fhSI5b3fjMq7UfJFhWqXYA==");
		} catch (Exception e) {
		}

		if (secretKeyStaging != null && secretKeyGateway != null) {
			mMimopay = new Mimopay(context, siteMid, merchantCode, productName,
					transactionId, secretKeyStaging, secretKeyGateway,
					currency, mMimopayInterface);
			
			if(LanveriaApp.getApplication().isDebug()){
				mMimopay.enableLog(true);
			}else{
				mMimopay.enableLog(false);
			}
			
			
			mMimopay.enableGateway(true);

			// A channel other than the four named ones matches no branch and nothing runs; a null
			// channel throws at equals.
			if (payChannel.equals(SMARTFREN_CHANNEL)
					|| payChannel.equals(SEVELIN_CHANNEL)) {
				mMimopay.executeTopup(payChannel);
			} else if (payChannel.equals(BCA_CHANNEL)) {
				mMimopay.executeATMs(payChannel);
			} else if (payChannel.equals(UPOINT_CHANNEL)) {
				mMimopay.executeUPointAirtime();
			}

		} else {
			Log.i("Mimopay", "secretKey problem!");
		}

	}

	public void quickPay(String transactionId, String payChannel) {
		// Top-up channels return here at once, before any key lookup or SDK call.
		if (payChannel.equals(SMARTFREN_CHANNEL)
				|| payChannel.equals(SEVELIN_CHANNEL))
			return;
		Context context = LanveriaApp.getApplication().getApplicationContext();
		String amounts = null;

		try {
			// The price is sent as text, so 50000.0 becomes "50000.0".
			amounts = String.valueOf(price);
			secretKeyStaging = Merchant.get(true,
					"S1RGUfUjhIr6U8ubYOX9Mg==");
			secretKeyGateway = Merchant.get(false,
					"fhSI5b3fjMq7UfJFhWqXYA==");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (secretKeyStaging != null && secretKeyGateway != null) {
			mMimopay = new Mimopay(context, siteMid, merchantCode, productName,
					transactionId, secretKeyStaging, secretKeyGateway,
					currency, mMimopayInterface);
			
			if(LanveriaApp.getApplication().isDebug()){
				mMimopay.enableLog(true);
			}else{
				mMimopay.enableLog(false);
			}
			
			mMimopay.enableGateway(true);

			if (payChannel.equals(BCA_CHANNEL)) {
				mMimopay.executeATMs(BCA_CHANNEL, amounts);
				// Setting mQuietMode here makes the callback show this flow's results in a popup.
				mQuietMode = true;
			} else if (payChannel.equals(UPOINT_CHANNEL)) {
				Log.i("Mimopay",
						"phone num" + SimUtil.getPhoneNumbers());
				// If the SIM gives no phone number, the amount-only variant runs; otherwise the
				// number is passed along with true.
				if (SimUtil.getPhoneNumbers() == null
						|| SimUtil.getPhoneNumbers().equals("")) {
					mMimopay.executeUPointAirtime(amounts);
				} else {
					mMimopay.executeUPointAirtime(amounts,
							SimUtil.getPhoneNumbers(), true);
				}

			}
		} else {
			Log.i("Mimopay", "secretKey problem!");
		}
	}
}
