/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The extension's resource bundle; a missing key gives the key, a null locale the default one. */
public class Resource {
	private final String baseName;

	public Resource(String baseName) {
		this.baseName = baseName;
	}

	public String getString(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(baseName, locale != null ? locale : Locale.getDefault()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
