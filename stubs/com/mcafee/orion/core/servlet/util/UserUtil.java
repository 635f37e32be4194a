/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.servlet.util;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.auth.UserLoader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** The console user of a request, kept in its HTTP session; the console signs in as "admin". */
public class UserUtil {
	static final String USER_ATTR = "orion.user";

	public static OrionUser getOrionUser(HttpServletRequest request) {
		HttpSession session = request.getSession();
		synchronized (session) {
			OrionUser user = (OrionUser) session.getAttribute(USER_ATTR);
			if (user == null) {
				user = OrionCore.getUserLoader().getTenantUserByName(
						OrionCore.getUserLoader().getDefaultTenantSystemUser(), UserLoader.ADMIN, true);
				session.setAttribute(USER_ATTR, user);
			}
			return user;
		}
	}
}
