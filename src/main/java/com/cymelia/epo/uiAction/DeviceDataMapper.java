/*
 * Caches the device list last fetched for a locale and finds items in it by IP. The IP also serves
 * as each item's unique id.
 */
package com.cymelia.epo.uiAction;

import com.cymelia.epo.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class DeviceDataMapper {

	private static Logger log = Logger.getLogger(DeviceDataMapper.class);

    List<DeviceActionItem> deviceData = new ArrayList<DeviceActionItem>();

    /**
     * Searches only the list from the latest getAll, so before the first getAll it returns null
     * for any id.
     */
    public DeviceActionItem getItem(String id) {
    	String tmpIp = null;

    	for (DeviceActionItem item : deviceData) {
    		tmpIp = item.getIp();
    		if (tmpIp != null && tmpIp.equals(id)) {
				return item;
    		}
    	}
		return null;
    }

    public String getUniqueId(Object obj) {
        DeviceActionItem actionItem = (DeviceActionItem)obj;

        return actionItem.getIp();
    }

    public List<DeviceActionItem> getAll(Locale locale) {
    	if (log.isDebugEnabled())
    		log.debug("getAll()");
        deviceData = DataManager.getInstance().getDeviceList(locale);

        return deviceData;
    }
}
