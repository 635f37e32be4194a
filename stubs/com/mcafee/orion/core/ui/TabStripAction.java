/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

import com.mcafee.orion.core.servlet.ActionResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Base of a tab strip: tab X is shown by action displayX and left through action updateX. */
public abstract class TabStripAction {
	private List<String> tabs = new ArrayList<>();

	public void setTabs(List<String> tabs) {
		this.tabs = tabs;
	}

	protected List<String> getTabInfo(HttpServletRequest request) {
		return tabs;
	}

	/** Shows the tab named by parameter nextTab, else the first. */
	protected ActionResponse getNextTab(HttpServletRequest request) {
		String next = request.getParameter("nextTab");
		return ActionResponse.forward("/XeroxMFP", "/display" + (tabs.contains(next) ? next : tabs.get(0)) + ".do");
	}
}
