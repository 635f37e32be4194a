/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

/** Limits of a multipart upload. */
public class MultipartFormPolicy {
	private long maxUploadSize = -1;

	public long getMaxUploadSize() {
		return maxUploadSize;
	}

	public void setMaxUploadSize(long size) {
		maxUploadSize = size;
	}
}
