/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

import com.mcafee.orion.core.data.DataSource;
import com.mcafee.orion.core.servlet.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

/** Base of a handler whose public action methods the host calls by name. */
public abstract class UIActionHandler {
	/** The UIDs of the table rows selected in the request (parameter UIDs, repeated or comma-joined), or null. */
	protected String[] getUids(HttpServletRequest request) {
		String[] values = request.getParameterValues("UIDs");
		String uids = values == null ? "" : String.join(",", values);
		return uids.isEmpty() ? null : uids.split(",");
	}

	/** The table's data source: the user attribute that parameter datasourceAttr names. */
	protected DataSource<?> getDatasource(HttpServletRequest request) {
		return (DataSource<?>) UserUtil.getOrionUser(request).getAttribute(request.getParameter("datasourceAttr"));
	}
}
