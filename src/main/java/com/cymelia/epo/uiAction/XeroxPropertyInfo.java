package com.cymelia.epo.uiAction;

/**
 * One row of the device details page: a localized property name and its value, and for a
 * listening port also its protocol and service.
 */
public class XeroxPropertyInfo {
	private String name = null;
	private String value = null;
	private String protocol = null;
	private String service = null;

	public XeroxPropertyInfo(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public XeroxPropertyInfo(String name, String value, String protocol, String service) {
		this(name, value);
		this.protocol = protocol;
		this.service = service;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getService() {
		return service;
	}
}
