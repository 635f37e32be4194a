/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util;

import java.sql.SQLException;
import java.sql.Statement;

public class IOUtil {
	/** Closes the statement, if any, ignoring a failure. */
	public static void close(Statement statement) {
		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			// nothing more to release
		}
	}
}
