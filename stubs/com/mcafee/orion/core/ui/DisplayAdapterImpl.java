/* Stand-in for the host console's API: only what the extension calls, doing the work plainly. */
package com.mcafee.orion.core.ui;

import com.mcafee.orion.core.util.resource.Resource;

import org.springframework.beans.BeanWrapperImpl;

/** Reads a row's bean property as text. */
public class DisplayAdapterImpl implements DisplayAdapter {
	private final Resource resource;

	public DisplayAdapterImpl(String uniqueId, Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	public String[] getPropertyNames() {
		return new String[0];
	}

	public String getProperty(String propName, Object bean, Object context) throws Exception {
		return String.valueOf(new BeanWrapperImpl(bean).getPropertyValue(propName));
	}
}
