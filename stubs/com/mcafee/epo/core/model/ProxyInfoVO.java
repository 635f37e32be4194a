/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.epo.core.model;

/** The host's proxy setting. */
public class ProxyInfoVO {
	private final String host;
	private final int port;

	public ProxyInfoVO(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getManualProxy_HttpServer() {
		return host;
	}

	public int getManualProxy_HttpServerPort() {
		return port;
	}

	/** The stand-in keeps no proxy credentials. */
	public boolean getHttpProxyAuth() {
		return false;
	}

	public String getHttpProxyAuthUser() {
		return "";
	}

	public String getHttpProxyAuthPassword() {
		return "";
	}
}
