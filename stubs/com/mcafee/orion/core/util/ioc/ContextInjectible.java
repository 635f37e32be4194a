/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util.ioc;

/** Marks a bean that lives in the extension's context. */
public interface ContextInjectible {
}
