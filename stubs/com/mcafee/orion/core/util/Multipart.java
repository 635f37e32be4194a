/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util;

import com.mcafee.orion.core.ui.MultipartFormPolicy;

/** A handler that takes multipart uploads under its own policy. */
public interface Multipart {
	MultipartFormPolicy getMultipartFormPolicy();
}
