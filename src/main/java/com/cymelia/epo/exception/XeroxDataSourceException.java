/*
 * Checked exception that carries a message together with the exception that caused it.
 */
package com.cymelia.epo.exception;

public class XeroxDataSourceException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public XeroxDataSourceException(String info, Exception e) {
		super(info, e);
	}

}
