/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.data;

public interface DataSourceFilter {
	String getId();

	String getName();
}
