package com.cymelia.epo.uiAction;

/**
 * Data bean that corresponds to an option in the "Select from Existing" list
 */
public class FirmwareInfoBean {
	private String firmwareName = "";
	private String id = "";

	/**
	 * The name doubles as the id, so the option value and its label are the same text.
	 */
	public FirmwareInfoBean(String name) {
		firmwareName = name;
		id = name;
	}

	public String getFirmwareName() {
		return firmwareName;
	}

	public String getId() {
		return id;
	}
}
