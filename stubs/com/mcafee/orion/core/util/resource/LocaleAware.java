/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util.resource;

import java.util.Locale;

/** A handler that the host gives the requesting user's locale. */
public interface LocaleAware {
	void setLocale(Locale locale);
}
