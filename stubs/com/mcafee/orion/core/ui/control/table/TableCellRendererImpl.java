/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui.control.table;

import com.mcafee.orion.core.ui.DisplayAdapter;

import org.apache.commons.lang.StringEscapeUtils;

/** Renders a table cell as the property's text, HTML-escaped when asked to. */
public class TableCellRendererImpl {
	private final boolean escape;

	public TableCellRendererImpl(boolean escape) {
		this.escape = escape;
	}

	/** The host's rendering context; the stand-in has none. */
	protected Object getContext() {
		return null;
	}

	public String formatCell(DisplayAdapter da, String propName, Object bean) {
		try {
			String value = da.getProperty(propName, bean, getContext());
			return escape ? StringEscapeUtils.escapeHtml(value) : value;
		} catch (Exception e) {
			return "";
		}
	}
}
