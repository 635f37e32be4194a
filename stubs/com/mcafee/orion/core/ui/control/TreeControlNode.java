/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui.control;

import java.util.List;

public interface TreeControlNode {
	List<? extends TreeControlNode> getChildren() throws Exception;

	String getKey();

	String getLabel();

	boolean hasChildren();

	boolean isEnabled();
}
