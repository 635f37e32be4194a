/*
 * Checked exception carrying a message, with a second constructor that also keeps the causing
 * exception.
 */
package com.cymelia.epo.exception;

public class XeroxFailedToDiscoverException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public XeroxFailedToDiscoverException(String info) {
		super(info);
	}

	public XeroxFailedToDiscoverException(String info, Exception e) {
		super(info, e);
	}

}
