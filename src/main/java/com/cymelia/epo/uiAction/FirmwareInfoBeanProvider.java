package com.cymelia.epo.uiAction;

import com.cymelia.epo.helper.LocaleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class FirmwareInfoBeanProvider {

	Locale locale = null;

	public FirmwareInfoBeanProvider(Locale locale) {
		this.locale = locale;
	}

	/**
	 * A null dir gives an empty list. Otherwise, a missing or empty directory gives one localized
	 * "no software" entry, and a non-empty one gets a localized heading entry at index 0, ahead of
	 * the file names.
	 */
	public Collection<FirmwareInfoBean> getFirmwareInfoBeans(String dir) {

		ArrayList<FirmwareInfoBean> firmwareInfoBeans = new ArrayList<FirmwareInfoBean>();
		if (dir != null) {
			String[] curFirmwareNames = listDirContents(dir);

			if (curFirmwareNames != null) {
				// Names come in File.list order, which is not sorted, and include subdirectories
				// as well as files.
				for (int i = 0; i < curFirmwareNames.length; i++) {
					firmwareInfoBeans.add(new FirmwareInfoBean(curFirmwareNames[i]));
				}
			}
			if (firmwareInfoBeans.size() == 0) {
				firmwareInfoBeans
						.add(new FirmwareInfoBean(
								LocaleHelper
										.getLocalizedText(
												"XeroxMFP.systemSoftwareUpdate.selectFromExisting.noSoftware",
												locale)));
			} else {
				firmwareInfoBeans
						.add(0,
								new FirmwareInfoBean(
										LocaleHelper
												.getLocalizedText(
														"XeroxMFP.systemSoftwareUpdate.selectFromExisting.xeroxSofware",
														locale)));
			}
		}
		return firmwareInfoBeans;
	}

	/**
	 * This method requires a file path as an argument It checks for the
	 * existence of that directory and, if that directory exists, It returns a
	 * list of the files in that location.
	 * 
	 * @param path
	 *            Path to a directory
	 * @return the list of files or null
	 */
	public String[] listDirContents(String path) {
		String dirContents[] = null;
		File dir = new File(path);

		// Null both when the path is not a directory and when listing fails.
		if (dir.isDirectory())
			dirContents = dir.list();

		return dirContents;
	}

}
