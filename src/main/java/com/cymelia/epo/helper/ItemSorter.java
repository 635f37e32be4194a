/*
 * Orders DeviceActionItem rows by one text column, using locale-aware collation. The column name
 * picks which getter is compared, and sortOrder 0 sorts ascending while any other value sorts
 * descending by swapping the two items. setSortOrder changes the direction on the same instance
 * without rebuilding the collator.
 */
package com.cymelia.epo.helper;

import com.cymelia.epo.uiAction.DeviceActionItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ItemSorter implements Comparator<DeviceActionItem> {

    /**
     * 0 means ascending; any other value means descending.
     */
    int sortOrder = 0;
    String sortColumn = "deviceName";
    Collator collator = null;
    Locale curLocale = null;

    public ItemSorter(String column, int order, Locale locale) {
        sortColumn = column;
        sortOrder = order;
        curLocale = locale;
        collator = Collator.getInstance(curLocale);
    }

    private int compareInLocale(String str1, String str2){
    	// Both strings are lowercased in the sorter's locale and then compared by that locale's
    	// Collator, so "alpha" and "Alpha" compare equal.
    	return collator.compare(str1.toLowerCase(curLocale), str2.toLowerCase(curLocale));
    }
    
    @Override
    public int compare(DeviceActionItem item1, DeviceActionItem item2) {

        int result = 0;

        if (sortOrder == 0) {
            if ("status".equals(sortColumn)) {
            	result = compareInLocale(item1.getStatus(),item2.getStatus());
            } else if ("deviceName".equals(sortColumn)) {
            	result = compareInLocale(item1.getDeviceName(), item2.getDeviceName());
            } else if ("ip".equals(sortColumn)) {
            	result = compareInLocale(item1.getIp(), item2.getIp());
            } else if ("deviceModel".equals(sortColumn)) {
            	result = compareInLocale(item1.getDeviceModel(),item2.getDeviceModel());
            } else {
            	// Any column name not matched above, including null, sorts by serial.
            	result = compareInLocale(item1.getSerial(), item2.getSerial());
            }
        } else {	
        	// Descending order swaps the arguments rather than negating the result.
        	if ("status".equals(sortColumn)) {
        		result = compareInLocale(item2.getStatus(),item1.getStatus());
            } else if ("deviceName".equals(sortColumn)) {
            	result = compareInLocale(item2.getDeviceName(),item1.getDeviceName());            	
            } else if ("ip".equals(sortColumn)) {
            	result = compareInLocale(item2.getIp(),item1.getIp());            	
            } else if ("deviceModel".equals(sortColumn)) {
            	result = compareInLocale(item2.getDeviceModel(),item1.getDeviceModel());
            } else {
            	result = compareInLocale(item2.getSerial(),item1.getSerial());
            }        	
        }

        return result;
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
