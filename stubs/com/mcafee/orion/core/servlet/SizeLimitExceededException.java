/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.servlet;

public class SizeLimitExceededException extends Exception {
	private static final long serialVersionUID = 1L;

	public SizeLimitExceededException(String message) {
		super(message);
	}
}
