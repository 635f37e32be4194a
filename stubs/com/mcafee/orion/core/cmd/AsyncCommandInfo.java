/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.cmd;

import java.util.concurrent.Future;

/** The future of a command run asynchronously, and its invocation context. */
public class AsyncCommandInfo {
	private final Future<Object> future;
	private final InvocationContext context;

	public AsyncCommandInfo(Future<Object> future, InvocationContext context) {
		this.future = future;
		this.context = context;
	}

	public Future<Object> getFuture() {
		return future;
	}

	public InvocationContext getInvocationContext() {
		return context;
	}
}
