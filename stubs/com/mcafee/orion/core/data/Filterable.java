/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.data;

import java.util.List;

public interface Filterable {
	DataSourceFilter getFilter();

	List<DataSourceFilter> getFilters();

	void setFilter(String filterId);
}
