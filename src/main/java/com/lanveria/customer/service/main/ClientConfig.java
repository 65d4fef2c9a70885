/*
 * Holds the settings for one chat connection together with the user's and the agent's profile
 * data. Callers create a ClientConfigBuilder with host and port, chain its setters, and call
 * build(), which copies every builder field into a new config. Connection settings are final after
 * that, while session id, token, names, status and download URIs can still be changed through the
 * config's own setters. A second group of accessors near the end forwards to the first under other
 * names, and toString turns the state into a JSON string.
 */
package com.lanveria.customer.service.main;

import android.text.TextUtils;

import org.json.JSONObject;

public class ClientConfig {

	/**
	 * Role codes as strings: each constant overrides getCode, so SERVICE gives "1", CLIENT "2" and
	 * VIPCLIENT "3". A new constant must implement getCode or the enum will not compile.
	 */
	public enum ClientType {
		SERVICE {
			@Override
			public String getCode() {
				return "1";
			}
		},
		CLIENT {
			@Override
			public String getCode() {
				return "2";
			}
		},VIPCLIENT{
			@Override
			public String getCode() {
				return "3";
			}
		};

		public abstract String getCode();
	}

	// game
	private final String gameId;

	// site
	private final String siteId;

	// station
	private final String stationId;

	private final String host;

	private final String port;

	private final boolean ssl;

	private final String sslKey;

	private final int qos;

	/**
	 * Not final, so setSessionId can replace it after build; it starts as the builder's empty
	 * string because the builder has no setter for it.
	 */
	private String sessionId;

	/**
	 * Defaults to "2", the CLIENT code, unless setRole on the builder gave another string.
	 */
	private String role;

	private final String userName;

	private final String userPwd;

	private final boolean retain;

	private final boolean cleanSession;

	private final int timeout;

	private final int keepalive;

	private String clientName;

	/**
	 * The "-1" initializer is always replaced in the constructor by the builder's value, which
	 * also starts at "-1"; setStatusCode changes it later.
	 */
	private String statusCode = "-1";

	private String serviceName;

	private String nickName;
	private String avatarUri;
	/**
	 * Neither value has a builder setter, so both start null; serviceNickName can be set later
	 * through setServiceNickName, while serviceAvatarUri has no setter and keeps null.
	 */
	private String serviceNickName;
	private String serviceAvatarUri;

	/**
	 * None of these three comes from the builder, so they start null and only the config's own
	 * setters fill them.
	 */
	private String avatarDownloadUri;
	private String serviceAvatarDownloadUri;
	private String serviceExt;

	/**
	 * Fixed at build time; each defaults to true in the builder.
	 */
	private final boolean complainEnabled;
	private final boolean informEnabled;
	private final boolean commentEnabled;
	/**
	 * Mutable; starts as the value given to the builder's setToken, or null if that was never
	 * called.
	 */
	private String token;
	private  String commentShow;
	private  boolean timeOrder;
	/**
	 * The true initializer is overwritten by the builder's value, which also defaults to true.
	 */
	private boolean contactControl=true;

	

	/**
	 * Private, so instances come only from ClientConfigBuilder.build(). Each builder field is
	 * copied here, so builder calls made after build() leave this config unchanged and one builder
	 * can produce several configs.
	 */
	private ClientConfig(ClientConfigBuilder builder) {
		this.gameId = builder.gameId;
		this.siteId = builder.siteId;
		this.stationId = builder.stationId;
		this.host = builder.host;
		this.port = builder.port;
		this.ssl = builder.ssl;
		this.sslKey = builder.sslKey;
		this.qos = builder.qos;
		this.sessionId = builder.sessionId;
		this.role = builder.role;
		this.userName = builder.userName;
		this.userPwd = builder.userPwd;
		this.cleanSession = builder.cleanSession;
		this.retain = builder.retain;
		this.timeout = builder.timeout;
		this.keepalive = builder.keepalive;
		this.clientName = builder.clientName;
		this.statusCode = builder.statusCode;
		this.serviceName = builder.serviceName;
		this.nickName = builder.nickName;
		this.serviceNickName =builder.serviceNickName;
		this.avatarUri = builder.avatarUri;
		this.serviceAvatarUri = builder.serviceAvatarUri;
		this.avatarDownloadUri = builder.avatarDownloadUri;
		this.serviceAvatarDownloadUri = builder.serviceAvatarDownloadUri;
		this.serviceExt = builder.serviceExt;
		this.complainEnabled = builder.complainEnabled;
		this.informEnabled = builder.informEnabled;
		this.commentEnabled = builder.commentEnabled;
		this.token=builder.token;
		this.commentShow=builder.commentShow;
		this.timeOrder=builder.timeOrder;
		this.contactControl=builder.contactControl;

	}
	public String getNickName()
	{
		return nickName;
	}


	public String getAvatarUri()
	{
		return avatarUri;
	}
	public String getAvatarDownloadUri()
	{
		return avatarDownloadUri;
	}
	public String getServiceNickName()
	{
		return serviceNickName;
	}
    public String getServiceAvatarUri()
    {
	   return serviceAvatarUri;
    }
	public String getServiceAvatarDownloadUri()
	{
		return serviceAvatarDownloadUri;
	}

	public void setServiceAvatarDownloadUri(String serviceAvatarDownloadUri)
	{
		this.serviceAvatarDownloadUri=serviceAvatarDownloadUri;
	}

	public String getServiceExt()
	{
		return serviceExt;
	}

	public String getCommentShow(){return commentShow;}
	public boolean isTimeOrder(){return timeOrder;}

	public void setServiceExt(String serviceExt)
	{
		this.serviceExt=serviceExt;
	}

	public String getGameId() {
		return gameId;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getStationId() {
		return stationId;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public boolean isSsl() {
		return ssl;
	}

	public String getSslKey() {
		return sslKey;
	}

	public int getQos() {
		return qos;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getRole() {
		return role;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public boolean isCleanSession() {
		return cleanSession;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getKeepalive() {
		return keepalive;
	}

	public boolean isRetain() {
		return retain;
	}

	public String getClientName() {
		return clientName;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getToken(){
		return token;
	}

	/**
	 * Replaces the token taken from the builder; setAccessToken below routes through here as well.
	 */
	public void setToken(String token){
		this.token=token;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setAvatarDownloadUri(String avatarDownloadUri)
	{
		this.avatarDownloadUri =avatarDownloadUri;
	}
	public void setServiceNickName(String serviceNickName)
	{
		this.serviceNickName =serviceNickName;
	}

	public boolean isContactControl()
	 {
		 return contactControl;
	 }

	public boolean isComplainEnabled() {
		return complainEnabled;
	}

	public boolean isInformEnabled() {
		return informEnabled;
	}

	public boolean isCommentEnabled() {
		return commentEnabled;
	}

	// The names the screens use for the values above.
	public boolean needsSecretToken() {
		// Forwards the ssl flag unchanged, so it is true exactly when setSsl(true) was called on
		// the builder.
		return isSsl();
	}

	/**
	 * Reads the same token field as getToken, so a value set through either setter shows up in
	 * both getters.
	 */
	public String getAccessToken() {
		return getToken();
	}

	public void setAccessToken(String token) {
		setToken(token);
	}

	public boolean isCommentsEnabled() {
		return isCommentEnabled();
	}

	/**
	 * Returns the commentShow string as given to the builder, or null if setCommentShow was never
	 * called.
	 */
	public String getContactMethod() {
		return getCommentShow();
	}

	public boolean isContactVisible() {
		return isContactControl();
	}
	/**
	 * Serialises most fields into a JSON object; clientName, statusCode, serviceName and the three
	 * enabled flags are left out. With org.json, putting a null value removes the key, so fields
	 * still null, such as nickName on a fresh config, do not appear in the output.
	 */
	@Override
	public String toString() {
		String string = "toString " + getGameId();
		JSONObject json = null;
		// JSONObject.put declares JSONException, hence the try block; if a put fails, the stack
		// trace is printed and the partly filled object is still serialised.
		try {
			json = new JSONObject();
			json.put("gameId", getGameId());
			json.put("siteId", getSiteId());
			json.put("stationId", getStationId());
			json.put("host", getHost());
			json.put("port", getPort());
			json.put("ssl", isSsl());
			json.put("sslKey", getSslKey());
			json.put("qos", getQos());
			json.put("sessionId", getSessionId());
			json.put("role", getRole());
			json.put("userName", getUserName());
			json.put("userPwd", getUserPwd());
			json.put("retain", isRetain());
			json.put("cleanSession", isCleanSession());
			json.put("timeout", getTimeout());
			json.put("keepalive", getKeepalive());
			json.put("nickName", getNickName());
			json.put("service_nickName", getServiceNickName());
			json.put("avatarUri", getAvatarUri());
			json.put("avatarDownloadUri", getAvatarDownloadUri());
			json.put("service_avatarUri", getServiceAvatarUri());
			json.put("service_avatarDownloadUri", getServiceAvatarDownloadUri());
			json.put("service_ext", getServiceExt());
			json.put("token",getToken());
			json.put("commentShow",getCommentShow());
			json.put("timeOrder",isTimeOrder());
			json.put("contactControl",isContactControl());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Builds a config with the default host and port from the constructor, then setPort("")
	 * overwrites the port with an empty string, since the builder's setter has no fallback.
	 */
	public static void main(String[] args) {
		ClientConfig clientConfig = new ClientConfigBuilder("", "").setPort("").build();
	}

	/**
	 * The field initializers are the defaults a config gets when no setter is called: role "2",
	 * port and qos from Constant, timeout 30, keepalive 60, cleanSession true, all four feature
	 * flags true, and null for fields without an initializer.
	 */
	public static class ClientConfigBuilder {

		private String gameId = "";
		private String siteId = "";
		private String stationId = "";
		private String host = "cs-cn.chat-service.example";
		private String port = Constant.CONNECT_TCP_PORT;
		private boolean ssl = false;
		private String sslKey = "";
		private int qos = Constant.QOS;
		private String sessionId = "";
		private String role = ClientType.CLIENT.getCode();
		private String userName = "";
		private String userPwd = "";
		private boolean retain = false;
		private boolean cleanSession = true;
		private int timeout = 30;
		private int keepalive = 60;
		private String clientName;
		private String statusCode = "-1";
		private String serviceName;
		private String nickName;
		private  String token;
		private String avatarUri;
		private String avatarDownloadUri;
		private String serviceNickName;
		private String serviceAvatarUri;
		private String serviceAvatarDownloadUri;
		private String serviceExt;
		private  String commentShow;
		private  boolean timeOrder;
		


		private boolean complainEnabled = true;
		private boolean informEnabled = true;
		private boolean commentEnabled = true;
		private boolean contactControl = true;

		/**
		 * TextUtils.isEmpty treats null and "" alike, so new ClientConfigBuilder(null, "") yields
		 * the default host and Constant.CONNECT_TCP_PORT. Host has no setter, so this constructor
		 * is the only place to choose it.
		 */
		public ClientConfigBuilder(String host, String port) {
			this.host = TextUtils.isEmpty(host)?"cs-cn.chat-service.example":host;
			this.port = TextUtils.isEmpty(port)?Constant.CONNECT_TCP_PORT:port;
		}
		
		public ClientConfigBuilder setToken(String token) {
			this.token = token;
			return this;
		}

		public ClientConfigBuilder setComplainEnabled(boolean complainEnabled) {
			this.complainEnabled = complainEnabled;
			return this;
		}

		public ClientConfigBuilder setInformEnabled(boolean informEnabled) {
			this.informEnabled = informEnabled;
			return this;
		}

		public ClientConfigBuilder setCommentEnabled(boolean commentEnabled) {
			this.commentEnabled = commentEnabled;
			return this;
		}

		public ClientConfigBuilder setNickName(String nickName)
		{
			this.nickName =nickName;
			return this;
		}
		public ClientConfigBuilder setAvatarUri(String avatarUri)
		{
			this.avatarUri=avatarUri;
			return this;
		}

		public ClientConfigBuilder setGameId(String gameId) {
			this.gameId = gameId;
			return this;
		}

		public ClientConfigBuilder setSiteId(String siteId) {
			this.siteId = siteId;
			return this;
		}

		public ClientConfigBuilder setRetain(boolean retain) {
			this.retain = retain;
			return this;
		}

		public ClientConfigBuilder setStationId(String stationId) {
			this.stationId = stationId;
			return this;
		}

		/**
		 * Unlike the constructor, this stores the value as given, so setPort("") or setPort(null)
		 * replaces the default port with an empty or null one.
		 */
		public ClientConfigBuilder setPort(String port) {
			this.port = port;
			return this;
		}

		public ClientConfigBuilder setSsl(boolean ssl) {
			this.ssl = ssl;
			return this;
		}

		public ClientConfigBuilder setSslKey(String sslKey) {
			this.sslKey = sslKey;
			return this;
		}

		public ClientConfigBuilder setQos(int qos) {
			this.qos = qos;
			return this;
		}

		/**
		 * Accepts any string without checking it against the ClientType codes; passing
		 * ClientType.SERVICE.getCode() sets "1".
		 */
		public ClientConfigBuilder setRole(String role) {
			this.role = role;
			return this;
		}

		public ClientConfigBuilder setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		public ClientConfigBuilder setUserPwd(String userPwd) {
			this.userPwd = userPwd;
			return this;
		}

		public ClientConfigBuilder setCleanSession(boolean cleanSession) {
			this.cleanSession = cleanSession;
			return this;
		}

		public ClientConfigBuilder setTimeout(int timeout) {
			this.timeout = timeout;
			return this;
		}

		public ClientConfigBuilder setKeepalive(int keepalive) {
			this.keepalive = keepalive;
			return this;
		}

		public ClientConfigBuilder setCommentShow(String commentShow)
		{
			this.commentShow = commentShow;
			return this;
		}

		public ClientConfigBuilder setTimeOrder(boolean timeOrder)
		{
			this.timeOrder =timeOrder;
			return this;
		}

		public ClientConfigBuilder setContactControl(boolean contactControl)
		{
			this.contactControl =contactControl;
			return this;
		}


		/**
		 * Each call makes a new, separate config from the builder's current values, so calling it
		 * twice gives two independent instances.
		 */
		public ClientConfig build() {
			return new ClientConfig(this);
		}

	}
}
