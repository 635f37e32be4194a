package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.servlet.ActionResponse;
import com.mcafee.orion.core.servlet.util.UserUtil;
import com.mcafee.orion.core.ui.TabStripAction;
import com.cymelia.epo.DataManager;
import com.cymelia.epo.exception.XeroxDataSourceException;
import com.cymelia.epo.ui.XeroxSelectBeans;

import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SoftwareUpdateTabAction extends TabStripAction {

	Logger log = Logger.getLogger(SoftwareUpdateTabAction.class);

	public SoftwareUpdateTabAction() {

	}

	public ActionResponse showSoftwareUpdateTabs(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		if (log.isDebugEnabled()) {
			log.debug("showSoftwareUpdateTabs()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		request.setAttribute("tabInfo", getTabInfo(request));

		return (ActionResponse.forward("/XeroxMFP",
				"/updateSoftwareTabs.jsp"));
	}

	public ActionResponse updateUploadAndUpdate(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		if (log.isDebugEnabled()) {
			log.debug("updateUploadAndUpdate()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		return (getNextTab(request));
	}

	public ActionResponse displayUploadAndUpdate(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			XeroxDataSourceException {

		if (log.isDebugEnabled()) {
			log.debug("displayUploadAndUpdate()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		// Throws XeroxDataSourceException before forwarding if any selected device cannot be
		// loaded.
		setSelectedDevices(request);

		return (ActionResponse.forward("/XeroxMFP",
				"/uploadAndUpdateContents.jsp"));
	}

	public ActionResponse updateSelectAndUpdate(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		if (log.isDebugEnabled()) {
			log.debug("updateSelectAndUpdate()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		return (getNextTab(request));
	}

	public ActionResponse displaySelectAndUpdate(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			XeroxDataSourceException {

		if (log.isDebugEnabled()) {
			log.debug("displaySelectAndUpdate()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		// The select page gets both the chosen devices and the firmware list; the manage page gets
		// only the firmware list.
		setSelectedDevices(request);
		setAvailableFirmware(request);

		return (ActionResponse.forward("/XeroxMFP",
				"/selectAndUpdateContents.jsp"));
	}

	public ActionResponse updateManageSoftware(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		if (log.isDebugEnabled()) {
			log.debug("updateManageSoftware()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		return (getNextTab(request));
	}

	public ActionResponse displayManageSoftware(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		if (log.isDebugEnabled()) {
			log.debug("displayManageSoftware()");
		}

		// let the data manager know that this action is being invoked. This way
		// the data manager can keep alive and reset the timeout
		DataManager.getInstance().activityDetected();

		setAvailableFirmware(request);

		return (ActionResponse.forward("/XeroxMFP",
				"/manageSoftwareContents.jsp"));
	}

	/**
	 * Places the selected devices on in the request under the name
	 * "selectedDevices"
	 * 
	 * @param request
	 *            The request.
	 */
	private void setSelectedDevices(HttpServletRequest request)
			throws XeroxDataSourceException {

		// A missing effectiveUpdateIPs raises NullPointerException; a missing data source surfaces
		// as XeroxDataSourceException on the first IP.
		OrionUser user = UserUtil.getOrionUser(request);

		DeviceMapperDataSource effectiveUpdateDataSource = (DeviceMapperDataSource) user
				.getAttribute("effectiveUpdateDataSource");

		String[] effectiveUpdateIPs = (String[]) user
				.getAttribute("effectiveUpdateIPs");

		// Slot i holds the device for IP i, so devices keep the order of the stored IPs. An empty
		// IP array gives an empty device array.
		DeviceActionItem[] selectedDevices = new DeviceActionItem[effectiveUpdateIPs.length];

		for (int i = 0; i < effectiveUpdateIPs.length; i++) {
			if (log.isDebugEnabled()) {
				log.debug("value of id =" + effectiveUpdateIPs[i]);
			}

			try {
				DeviceActionItem device = effectiveUpdateDataSource
						.get(effectiveUpdateIPs[i]);
				if (log.isDebugEnabled()) {
					log.debug("setSelectedDevices(): device = " + device);
				}
				selectedDevices[i] = device;

			} catch (Exception e) {
				throw new XeroxDataSourceException("Failed to get data for "
						+ effectiveUpdateIPs[i], e);
			}

		}
		if (log.isDebugEnabled()) {
			log.debug("setSelectedDevices(): BEFORE setAttribute()");
		}

		request.setAttribute("selectedDevices", selectedDevices);

		if (log.isDebugEnabled()) {
			log.debug("setSelectedDevices(): AFTER setAttribute()");
		}

	}

	/**
	 * Publishes the options under firmwareList; "id" and "firmwareName" match FirmwareInfoBean's
	 * getId and getFirmwareName.
	 */
	private void setAvailableFirmware(HttpServletRequest request) {

		// Get user locale
		Locale locale = DataManager.getInstance().getUserLocale(
				UserUtil.getOrionUser(request));

		String firmwareDir = getFirmwareDir();
		FirmwareInfoBeanProvider provider = new FirmwareInfoBeanProvider(locale);
		XeroxSelectBeans beansForSelect = new XeroxSelectBeans(
				provider.getFirmwareInfoBeans(firmwareDir), "id", "firmwareName");
		request.setAttribute("firmwareList", beansForSelect);

	}

	/**
	 * Places the firmware folder beside the last "webapp" in the web-app path, e.g.
	 * /srv/epo/webapp gives /srv/epo/firmware. The match is textual, so /srv/webapps/x gives
	 * /srv/firmware. Returns null when "webapp" does not occur, which leads to an empty option
	 * list.
	 */
	private String getFirmwareDir() {

		String pathToWebApp = DataManager.getInstance().getPathToWebApp();
		int index = pathToWebApp.lastIndexOf("webapp");
		StringBuffer firmwareDir = null;
		if (index != -1) {
			firmwareDir = new StringBuffer(pathToWebApp.substring(0, index));
			firmwareDir.append("firmware");
		}
		if (firmwareDir != null)
			return firmwareDir.toString();
		else
			return null;
	}
}
