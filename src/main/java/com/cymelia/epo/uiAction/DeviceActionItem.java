/*
 * Holds one device row as raw strings and localizes them when they are read. The status, name,
 * model and serial getters look the raw value up in keysTable and return localized text for known
 * tokens, wrapping the abnormal property tokens in brackets. The IP is instead localized once when
 * it is set and tagged with a running number from getID, so abnormal IPs stay distinct as row ids.
 * getRawStatus gives the untranslated status.
 */
package com.cymelia.epo.uiAction;

import com.cymelia.epo.helper.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;

public class DeviceActionItem {
	//Local object.
	Locale locale = null;

	public DeviceActionItem(Locale locale) {
		this.locale = locale;
		this.createdTime = System.currentTimeMillis();
	}

	/**
	 * Maps raw tokens to localization keys; the capacity of 9 matches the nine entries put below.
	 */
	static HashMap<String, String> keysTable = new HashMap<String, String>(9);

	static {
		keysTable.put("PROVISIONED", "XeroxMFP.device.status.provisioned");
		keysTable.put("ELIGIBLE", "XeroxMFP.device.status.eligible");
		keysTable.put("NOT_ELIGIBLE", "XeroxMFP.device.status.notEligible");
		keysTable.put("PENDING", "XeroxMFP.device.status.pending");
		keysTable.put("FAILED", "XeroxMFP.device.status.failed");

		keysTable.put("NOT_PROVIDED", "XeroxMFP.device.property.notProvided");
		keysTable.put("UNREACHABLE", "XeroxMFP.device.property.unreachable");
		//Special abnormal value.
		keysTable.put("UNKNOWN", "XeroxMFP.device.property.unknown");
		keysTable.put("DNS_COULD_NOT_RESOLVE", "XeroxMFP.device.property.dnsNotResolve");
	}

// Instance Fields
	private String deviceName = "";
	private String status = "";
	private String ip = "";
	private String deviceModel = "";
	private String serial = "";
	private long createdTime = -1;

//getter/setter

	public long getCreatedTime() {
		return createdTime;
	}

	private void setCreatedTime(long time) {
		createdTime = time;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getDeviceModel() {
		return localizeValue(deviceModel);
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceName() {
		return localizeValue(deviceName);
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getStatus() {
		return localizeValue(status);
	}

	public String getRawStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		// Localizing here rather than in getIp means the stored ip is already display text.
		this.ip = localizeIPTextValue(ip);
	}
	public String getSerial() {
		return localizeValue(serial);
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}

	/**
	 * Copies the raw fields and the original creation time into another item. The ip is copied
	 * already localized, and a bracketed value matches no token, so setIp on the target keeps it
	 * unchanged.
	 */
	public void copyContent(DeviceActionItem item) {
		item.setDeviceModel(deviceModel);
		item.setDeviceName(deviceName);
		item.setStatus(status);
		item.setSerial(serial);
		item.setIp(ip);
		item.setCreatedTime(createdTime);
	}

	/**
	 * Example: FAILED returns the localized failed text, UNKNOWN returns its text inside brackets,
	 * and an unmapped value such as a model name comes back as is.
	 */
	private String localizeValue(String rawValue) {
		String localized = null;
		String localizingKey = keysTable.get(rawValue);

		if (localizingKey != null) {
			localized = LocaleHelper.getLocalizedText(localizingKey, locale);
			if ("NOT_PROVIDED".equals(rawValue) ||
				"UNREACHABLE".equals(rawValue) ||
				"UNKNOWN".equals(rawValue) ||
				"DNS_COULD_NOT_RESOLVE".equals(rawValue)) {
				localized = "[" + localized + "]";
			}
		}
		else {
			localized = rawValue;
		}

		return localized;
	}

	// Abnormal IP values get a running number so each item keeps a distinct id.
	private String localizeIPTextValue(String rawValue) {
		String localized = rawValue;

		if ("NOT_PROVIDED".equals(rawValue) ||
			"UNREACHABLE".equals(rawValue) ||
			"UNKNOWN".equals(rawValue) ||
			"DNS_COULD_NOT_RESOLVE".equals(rawValue)) {
			localized = "[" + LocaleHelper.getLocalizedText(keysTable.get(rawValue), locale) + ": " + getID() + "]";
		}

		return localized;
	}

	public static int id = 0;
	public static final Mapper DB = new Mapper();

	/**
	 * Synchronized so concurrent setIp calls get different numbers. It counts from 1 to 99999; the
	 * next increment reaches 100000, which resets it, so that call returns 0.
	 */
	public static synchronized int getID() {
		id ++;
		if (id > 99999) {
			id = 0;
		}

		return id;
	}

	public static class Mapper extends DeviceDataMapper {
	}
}
