/*
 * Checked exception that carries a message and the exception that caused it.
 */
package com.cymelia.epo.exception;

public class XeroxFailedToImportTagException extends Exception {

	private static final long	serialVersionUID	= 1L;


	public XeroxFailedToImportTagException(String info, Exception e) {
		super(info, e);
	}

}
