/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

/** Tells a host table which properties of its rows to show and how to read them. */
public interface DisplayAdapter {
	String[] getPropertyNames();

	String getProperty(String propName, Object bean, Object context) throws Exception;
}
