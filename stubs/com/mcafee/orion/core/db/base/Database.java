/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.db.base;

import com.mcafee.orion.core.auth.OrionUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The host database: JDBC connections with auto-commit off. */
public class Database {
	private final String url;

	public Database(String url) {
		this.url = url;
	}

	public Connection getConnection(OrionUser user) throws SQLException {
		Connection connection = DriverManager.getConnection(url, "sa", "");
		connection.setAutoCommit(false);
		return connection;
	}
}
