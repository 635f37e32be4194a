/*
 * Holds a string value together with the System.currentTimeMillis time at which it was
 * constructed.
 */
package com.cymelia.epo.uiAction;

public class PendingIP {
	String value = null;
	long createdTime = -1;

	public PendingIP(String val) {
		this.value = val;
		this.createdTime = System.currentTimeMillis();
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public String getValue() {
		return value;
	}
}
