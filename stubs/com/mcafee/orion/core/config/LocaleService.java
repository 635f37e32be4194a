/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.config;

import com.mcafee.orion.core.auth.OrionUser;

import java.util.Locale;

/** Resolves the locale a user works in. */
public class LocaleService {
	public Locale resolveLocale(OrionUser user) {
		return user == null ? Locale.US : user.getLocale();
	}
}
