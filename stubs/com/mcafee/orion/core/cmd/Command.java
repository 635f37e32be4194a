/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.cmd;

/** A command bean that the host's invoker runs once its params are set as its properties. */
public interface Command {
	Object invoke() throws Exception;
}
