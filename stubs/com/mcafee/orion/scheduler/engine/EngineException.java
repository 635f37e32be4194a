/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.scheduler.engine;

public class EngineException extends Exception {
	private static final long serialVersionUID = 1L;

	public EngineException(String message) {
		super(message);
	}
}
