/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core;

import com.mcafee.orion.core.auth.UserLoader;
import com.mcafee.orion.core.cmd.CommandInvoker;

/** The host's entry points; the host start hands it its parts. */
public class OrionCore {
	private static UserLoader userLoader = new UserLoader();
	private static CommandInvoker commandInvoker;

	public static UserLoader getUserLoader() {
		return userLoader;
	}

	public static CommandInvoker getCommandInvoker() {
		return commandInvoker;
	}

	public static void setCommandInvoker(CommandInvoker invoker) {
		commandInvoker = invoker;
	}
}
