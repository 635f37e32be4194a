/*
 * Renders table cells for device rows. The status column gets colored HTML, and other columns are
 * left to the base renderer.
 */
package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.ui.DisplayAdapter;
import com.mcafee.orion.core.ui.control.table.TableCellRendererImpl;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

public class DeviceActionItemRenderer extends TableCellRendererImpl {
	static Logger log = Logger.getLogger(DeviceActionItemRenderer.class);

	public DeviceActionItemRenderer() {
		super(true);

	}

	@Override
	public String formatCell(DisplayAdapter da, String propName, Object bean) {
		StringBuilder out = new StringBuilder();
		DeviceActionItem item = (DeviceActionItem)bean;

		try {
			if("status".equals(propName)) {
				// The shown status text comes from the display adapter and is HTML-escaped before
				// it serves as both tooltip and cell body. The color is chosen from the raw
				// status: gray for NOT_ELIGIBLE, red for FAILED, otherwise black.
				String status = StringEscapeUtils.escapeHtml(da.getProperty(propName, bean, getContext()));
				out.append("<span style=\"color:");
				out.append(getColor(item.getRawStatus()));
				out.append("\" title=\"");
				out.append(status);
				out.append("\">");
				out.append(status);
				out.append("</span>");
			}
			else {
				out.append(super.formatCell(da, propName, bean));
			}
		}
		catch (Exception e) {
			// If reading the property or the base rendering fails, the builder is still empty, so
			// the cell renders blank.
			if (log.isDebugEnabled())
				log.debug("formatCell(): Exceptions while accessing property: " + propName);
		}

		return out.toString();
	}

	/**
	 * @param status the raw device status
	 * @return the color used to render the status
	 */
	private String getColor(String status) {
		String color = "black";

		if ("NOT_ELIGIBLE".equals(status)) {
			color = "gray";
		}
		else if ("FAILED".equals(status)) {
			color = "red";
		}

		return color;
	}

}
