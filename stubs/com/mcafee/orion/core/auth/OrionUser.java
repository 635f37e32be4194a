/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.auth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A console user; its attributes live as long as the user object, which lives in the HTTP session. */
public class OrionUser {
	private final String name;
	private final boolean admin;
	private final Locale locale;
	private final Map<String, Object> attributes = new HashMap<>();

	public OrionUser(String name, boolean admin, Locale locale) {
		this.name = name;
		this.admin = admin;
		this.locale = locale;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean getAdmin() {
		return admin;
	}

	public Locale getLocale() {
		return locale;
	}

	public synchronized Object getAttribute(String key) {
		return attributes.get(key);
	}

	public synchronized void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
}
