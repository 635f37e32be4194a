/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.auth;

/** Marks a handler that works with the requesting user. */
public interface UserAware {
}
