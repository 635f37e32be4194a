/*
 * Mutable holder for one product's firmware details, created with the SEO-friendly name and filled
 * field by field through the setters. resetData clears the five detail fields but keeps the name.
 * isFirmwareInfoComplete reports true only when all five are non-null. All values are kept as
 * text, such as a size of "540 MB".
 */
package com.cymelia.epo.helper;

/**
 * Firmware that the support site offers for one product, keyed by its SEO-friendly name
 * "series:contentId".
 */
public class FirmwareInfo {

	private String deviceModel = null;
	private String filePath = null;
	private String fileSize = null;
	private String fileFormat = null;
	private String version = null;
	private String releaseDate = null;

	public FirmwareInfo(String seoFriendlyName) {
		// Holds the SEO-friendly key, not model text; there is no setter, so it stays fixed for
		// the object's life.
		deviceModel = seoFriendlyName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * Clears what a content block that is not the firmware ZIP has set; the model stays.
	 */
	public void resetData() {
		filePath = null;
		fileSize = null;
		fileFormat = null;
		version = null;
		releaseDate = null;
	}

	/**
	 * Only null counts as missing; an empty string passes.
	 */
	public boolean isFirmwareInfoComplete() {
		return filePath != null && fileSize != null && fileFormat != null
				&& version != null && releaseDate != null;
	}

	@Override
	public String toString() {
		return "Model: " + deviceModel + ", Path: " + filePath + ", Size: " + fileSize
				+ ", Format: " + fileFormat + ", Version: " + version + ", Release date: " + releaseDate;
	}
}
