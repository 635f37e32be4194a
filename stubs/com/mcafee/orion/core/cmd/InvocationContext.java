/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.cmd;

/** What an asynchronous invocation ran. */
public class InvocationContext {
	private final Command command;

	public InvocationContext(Command command) {
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}
}
