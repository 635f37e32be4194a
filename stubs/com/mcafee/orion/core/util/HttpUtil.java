/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.util;

import com.mcafee.orion.core.servlet.SizeLimitExceededException;
import com.mcafee.orion.core.ui.MultipartFormPolicy;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class HttpUtil {
	/** The request attribute where the host puts the handling handler's MultipartFormPolicy. */
	public static final String POLICY_ATTR = "orion.multipartFormPolicy";

	/** Puts each form field's text, and each file as an OrionUploadFileItem, under its control name. */
	public static void getMultipartContent(HttpServletRequest request, Map<String, Object> content) throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		MultipartFormPolicy policy = (MultipartFormPolicy) request.getAttribute(POLICY_ATTR);
		if (policy != null)
			upload.setSizeMax(policy.getMaxUploadSize());
		try {
			for (FileItem item : upload.parseRequest(request))
				content.put(item.getFieldName(), item.isFormField() ? item.getString() : new OrionUploadFileItem(item));
		} catch (FileUploadBase.SizeLimitExceededException e) {
			throw new SizeLimitExceededException(e.getMessage());
		}
	}
}
