/*
 * Checked exception built from a message alone, plus a static helper that renders any exception's
 * stack frames as plain text.
 */
package com.cymelia.epo.exception;

public class XeroxInitException extends Exception {

	private static final long		 serialVersionUID = 1L;

	public static final String		 NEW_LINE		  = System.getProperty("line.separator");


	public XeroxInitException (String info) {
		super (info);
	}

	/**
	 * Writes one line per frame as class.method:line, each ended by NEW_LINE; the message and
	 * cause are left out, and an exception with no frames gives an empty string.
	 */
	public static String getExceptionInfo (Exception e) {
		StackTraceElement[] stackTraceList = e.getStackTrace();
		StringBuffer  stackTraceInfo = new StringBuffer();
		for (StackTraceElement stackTrace : stackTraceList) {
			stackTraceInfo.append(stackTrace.getClassName());
			stackTraceInfo.append(".");
			stackTraceInfo.append(stackTrace.getMethodName());
			stackTraceInfo.append(":");
			stackTraceInfo.append(stackTrace.getLineNumber());
			stackTraceInfo.append(NEW_LINE);
		}
		return stackTraceInfo.toString();
	}

}
