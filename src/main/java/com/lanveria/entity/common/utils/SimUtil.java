/*
 * Queries SIM and carrier state through TelephonyManager and either returns it or writes it into
 * AppActivity's dictionaries under the key scb. Several readers first call haveSimCard, which
 * needs phone permission from PermissionManager and a ready SIM, and return an empty value
 * otherwise. Carrier checks compare the IMSI prefix or the SIM's MCC+MNC code against fixed lists.
 * When TelephonyManager yields no IMSI, getSubscriberId reads one from the phone subscriber
 * service by reflection. The operator code and the phone number are cached in GameSetting.
 */
package com.lanveria.entity.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.entity.sysInfo.PermissionManager;
import com.lanveria.made.AppActivity;
import com.lanveria.texaspoker.LanveriaApp;

import java.lang.reflect.Method;
import java.util.Arrays;

public class SimUtil {
	public SimUtil() {
	}


	//AIS
	public static final String [] AIS_MCC_MNC = new String[]{"52001","52003","52023"};
	//DTAC
	public static final String [] DTAC_MCC_MNC = new String[]{"52005","52018"};
	//TRUEMOVE
	public static final String [] TRUEMOVE_MCC_MNC = new String[]{"52000","52004","52099"};
	//MAXIS
	public static final String [] MAXIS_MCC_MNC =new  String[]{"50212", "50217"};
	/**
	 * Each entry, like those in the lists above, is a full MCC+MNC code compared whole, not by
	 * prefix, against getSimOperatorCode.
	 */
	public static final String [] DIGI_MCC_MNC =new  String[]{"50210","50216"};
	public static final String [] CELCOM_MCC_MNC =new String[] {"50213", "50219"};

	//===========================移动===========================\\
	public static boolean isChinaMobile() {
		// China Mobile
		String operator = getSimSubscriberId();
		// getSimSubscriberId returns an empty string, not null, when there is no ready SIM or no phone
		// permission. So the reflective fallback runs only when the subscriber ID itself is null.
		if (null == operator) {
			operator = getSubscriberId(1);
		}
		// An empty IMSI is non-null but matches no prefix, so the result is false.
		if (null != operator) {
			// Matches on the first five IMSI digits, which are the MCC followed by a two-digit
			// MNC.
			return operator.startsWith("46000") || operator.startsWith("46002")|| operator.startsWith("46007");
		}
		return false;
	}

	//===========================联通===========================\\
	public static boolean isChinaUnicom() {
		// China Unicom
		String operator = getSimSubscriberId();
		if (null == operator) {
			operator = getSubscriberId(1);
		}
		if (null != operator) {
			// Uses the same lookup and fallback as isChinaMobile; only the accepted prefix
			// differs.
			return operator.startsWith("46001");
		}
		return false;
	}
	
	//===========================电信===========================\\
	public static boolean isChinaTelecom() {
		// China Telecom
		String operator = getSimSubscriberId();
		if (null == operator) {
			operator = getSubscriberId(1);
		}
		if (null != operator) {
			return operator.startsWith("46003");
		}
		return false;
	}
	/*
	 * 得到运营商名称
	 * */

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static String getOperatorName() {
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator;
		// Only a ready SIM yields the network operator's name. Every other state returns a fixed
		// English message in its place, and no permission check is made.
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {

			operator = tm.getNetworkOperatorName();
			return operator;
		} else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			operator = "HAVE NO SIM CARD";
		} else if (tm.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED
				|| tm.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED
				|| tm.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
			operator = "SIM CARD HAVA BE LOCKED";
		} else {
			operator = "UNKNOW REASON";
		}
		return operator;
	}
	//转换运营商名称为大写
	public static void getUpperOperatorName(String scb,String key){
		// Stores the upper-cased name, or the upper-cased fixed status message, under scb in
		// dictionary scb.
		AppActivity.dict_set_string(scb, scb, getOperatorName().toUpperCase());
	}

	/*
	 * 获取用户运营商名称和运营商代码
	 * */
	public static String getSimInfo() {
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		// The result has the form name=code. Without a ready SIM it ends at "=", with an empty
		// code part.
		sb.append(tm.getNetworkOperatorName());
		sb.append("=");
		if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			sb.append(tm.getSimOperator());
		}
		return sb.toString();
	}
	
	/*获取IMSI
	 * @return 没有sim卡时返回空字符串
	 * */
	public static String getSimSubscriberId() {
		String sim = "";
		if(!haveSimCard()){
			return sim;
		}
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		sim = tm.getSubscriberId();
		return sim;
	}
	public static String getSimOperatorFive(){
		String sim = getSimSubscriberId();
		// Keeps the first five characters, the MCC+MNC part of an IMSI. Null, empty, or values of
		// five or fewer characters are returned unchanged.
		if (!TextUtils.isEmpty(sim) && sim.length() > 5)
			sim = sim.substring(0,5);
		return sim;
	}
	/*
	 * 获取手机号码，优先读取缓存
	 * */
	public static String getPhoneNumbers() {
		try {
			// The literal string "null" is the default, so a missing cache entry and a stored
			// "null" both trigger a fresh lookup. An empty string, once cached, is returned as is
			// and never re-read.
			String phoneNumber = GameSetting.getString("phoneNumber", "null");
			if (phoneNumber == null || phoneNumber.equals("null")) {
			TelephonyManager phoneMgr = (TelephonyManager) LanveriaApp.getApplication().getSystemService(
												Context.TELEPHONY_SERVICE);
			
			phoneNumber = phoneMgr.getLine1Number();
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			// Keeps only the last 11 characters; for example, a 14-character number loses its
			// first 3.
			if (phoneNumber.length() > 11) {
				phoneNumber = phoneNumber.substring(phoneNumber.length() - 11,
						phoneNumber.length());
			} 
			GameSetting.putString("phoneNumber", phoneNumber);
			}
			return phoneNumber;
		} catch (Exception e) {
			return "";
		}
	}

	public void getSimStatus(String scb,String key){
		int status = 0;
		// Status is 1 only with a permitted, ready SIM and airplane mode off; otherwise it is 0.
		if(haveSimCard() && !getAirplaneMode(AppActivity.mActivity))
			status = 1;
		AppActivity.dict_set_int(scb, scb,status);
	}
	//是否有sim卡
	public static boolean haveSimCard() {
		// Without phone permission, every check built on this method reports no card, even when
		// one is inserted.
		if (!PermissionManager.getInstance().checkPhonePermissions()) {
			return false;
		}
		TelephonyManager mgr = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		return (mgr.getSimState() == TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * 获取IMSI
	 * @param type 如果是双卡代表选择0卡还是1卡
	 * @return
	 */
	public static String getSubscriberId(int type) {
		// type 1 asks for the second SIM's service, trying "iphonesubinfo2" and then
		// "iphonesubinfo1". Any other type uses "iphonesubinfo".
		String serviceName = (type == 1) ? "iphonesubinfo2" : "iphonesubinfo";
		Object phoneSubInfoProxy = null;
		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getDeclaredMethod("getService", String.class);
			getService.setAccessible(true);
			// ServiceManager is not public API, so getService is reached by reflection. A null
			// result means no service is registered under that name.
			phoneSubInfoProxy  = getService.invoke(null, serviceName);
			if(phoneSubInfoProxy==null && type==1){
				serviceName = "iphonesubinfo1";
				phoneSubInfoProxy  = getService.invoke(null, serviceName);	
			}
			if(phoneSubInfoProxy==null)
					return null;
			Class<?> stubStub = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
			Method iPhoneSubInterfaceAsInterface = stubStub.getDeclaredMethod("asInterface",IBinder.class);
			iPhoneSubInterfaceAsInterface.setAccessible(true);
			// asInterface wraps the raw binder in the IPhoneSubInfo interface so that its
			// getSubscriberId can be invoked.
			Object phoneSubInfo = iPhoneSubInterfaceAsInterface.invoke(null, phoneSubInfoProxy);
			Method iPhoneSubInfoGetSubscriberId = phoneSubInfo.getClass().getMethod("getSubscriberId");				
			String id = (String) (iPhoneSubInfoGetSubscriberId.invoke(phoneSubInfo));
			return id;
		} catch (Exception e) {
			return null;
		}
	
	}
	
	public void getImsi(String scb,String key){
		String imsi = "";
		if(haveSimCard()){
			TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a permitted, ready SIM an empty string is stored; otherwise the IMSI is
			// stored as TelephonyManager reports it, which can be null.
			imsi = tm.getSubscriberId();
		}
		AppActivity.dict_set_string(scb, scb, imsi);
	}

	public void getPhoneNo(String scb,String key){
		AppActivity.dict_set_string(scb, scb, getPhoneNumbers());
	}
	/**
	 * 双卡模式
	 * true 两个IMSI 都能获取
	 * @return
	 */
	public static boolean isDualMode(){
		boolean dual1 = false;
		boolean dual2 = false;
		 // Dual mode means both reflective lookups, one per slot service, return non-null. The two
		 // IDs are not compared with each other.
		 String imsi1 = getSubscriberId(0);
		 String imsi2 = getSubscriberId(1);
		 if(imsi1!=null)dual1 = true;
		 if(imsi2!=null)dual2 = true;
		 if(dual1 && dual2)return true;
		return false;
	}
	/*
	 * 是否是飞行模式
	 * */
	public static boolean getAirplaneMode(Context context){
		// Reads the airplane flag through Settings.System using the AIRPLANE_MODE_ON key name; a
		// missing setting counts as 0, meaning off.
		return Settings.System.getInt(context.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON, 0)==1;
	}
	
	
	/**
	 * 获取运营商代码
	 * @return
	 */
	public static String getOperatorCode(){
		String operator = "";
		if(!haveSimCard())return operator;
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkOperator gives the MCC+MNC of the registered network, which can differ from
		// the SIM's own code from getSimOperatorCode, for example while roaming.
		operator = tm.getNetworkOperator();
		return operator;
	}
	
	/**
	 * 获得运营商代码并存入GameSetting
	 */
	public static void setOperatorCodeToGameSetting(){
		String operator = getOperatorCode();
		// A null code becomes "", so the cache written here always holds a string.
		if(operator==null)operator = "";
		GameSetting.putString(GameSetting.OPERATOR, operator);
	}
	
	/**
	 * 从GameSetting获取读取运营商代码
	 * @return
	 */
	public static String getOperatorCodeFromGameSetting(){
		return GameSetting.getString(GameSetting.OPERATOR,"");
	}
	public static String getSimOperatorCode(){
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null unless the SIM is ready; no permission check is made here.
		if(tm.getSimState() == TelephonyManager.SIM_STATE_READY){
			return tm.getSimOperator();
		}
		return null;
	}
	/**
	 * 是否是AIS、DTAC、TRUEMOVE运营商
	 * @return
	 */
	public static boolean isE2pSupported(){
		String operator = getSimOperatorCode();
		// Each list is checked for an exact match; a null code matches none of them, so the result
		// is false.
		return isContainsOf(AIS_MCC_MNC,operator)
			  || isContainsOf(DTAC_MCC_MNC,operator)
			  || isContainsOf(TRUEMOVE_MCC_MNC,operator);
	}
	
	/**
	 * 是否是MAXIS、DIGI、CELCOM运营商
	 * @return
	 */
	public static boolean isMaDiCelSupported(){
		String operator = getSimOperatorCode();
		return isContainsOf(MAXIS_MCC_MNC,operator)
				|| isContainsOf(DIGI_MCC_MNC,operator)
				|| isContainsOf(CELCOM_MCC_MNC,operator);
	}
	/**
	 * 返回ISO国籍编码
	 * 例如中国返回cn
	 * @return
	 */
	public static String getSimCountryIso(){
		TelephonyManager tm = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the SIM's country code without first checking SIM state or permission.
		return tm.getSimCountryIso();
	}
	public static <T>  Boolean isContainsOf(T [] items,T val) {
		boolean result = false;
		// Returns false for a null val. Otherwise List.contains compares with equals, so string
		// codes match by content.
		if(val == null)return result;
		return Arrays.asList(items).contains(val);
	}


}
