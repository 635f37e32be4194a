/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.servlet;

/** Forwards to a view of a module, or writes nothing more. */
public class ActionResponse implements Response {
	private final String path;

	private ActionResponse(String path) {
		this.path = path;
	}

	public static ActionResponse forward(String module, String path) {
		return new ActionResponse(path);
	}

	public static ActionResponse none() {
		return new ActionResponse(null);
	}

	/** The view within the module, or null for none. */
	public String getPath() {
		return path;
	}
}
