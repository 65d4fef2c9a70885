/*
 * Holds the client's shared static configuration: key names for device, user and config maps,
 * topic suffixes, server hosts and ports, and the HTTP endpoint strings for uploads, ratings,
 * reports, history and settings. Each endpoint is a mutable static built by joining
 * HTTP_URL_PREFIX with a path, so it is a copy that changes only when a rebuild method runs.
 * setPlainAccess picks a plain-HTTP prefix by model and region through the private setters,
 * rebuilds the endpoints and returns a TCP host. setSecurityAccess picks an HTTPS prefix, rebuilds
 * the endpoints and HTTPS_AUTH_URL, and returns host and SSL port. setSecurityAccessToken must run
 * after setSecurityAccess, and any later rebuild drops the token it added.
 */
package com.lanveria.customer.service.main;

import android.util.Pair;

import com.lanveria.customer.service.utils.NetworkChecker;

public class Constant {

	/**
	 * The setters, setPlainAccess and setSecurityAccess take the region as a parameter that shadows
	 * this field, and none of them reads or writes it.
	 */
	public static boolean isAbroad = false;
	/**
	 * setSecurityAccessToken takes a parameter of the same name that shadows this field, so
	 * calling it never writes this field.
	 */
	public static String token = "";

	/**
	 * Several of these key strings repeat in the COLUMN_ keys below: APPID and COLUMN_APPID are
	 * both "appId", and AVATAR_URI and COLUMN_UAVATAR_CONFIG are both "avatarUri". A lookup by
	 * value cannot tell such pairs apart.
	 */
	public static final String MAC = "mac";
	public static final String OS_VERSION = "OSVersion";
	public static final String NICKNAME = "nickname";
	public static final String IP = "ip";
	public static final String SCREEN = "screen";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_DETAIL = "deviceDetail";
	public static final String LANG = "lang";
	public static final String JAILBREAK = "jailbreak";
	public static final String USER_ID = "userID";
	public static final String GAME_NAME = "gameName";
	public static final String GAME_VERSION = "gameVersion";
	public static final String CLIENT = "client";
	public static final String OPERATOR = "operator";
	public static final String APPID = "appId";
	public static final String SDK_VERSION = "sdkVersion";

	public static final String CHAT_TITLE = "chatTitle";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String VIP_LEVEL = "vipLevel";
	public static final String AVATAR_URI = "avatarUri";

	/**
	 * Suffixes under /act/ are sent by the client and those under /msg/ carry messages; each is
	 * appended to a topic base built elsewhere.
	 */
	public static final String LOGIN_REQUEST_TOPIC_SUFFIX = "/act/login";
	public static final String LOGIN_RESPONSE_TOPIC_SUFFIX = "/msg/loginresp";

	/**
	 * The '+' is a single-level topic wildcard, so one subscription with this suffix covers every
	 * /msg/ suffix here, including loginresp, chat, function and the chatready pair.
	 */
	public static final String SUBSCRIBE_TOPIC_SUFFIX = "/msg/+";
	public static final String CHAT_MESSAGE_TOPIC_SUFFIX = "/msg/chat";
	public static final String Function_MESSAGE_TOPIC_SUFFIX = "/msg/function";

	public static final String CHAT_MESSAGE_ACK_TOPIC_SUFFIX = "/act/chatack";
	public static final String FUNCTION_MESSAGE_RESPONSE_TOPIC_SUFFIX = "/msg/functionresp";
	public static final String CHAT_READY_REQUEST_TOPIC_SUFFIX = "/msg/chatready";
	public static final String CHAT_READY_RESPONSE_TOPIC_SUFFIX = "/msg/chatreadyresp";

	public static final String LOGOUT_REQUEST_TOPIC_SUFFIX = "/act/logout";


	/**
	 * The access methods compare these with equals, so matching is exact and case-sensitive. Any
	 * other value, including null, takes their default branch.
	 */
	public static final String CONNECT_MODEL_DEBUG = "debug";
	public static final String CONNECT_MODEL_PRE_RELEASE = "pre";
	public static final String CONNECT_MODEL_TEMP = "temp";
	public static final String CONNECT_MODEL_OFFICIAL = "official";
	public static final String CONNECT_MODEL_EXP = "exp";


	/**
	 * Each model has a mainland host and an abroad host, picked by the access methods' region
	 * flag. The two EXP constants hold the same string, so the exp model reaches one host for both
	 * regions.
	 */
	public static final String CONNECT_TCP_HOST = "cs-cn.gamesupport.example";
	public static final String CONNECT_TCP_HOST_TEST = "cs-test.gamesupport.example";
	public static final String CONNECT_TCP_HOST_PRE_Release = "cs-pre.gamesupport.example";
	public static final String CONNECT_TCP_HOST_TEMP = "cs-cn-temp.gamesupport.example";
	public static final String CONNECT_TCP_HOST_EXP = "cs-exp.gamesupport.example";
	public static final String CONNECT_TCP_HOST_ABROAD = "cs-usa.gamesupport.example";
	public static final String CONNECT_TCP_HOST_TEST_ABROAD = "cs-test-usa.gamesupport.example";
	public static final String CONNECT_TCP_HOST_PRE_Release_ABROAD = "cs-pre-usa.gamesupport.example";
	public static final String CONNECT_TCP_HOST_TEMP_ABROAD = "cs-usa-temp.gamesupport.example";
	public static final String CONNECT_TCP_HOST_EXP_ABROAD = "cs-exp.gamesupport.example";

	/**
	 * Ports are held as strings, so numeric use needs parsing. The pre-release variants hold the
	 * same values as the general pair. Of all these, setSecurityAccess returns only
	 * CONNECT_TCP_SSL_PORT, and setPlainAccess returns no port at all.
	 */
	public static final String CONNECT_TCP_PORT = "3333";
	public static final String CONNECT_TCP_SSL_PORT = "3334";

	public static final String CONNECT_TCP_PRE_Release_PORT = "3333";
	public static final String CONNECT_TCP_PRE_Release_SSL_PORT = "3334";
	public static final String CONNECT_TCP_PRE_ABROAD_Release_PORT = "3333";
	public static final String CONNECT_TCP_PRE_Release_ABROAD_SSL_PORT = "3334";


	public static boolean isRecord = false;

	public static boolean isHttps = true;

	/**
	 * These plain-HTTP prefixes are used only by the setPlainAccess path. setSecurityAccess picks
	 * from the HTTPS set below.
	 */
	public static String HTTP_URL_OFFICIAL_PREFIX = "http://cs-cn.gamesupport.example:1323/";
	public static String HTTP_URL_TEST_PREFIX = "http://cs-test.gamesupport.example:1323/";
	public static String HTTP_URL_PRE_RELEASE_PREFIX = "http://cs-pre.gamesupport.example:1323/";
	public static String HTTP_URL_TEMP_PREFIX = "http://cs-cn-temp.gamesupport.example:1323/";
	public static String HTTP_URL_EXP_PREFIX = "http://cs-exp.gamesupport.example:1323/";

	public static String HTTP_URL_ABROAD_PREFIX = "http://cs-usa.gamesupport.example:1323/";
	public static String HTTP_URL_ABROAD_TEST_PREFIX = "http://cs-test-usa.gamesupport.example:1323/";
	public static String HTTP_URL_ABROAD_TEMP_PREFIX = "http://cs-usa-temp.gamesupport.example:1323/";
	public static String HTTP_URL_ABROAD_PRE_RELEASE_PREFIX = "http://cs-pre-usa.gamesupport.example:2323/";
	public static String HTTP_URL_ABROAD_EXP_PREFIX = "http://cs-exp.gamesupport.example:1323/";

	public static String HTTPS_URL_PREFIX = "https://cs-cn.gamesupport.example/";
	public static String HTTPS_URL_TEST_PREFIX = "https://cs-test.gamesupport.example/";
	public static String HTTPS_URL_PRE_RELEASE_PREFIX = "https://cs-pre.gamesupport.example/";
	public static String HTTPS_URL_TEMP_PREFIX = "https://cs-cn-temp.gamesupport.example/";
	public static String HTTPS_URL_EXP_PREFIX = "https://cs-exp.gamesupport.example/";

	public static String HTTPS_URL_ABROAD_PREFIX = "https://cs-usa.gamesupport.example/";
	public static String HTTPS_URL_ABROAD_TEST_PREFIX = "https://cs-test-usa.gamesupport.example/";
	public static String HTTPS_URL_ABROAD_TEMP_PREFIX = "https://cs-usa-temp.gamesupport.example/";
	public static String HTTPS_URL_ABROAD_PRE_RELEASE_PREFIX = "https://cs-pre-usa.gamesupport.example/";
	public static String HTTPS_URL_ABROAD_EXP_PREFIX = "https://cs-exp.gamesupport.example/";

	/**
	 * Before any setter runs, this holds the mainland HTTPS prefix, not HTTP_URL_OFFICIAL_PREFIX,
	 * so the endpoint snapshots below start on HTTPS without a token. Java runs static
	 * initializers in textual order, so this field must stay above the snapshots that read it;
	 * moving it below them would be an illegal forward reference.
	 */
	public static String HTTP_URL_PREFIX = "https://cs-cn.gamesupport.example/";

	/**
	 * Computed once by NetworkChecker when the class loads. It is not final, but nothing here
	 * refreshes it.
	 */
	public static String STATION_ID = NetworkChecker.getStationId();



	public static final String RECORD_CONFIG = "record";

	public static final String LOG_CONFIG = "log";

	public static final String COLUMN_SECURITY_CONFIG = "securityURL";

	public static final String COLUMN_LAN = "language";

	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";



	public static final String CHAT_ROBOT = "item_robots";

	public static final String CHAT_ROOM = "item_chatroom";

	public static final String ACCOUNT_REMOVED = "account_removed";

	public static final String GROUP_USERNAME = "item_groups";

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	public static final int M_DEVICE_TYPE = 2;

	/**
	 * Final and set at class load, so it holds the device IP seen at that moment for the life of
	 * the loaded class. A later network change does not reach it.
	 */
	public static final String M_DEVICE_IP = NetworkChecker.getDeviceIp();

	public static final String LOGOUT_END_TYPE = "end_type";


	public static final String ROBOT_MESSAGE_SERVICE_ID = "1";

	public static final String VOICE_SESSION_ID = "123456789012345";



	public static final String VIP = "3";


	public static final String BROWSER = "browser";

	public static final String CONNECTIVITY = "connectivity";


	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

	public static final String COMMENT_RATE_NUM = "comment_rate_num";

	public static final String COLUMN_DEBUG_CONFIG = "debug";

	public static final String COLUMN_HOST_CONFIG = "host";

	public static final String COLUMN_APPID = "appId";

	public static final String COLUMN_PROT_CONFIG = "port";

	public static final String COLUMN_SSL_CONFIG = "ssl";

	public static final String COLUMN_ABROAD_CONFIG = "abroad";

	public static final String COLUMN_SSLKEY_CONFIG = "sslKey";

	public static final String COLUMN_KEEPALIVE_CONFIG = "keepalive";

	public static final String COLUMN_TIMEOUT_CONFIG = "timeout";

	public static final String COLUMN_LAN_CONFIG = "languageConfig";

	public static final String COLUMN_CONTACT_CONFIG = "contactMode";

	public static final String COLUMN_ROLE_CONFIG = "role";

	public static final String COLUMN_SID_CONFIG = "siteId";

	public static final String COLUMN_GID_CONFIG = "gameId";

	public static final String COLUMN_STATIONID_CONFIG = "stationId";

	public static final String COLUMN_SESSIONID_CONFIG = "sessionId";

	public static final String COLUMN_UNICKNAME_CONFIG = "nickName";

	public static final String COLUMN_UAVATAR_CONFIG = "avatarUri";

	public static final String COLUMN_UNAME_CONFIG = "userName";

	public static final String COLUMN_UPWD_CONFIG = "userPwd";

	public static final String COLUMN_TOKEN_CONFIG = "token";

	public static final String COLUMN_CLEANSESSION_CONFIG = "cleanSession";

	public static final String COLUMN_MODEL_CONFIG = "model";

	public static final String COLUMN_RETAIN_CONFIG = "retain";

	public static final String COLUMN_QOS_CONFIG = "qos";
	public static final String COLUMN_MENU_APPEAR_CONFIG = "apppear";
	public static final String COLUMN_MENU_INFORM_CONFIG = "inform";
	public static final String COLUMN_MENU_COMMENT_CONFIG = "comment";
	public static final String COLUMN_COMMENT_CONTROL_CONFIG = "commentShow";
	public static final String COLUMN_COMPLAIN_TIME_ORDER_CONFIG = "timeOrder";
	public static final int REQUEST_IMAGE_ACTIVITY_REQUEST_CODE = 99;
	public static final String FILE_UPLOAD_INPUTNAME = "file";

	public static final String FCEBOOK_DEFAULT_REPLY = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，您可以在9：30到18：30聯繫在線客服，或聯繫粉絲頁管理員反饋此問題";
	public static final String GANTAI_DEFAULT_REPLY = "客服人員正在處理中，將在三個工作日內給予答復，如果情況緊急，也可以前往Facebook聯繫小編處理（Fb搜索開心鬥一番）";
	public static int DEFAULT_KEFU_REPLY_TYPE = 0;

	public static boolean LAN_CONFIG = false;



	public static String ROBOT_MESSAGE_HEAD = "head";
	public static String ROBOT_MESSAGE_LINKS = "links";
	public static String ROBOT_MESSAGE_LINKS_ITEM_TYPE = "type";
	public static String ROBOT_MESSAGE_LINKS_ITEM_VALUE = "value";
	public static String ROBOT_MESSAGE_LINKS_ITEM_TEXT = "text";
	public static String ROBOT_MESSAGE_FOOT = "foot";


	public static final int NETWORK_MESSAGE_LIMIT = 10;
	public static final int DB_MESSAGE_MAX_NUM = 100;
	/**
	 * These are snapshots taken from HTTP_URL_PREFIX at class load. Assigning HTTP_URL_PREFIX
	 * later does not change them until setEndpoints or setSecurityEndpoints runs.
	 */
	public static String FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload";
	public static String FILE_UPLOAD_HOST = HTTP_URL_PREFIX;
	public static String HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";
	public static String HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating";
	public static String HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";
	public static String HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report";
	public static String HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise";
	public static String HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";
	public static String HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";
	public static String HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";
	public static String HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";
	public static String HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog";
	public static String HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";
	public static String HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";
	public static String HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";
	public static String HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_PREFIX + "appeal/tag";

	public static final int LOGOUT_TYPE_USER = 1;
	public static final int LOGOUT_TYPE_OFFLINE = 2;
	public static final int LOGOUT_TYPE_TIMEOUT = 3;
	public static final int LOGOUT_TYPE_KEFU = 4;


	public static final int QOS = 1;
	public static final boolean RETAIN = false;


	// Rebuilds every HTTP endpoint from the current HTTP_URL_PREFIX.
	private static void setEndpoints(){
		// This rebuild writes only the token-free forms, so any token that setSecurityAccessToken
		// appended is dropped. HTTPS_AUTH_URL is not touched here and keeps its last value.
		FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload";
		FILE_UPLOAD_HOST = HTTP_URL_PREFIX;

		HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";
		HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating";
		HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";
		HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report";
		HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise";
		HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";
		HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";
		HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";
		HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";
		HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog";
		HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";
		HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";

		HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";

		HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_PREFIX + "appeal/tag";


	}

	private static void setDebug(boolean isAbroad){
		// ****** debug model ***********/
		if (isAbroad) {
			HTTP_URL_PREFIX = HTTP_URL_ABROAD_TEST_PREFIX;
		} else {
			HTTP_URL_PREFIX = HTTP_URL_TEST_PREFIX;
		}

		// Must follow the prefix assignment. The endpoint fields are copies made by concatenation,
		// so without this call they would keep pointing at the previous prefix.
		setEndpoints();
	}

	/**
	 * This is the only public per-model setter. Calling it directly updates the HTTP endpoints
	 * but, unlike setPlainAccess, yields no TCP host.
	 */
	public static void setOffical(boolean isAbroad){
		if (isAbroad) {
			HTTP_URL_PREFIX = HTTP_URL_ABROAD_PREFIX;
		} else {
			HTTP_URL_PREFIX = HTTP_URL_OFFICIAL_PREFIX;
		}

		setEndpoints();
	}

	private static void setPreRelease(boolean isAbroad){
		if (isAbroad) {
			// Unlike the other plain abroad prefixes, the abroad pre-release prefix uses port 2323
			// rather than 1323.
			HTTP_URL_PREFIX = HTTP_URL_ABROAD_PRE_RELEASE_PREFIX;
		} else {
			HTTP_URL_PREFIX = HTTP_URL_PRE_RELEASE_PREFIX;
		}

		setEndpoints();
	}


	private static void setTempEnv(boolean isAbroad){
		if (isAbroad) {
			HTTP_URL_PREFIX = HTTP_URL_ABROAD_TEMP_PREFIX;
		} else {
			HTTP_URL_PREFIX = HTTP_URL_TEMP_PREFIX;
		}

		setEndpoints();
	}

	private static void setExpEnv(boolean isAbroad){
		// ****** exp model ***********/
		if (isAbroad) {
			HTTP_URL_PREFIX = HTTP_URL_ABROAD_EXP_PREFIX;
		} else {
			HTTP_URL_PREFIX = HTTP_URL_EXP_PREFIX;
		}

		setEndpoints();
	}

	// Switches the HTTP endpoints to the given model and returns the matching TCP host.
	public static String setPlainAccess(String connectModel, boolean isAbroad){
		// Calling equals on the constant, not on connectModel, keeps a null model from throwing;
		// null falls through to the final else. Example: setPlainAccess("pre", true) calls
		// setPreRelease(true), which sets HTTP_URL_PREFIX to HTTP_URL_ABROAD_PRE_RELEASE_PREFIX
		// and rebuilds FILE_UPLOAD_URI as that prefix plus "upload". It then returns
		// CONNECT_TCP_HOST_PRE_Release_ABROAD.
		if(CONNECT_MODEL_DEBUG.equals(connectModel)){
			setDebug(isAbroad);
			return isAbroad ? CONNECT_TCP_HOST_TEST_ABROAD : CONNECT_TCP_HOST_TEST;
		} else if(CONNECT_MODEL_PRE_RELEASE.equals(connectModel)){
			setPreRelease(isAbroad);
			return isAbroad ? CONNECT_TCP_HOST_PRE_Release_ABROAD : CONNECT_TCP_HOST_PRE_Release;
		} else if(CONNECT_MODEL_TEMP.equals(connectModel)){
			setTempEnv(isAbroad);
			return isAbroad ? CONNECT_TCP_HOST_TEMP_ABROAD : CONNECT_TCP_HOST_TEMP;
		} else if(CONNECT_MODEL_OFFICIAL.equals(connectModel)){
			setOffical(isAbroad);
			return isAbroad ? CONNECT_TCP_HOST_ABROAD : CONNECT_TCP_HOST;
		} else if(CONNECT_MODEL_EXP.equals(connectModel)){
			setExpEnv(isAbroad);
			// Returns CONNECT_TCP_HOST_EXP whatever the region, though setExpEnv still chooses the
			// prefix by region.
			return CONNECT_TCP_HOST_EXP;
		}
		else{
			// An unknown model leaves HTTP_URL_PREFIX and every endpoint as they were, yet still
			// returns the mainland official host. The HTTP endpoints and the TCP host can then
			// point at different environments.
			return CONNECT_TCP_HOST;
		}
	}

	// Switches the endpoints to HTTPS for the given model; returns the TCP host and SSL port.
	public static Pair<String, String> setSecurityAccess(String connectModel, boolean isAbroad){
		// This default stays in place when the model matches none of the branches below; the
		// prefix is then left unchanged.
		String securityHost = CONNECT_TCP_HOST;



		if(CONNECT_MODEL_DEBUG.equals(connectModel)){
			if(isAbroad){
				HTTP_URL_PREFIX = HTTPS_URL_ABROAD_TEST_PREFIX;
				securityHost = CONNECT_TCP_HOST_TEST_ABROAD;
			}else{
				HTTP_URL_PREFIX = HTTPS_URL_TEST_PREFIX;
				securityHost = CONNECT_TCP_HOST_TEST;
			}
		} else if(CONNECT_MODEL_PRE_RELEASE.equals(connectModel)){
			if(isAbroad){
				HTTP_URL_PREFIX = HTTPS_URL_ABROAD_PRE_RELEASE_PREFIX;
				securityHost = CONNECT_TCP_HOST_PRE_Release_ABROAD;
			}else{
				HTTP_URL_PREFIX = HTTPS_URL_PRE_RELEASE_PREFIX;
				securityHost = CONNECT_TCP_HOST_PRE_Release;
			}
		} else if(CONNECT_MODEL_TEMP.equals(connectModel)){
			if(isAbroad){
				HTTP_URL_PREFIX = HTTPS_URL_ABROAD_TEMP_PREFIX;
				securityHost = CONNECT_TCP_HOST_TEMP_ABROAD;
			}else{
				HTTP_URL_PREFIX = HTTPS_URL_TEMP_PREFIX;
				securityHost = CONNECT_TCP_HOST_TEMP;
			}
		} else if(CONNECT_MODEL_OFFICIAL.equals(connectModel)){
			if(isAbroad){
				HTTP_URL_PREFIX = HTTPS_URL_ABROAD_PREFIX;
				securityHost = CONNECT_TCP_HOST_ABROAD;
			}else{
				HTTP_URL_PREFIX = HTTPS_URL_PREFIX;
				securityHost = CONNECT_TCP_HOST;
			}
		} else if(CONNECT_MODEL_EXP.equals(connectModel)){
			if(isAbroad){
				HTTP_URL_PREFIX = HTTPS_URL_ABROAD_EXP_PREFIX;
				// Both regions get CONNECT_TCP_HOST_EXP here, and both EXP HTTPS prefixes hold the
				// same string.
				securityHost = CONNECT_TCP_HOST_EXP;
			}else{
				HTTP_URL_PREFIX = HTTPS_URL_EXP_PREFIX;
				securityHost = CONNECT_TCP_HOST_EXP;
			}
		}

		// Runs for every model, including an unmatched one. In that case the endpoints are rebuilt
		// from whatever prefix is current, which may be a plain-HTTP prefix left by an earlier
		// setPlainAccess.
		setSecurityEndpoints();

		// The port is CONNECT_TCP_SSL_PORT for every model and region. Example:
		// setSecurityAccess("official", true) sets HTTP_URL_PREFIX to HTTPS_URL_ABROAD_PREFIX and
		// HTTPS_AUTH_URL to that prefix plus "auth". It returns a Pair whose first is
		// CONNECT_TCP_HOST_ABROAD and whose second is "3334".
		return new Pair<>(securityHost, CONNECT_TCP_SSL_PORT);
	}

	/**
	 * Starts from the mainland HTTPS prefix. Only setSecurityAccess repoints it, and setPlainAccess
	 * leaves it as it is.
	 */
	public static String HTTPS_AUTH_URL = HTTPS_URL_PREFIX + "auth";

	/**
	 * Rebuilds every endpoint from the HTTPS prefix; setSecurityAccessToken then adds the token to
	 * the upload, rating, report, advise and uplog URIs.
	 */
	private static void setSecurityEndpoints(){
		FILE_UPLOAD_HOST = HTTP_URL_PREFIX;
		FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload";
		HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating";
		HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report";
		HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise";
		HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog";

		// Only this rebuild moves HTTPS_AUTH_URL; apart from it, this method writes the same
		// fields as setEndpoints.
		HTTPS_AUTH_URL = HTTP_URL_PREFIX + "auth";

		HTTP_OBTAIN_OFFLINE_MESSAGES = HTTP_URL_PREFIX + "offmsgnum";
		HTTP_SUBMIT_APPEAL_HISTORY_URI = HTTP_URL_PREFIX + "appeal/history";
		HTTP_SUBMIT_REPORT_HISTORY_URI = HTTP_URL_PREFIX + "report/history";
		HTTP_SUBMIT_ADVISE_HISTORY_URI = HTTP_URL_PREFIX + "advise/history";
		HTTP_NETWORK_HISTORY_MESSAGE_URI = HTTP_URL_PREFIX + "chat/history";
		HTTP_SUBMIT_ADDITION_COMMENT_URI = HTTP_URL_PREFIX + "advise/reply";
		HTTP_SUBMIT_COMMENT_RATING_URI = HTTP_URL_PREFIX + "advise/reply/feedback";
		HTTP_SUBMIT_APPEAL_URI = HTTP_URL_PREFIX + "appeal";
		HTTP_GET_DYNAMIC_INFO_URI = HTTP_URL_PREFIX + "client/settings";
		HTTP_GET_SERVICE_COMPLAIN_REPLY = HTTP_URL_PREFIX + "appeal/tag";
	}

	/**
	 * Reads HTTP_URL_PREFIX, so it belongs after setSecurityAccess has chosen the prefix; calling
	 * it first would attach the token to the old prefix. Each URI is rebuilt from the prefix
	 * rather than extended, so a second call replaces the token instead of adding another. The
	 * token is joined without URL encoding, and a null token becomes the text "null". The history,
	 * appeal, offline-message, settings and auth URIs never get the token. A later
	 * setSecurityAccess or setPlainAccess rebuild removes it from all five URIs.
	 */
	public static void setSecurityAccessToken(String token){
		FILE_UPLOAD_URI = HTTP_URL_PREFIX + "upload?token=" + token;
		HTTP_SUBMIT_RATING_URI = HTTP_URL_PREFIX + "chat/rating?token=" + token;
		HTTP_SUBMIT_REPORT_URI = HTTP_URL_PREFIX + "report?token=" + token;
		HTTP_SUBMIT_ADVISE_URI = HTTP_URL_PREFIX + "advise?token=" + token;
		HTTP_SUBMIT_STATISTICAL_MESSAGE_URI = HTTP_URL_PREFIX + "uplog?token=" + token;
	}
}
