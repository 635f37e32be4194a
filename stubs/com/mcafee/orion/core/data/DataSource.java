/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.data;

import com.mcafee.orion.core.ui.DisplayAdapter;

import java.util.List;

/** The rows of a host table. */
public interface DataSource<T> extends Registerable {
	enum DisplayAdapterType { TABLE }

	T get(String uniqueId);

	List<T> get() throws Exception;

	String getUID(T row);

	DisplayAdapter getDisplayAdapter(DisplayAdapterType type);

	int getLength() throws Exception;
}
