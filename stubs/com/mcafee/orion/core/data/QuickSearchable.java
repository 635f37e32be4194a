/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.data;

public interface QuickSearchable {
	void setSearchString(String searchString);
}
