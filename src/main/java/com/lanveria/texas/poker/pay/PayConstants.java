/*
 * Holds the shared integer payment-type codes, signing and account strings, and payment page
 * addresses that payment classes compare against or read; CodaSdkPay, for example, compares its
 * ptype with CODA_MAXIS to choose its country and currency codes.
 */
package com.lanveria.texas.poker.pay;

public class PayConstants {
	public static final int MOKREDIT=1;
	public static final int CHECKOUTPAY=2;
	public static final int PAYPAL=3;
	/**
	 * CODAPAY and the CODA_ values below are separate ptype codes; in CodaSdkPay.pay() only
	 * CODA_MAXIS changes behaviour, and every other value gets the default codes.
	 */
	public static final int CODAPAY=66;
	public static final int FETNETPAY=56;
	public static final int UNIPAY=35;
	public static final int TELEPAY=49;
	public static final int BYCARD=199;
	public static final int _12CallPAY=47;
	public static final int TRUEMONEYPAY=46;
	public static final int PAYSBUY=38;
	public static final int ZINGMOBILE=45;
	public static final int SMSPAY=86;
	public static final int FORTUMOPAY=101;
	public static final String CURRENT_SIGN_KEY = "YOUR_SIGN_KEY";
	public static final int FORTUMO_2=200;
	public static final String EASY_ACCOUNT="YOUR_EASY_ACCOUNT";
	public static final String EASY_SERVICE_CODE="BY101";
	
	
	public static final String PAYMENT_URL = "http://pay.example/pay_order.php";
	public static final String TWMPAY_URL = "http://pay.example/pay_order.php";
	/**
	 * Unlike the URLs above, webpay_success and webpay_fail are not final, so any code can
	 * reassign them at runtime and every later reader sees the new value.
	 */
	public static String webpay_success = "http://pay.example/android/success.php";
	public static String webpay_fail = "http://pay.example/android/fail.php";

	public static final int MEASYPAY=189;
	public static final int TWMPAY = 289;
	

	public static final int MYCARD = 10;
	public static final int GASH = 111;
	public static final int INDOMOG = 131;
	public static final int MIMOPAY_SMARTFREN = 37;
	public static final int MIMOPAY_UPOINT = 118;
	public static final int MIMOPAY_ATM = 129;
	public static final int MYMIMOPAY = 196;
	public static final int MYCARDV2 = 145;
	public static final int E2PPAYSDK = 23;
	public static final int JMTPAY = 106;
	public static final int E2PPAYAPI = 99;
	public static final int E2PCARD = 110;
	public static final int FUNPAY = 261;
	
	public static final int CODA_ATM = 223;
	public static final int CODA_MAXIS = 224;
	public static final int CODA_ESIA = 138;
	public static final int CODA_INDOSAT = 139;
	
	/**
	 * Equals E2PPAYAPI (99), so a ptype comparison against either constant matches the same value.
	 */
	public static final int E2P_DIGI_PTYPE = 99;
	public static final int E2P_CELCOM_PTYPE = 285;
	public static final int E2P_MAXIS_PTYPE = 140;
	public static final int MOLPAY = 117;

}
