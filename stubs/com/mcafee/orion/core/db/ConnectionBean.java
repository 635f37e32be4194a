/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.db;

import java.sql.Connection;

/** A handler that the host hands a database connection for the length of a request. */
public interface ConnectionBean {
	void setConnection(Connection connection);

	Connection getConnection();
}
