/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.epo.core.services;

import com.mcafee.epo.core.model.ProxyInfoVO;

import java.sql.Connection;

/** Answers with the host's proxy setting, taken from the JVM's http.proxyHost and http.proxyPort. */
public class EPOProxyService {
	public ProxyInfoVO get(Connection connection) {
		return new ProxyInfoVO(System.getProperty("http.proxyHost", ""),
				Integer.parseInt(System.getProperty("http.proxyPort", "-1")));
	}
}
