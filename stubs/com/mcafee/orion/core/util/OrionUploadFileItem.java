/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

/** An uploaded file. */
public class OrionUploadFileItem {
	private final FileItem item;

	public OrionUploadFileItem(FileItem item) {
		this.item = item;
	}

	public long getSize() {
		return item.getSize();
	}

	public InputStream getInputStream() throws IOException {
		return item.getInputStream();
	}
}
