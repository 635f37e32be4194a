/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.auth;

import java.util.Locale;

/** The host's users: its system user and the console administrator "admin". */
public class UserLoader {
	public static final String ADMIN = "admin";

	private final OrionUser systemUser = new OrionUser("system", true, Locale.US);

	public OrionUser getDefaultTenantSystemUser() {
		return systemUser;
	}

	/** A new user object for each session; null for a name the console does not know. */
	public OrionUser getTenantUserByName(OrionUser asUser, String name, boolean withAttributes) {
		return ADMIN.equals(name) ? new OrionUser(ADMIN, true, Locale.US) : null;
	}
}
