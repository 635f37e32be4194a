/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

/** Marks a data source with a display name. */
public interface Nameable {
}
