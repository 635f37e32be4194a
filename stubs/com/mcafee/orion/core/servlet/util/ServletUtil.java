/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.servlet.util;

import javax.servlet.http.HttpServletRequest;

public class ServletUtil {
	/** A request parameter of that name, else a request attribute. */
	public static Object find(String name, HttpServletRequest request) {
		String value = request.getParameter(name);
		return value != null ? value : request.getAttribute(name);
	}
}
