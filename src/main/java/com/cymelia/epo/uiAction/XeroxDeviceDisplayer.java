package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.ui.DisplayAdapterImpl;
import com.mcafee.orion.core.util.resource.Resource;

/**
 * This class is used to tell the list.jsp helper what properties to display for
 * the pages listing devcies.
 * 
 * Columns will be displayed in the same order (left to right) that the property
 * names are listed here which is put into the array.
 */
public class XeroxDeviceDisplayer extends DisplayAdapterImpl {

	/**
	 * Each value names a property of the listed device items; column order comes from PROPERTIES.
	 */
	public static final String PROP_DEVICE_NAME = "deviceName";
	public static final String PROP_STATUS = "status";
	public static final String PROP_IP = "ip";
	public static final String PROP_DEVICE_MODEL = "deviceModel";
	public static final String PROP_SERIAL = "serial";

	/** Do not change this, it controls what the table shows for devices-- */
	public static final String[] PROPERTIES = { PROP_DEVICE_NAME, PROP_STATUS,
			PROP_IP, PROP_DEVICE_MODEL, PROP_SERIAL };

	/**
	 * @param uniqueId
	 *            id
	 * @param resource
	 *            Resource
	 */
	public XeroxDeviceDisplayer(String uniqueId, Resource resource) {
		super(uniqueId, resource);
	}

	/**
	 * Returns the shared PROPERTIES array itself, so changing an element changes the columns of
	 * every device table.
	 */
	public String[] getPropertyNames() {
		return PROPERTIES;
	}

}
