/*
 * Holds the voice server address and optional proxy settings in one shared instance reached
 * through getInstance. getFinalIp and getFinalPort return the direct IP and port when proxy_type
 * is 0, and the proxy pair for any other value. protocolType is only stored and returned here.
 */
package com.lanveria.entity.voice.socket.base;

/**
 * 功能：服务器地址类, 用于IP和端口的存储
 * 
 */
public class SocketAddr {

	// 语音服务器IP
	private String IP = "203.0.113.10";
	private int PORT = 14000;

	// 代理IP
	private String proxy_ip;
	// 代理端口
	private int proxy_port;
	// 代理类型
	private int proxy_type;
	// 协议类型
	private int protocolType = 0;

	/**
	 * 单例模式
	 */
	private static SocketAddr instance;

	public static SocketAddr getInstance() {
		if (instance == null) {
			instance = new SocketAddr();
		}
		return instance;
	}

	private SocketAddr() {
	}

	/***
	 * 返回最终选定的IP地址
	 */
	public String getFinalIp() {
		// Any nonzero proxy type selects the proxy, so if setProxyIp was never called this returns
		// null.
		if (proxy_type == 0) {
			return IP;
		} else {
			return proxy_ip;
		}
	}

	/***
	 * 返回最终选定的端口号
	 */
	public int getFinalPort() {
		// An unset proxy port is 0, which is returned whenever proxy_type is nonzero.
		if (proxy_type == 0) {
			return PORT;
		} else {
			return proxy_port;
		}

	}

	public String getIP() {
		return IP;
	}

	public void setIP(String tmpip) {
		IP = tmpip;
	}

	public int getPORT() {
		return PORT;
	}

	public void setPORT(int tmpport) {
		PORT = tmpport;
	}

	public int getProxyType() {
		return proxy_type;
	}

	public void setProxyType(int proxy_type) {
		this.proxy_type = proxy_type;
	}

	public String getProxyIp() {
		return proxy_ip;
	}

	public void setProxyIp(String ip) {
		this.proxy_ip = ip;
	}

	public int getProxyPort() {
		return proxy_port;
	}

	public void setProxyPort(int port) {
		this.proxy_port = port;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
}
