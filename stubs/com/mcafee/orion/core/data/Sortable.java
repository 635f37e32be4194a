/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.data;

public interface Sortable {
	String[] getSortableColumns();

	String getSortColumn();

	void setSortColumn(String column, int order);
}
