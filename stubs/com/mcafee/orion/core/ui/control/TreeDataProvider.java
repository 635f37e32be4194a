/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui.control;

public interface TreeDataProvider {
	TreeControlNode getRoot() throws Exception;

	TreeControlNode getNodeByKey(String key) throws Exception;
}
