/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.cmd;

public class CommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandException(String message) {
		super(message);
	}
}
