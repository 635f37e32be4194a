package com.cymelia.epo.uiAction;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.auth.UserAware;
import com.mcafee.orion.core.cmd.AsyncCommandInfo;
import com.mcafee.orion.core.cmd.CommandException;
import com.mcafee.orion.core.data.DataSource;
import com.mcafee.orion.core.db.ConnectionBean;
import com.mcafee.orion.core.db.base.Database;
import com.mcafee.orion.core.servlet.ActionResponse;
import com.mcafee.orion.core.servlet.Response;
import com.mcafee.orion.core.servlet.SizeLimitExceededException;
import com.mcafee.orion.core.servlet.util.ServletUtil;
import com.mcafee.orion.core.servlet.util.UserUtil;
import com.mcafee.orion.core.ui.DisplayAdapter;
import com.mcafee.orion.core.ui.MultipartFormPolicy;
import com.mcafee.orion.core.ui.UIActionHandler;
import com.mcafee.orion.core.util.HttpUtil;
import com.mcafee.orion.core.util.IOUtil;
import com.mcafee.orion.core.util.Multipart;
import com.mcafee.orion.core.util.OrionUploadFileItem;
import com.mcafee.orion.core.util.ioc.ContextInjectible;
import com.mcafee.orion.core.util.resource.LocaleAware;
import com.cymelia.epo.DataManager;
import com.cymelia.epo.command.SendFileCmd;
import com.cymelia.epo.helper.DBHelper;
import com.cymelia.epo.helper.FirmwareInfo;
import com.cymelia.epo.helper.FirmwareInfoHandler;
import com.cymelia.epo.helper.LocaleHelper;
import com.cymelia.epo.ui.OptionListProvider;
import com.cymelia.epo.util.ExternalProgRunner;
import com.cymelia.epo.util.PortNumber;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XeroxUIActionHandler extends UIActionHandler implements ConnectionBean, LocaleAware, ContextInjectible, Multipart, UserAware {
	static Logger log = Logger.getLogger(XeroxUIActionHandler.class);

	public final String DATASOURCE_ATTR = "xeroxDeviceDataSource";
	public final String OPTION_LISTER = "optionLister";
	
	String provisionCmd = null;
	PreparedStatement preparedStatement = null;

	static final int PROTOCOL = 0;
	static final int SERVICE = 1;
	
	public Response executeShow(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		// if data manager thinks init is not done...
		DataManager dataManager = DataManager.getInstance();
		if (!dataManager.isInitDone()) {
			//...then wait
			dataManager.waitForDataReady();
		}
		
		//Signal that some application activity has been detected.
		//This stops the inactivity timer from closing the connection to the database.
		DataManager.getInstance().activityDetected();
		
		
		//We need to make sure that the proper renderer is used for this invocation
		OrionUser user = attachRenderer(request);
		Locale locale = DataManager.getInstance().getUserLocale(user);
		if (log.isDebugEnabled()) {
			log.debug("excuteShow():User = " + user.getDisplayName());
		}
		if (log.isDebugEnabled()) {
			log.debug("excuteShow():Locale = " + locale);
		}
		
		if (user.getAttribute(OPTION_LISTER) == null) {
			OptionListProvider options = new OptionListProvider();
			options.setLocale(locale);
			user.setAttribute(OPTION_LISTER, options);
		}

		if (user.getAttribute(DATASOURCE_ATTR) == null) {
			DeviceMapperDataSource dataSourceValue = (DeviceMapperDataSource)getDataSource(); 
			dataSourceValue.setLocale(locale);
		    user.setAttribute(DATASOURCE_ATTR, dataSourceValue);
		}
		
		return ActionResponse.forward("/XeroxMFP", "/showXeroxDevices.jsp");
		
	}
	
	public Response getErrors(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("@@@@@@@getErrors()");
		}
		
		response.getWriter().write(checkForErrors());
		return ActionResponse.none();
		
	}//getErrors()
	
	public Response cleanUpErrors(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("@@@@@@@cleanUpErrors()");
		}
		
		DBHelper.removeOnConfirm(connection);
		return ActionResponse.none();
	}



	/**
	 * This method will check the "errors" table in the database to see if any of the
	 * MFP attributes are not at the desired values.  If there are any, they are 
	 * returned as a '|' separated string of error codes and localized descriptions.
	 * 
	 * @return
	 */
	private String checkForErrors() {
		if (log.isDebugEnabled()) {
			log.debug("checkForErrors()");
		}
		
		String query = "SELECT Severity, ErrorCode, ErrorDescription FROM Xerox_MFP_log ORDER BY Severity";
		ResultSet result = null;
		PreparedStatement preparedStatement = null;
		int code = 0;
		String localizedDescription = null;
		StringBuffer errors = new StringBuffer();
		try {
			preparedStatement = connection.prepareStatement(query);
			result = preparedStatement.executeQuery();
			while (result.next()) {
				if (code != 0) {
					errors.append("|");
				}
				code = result.getInt("ErrorCode");
				errors.append(String.valueOf(code));
				errors.append("|");
				localizedDescription = LocaleHelper.getLocalizedText(result.getString("ErrorDescription"), locale);
				errors.append(localizedDescription);
			}//while
		}//try
		catch (Exception ex) {
			if (log.isDebugEnabled()) {
				log.debug(ex.getMessage());
			}
		}//catch
		finally {
			try {
				if (result != null) {
					result.close();
				}//if
				IOUtil.close(preparedStatement);
			}//try
			catch (SQLException e) {
				if (log.isDebugEnabled()) {
					log.debug(e.getMessage());
				}
			}//catch
		}//finally
		
		if (log.isDebugEnabled()) {
			log.debug("checkForErrors(): " + errors.toString());
		}

		return errors.toString();
		
	}//checkForErrors()

	/**
	 * This method displays the device details page which contains the data contained in the 
	 * "Xerox_MFP_AllProperties" table.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response showMFPDetails(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		DataManager.getInstance().activityDetected();
		
		//Determine the serial of the MFP based on its IP address
		String uid = (String)ServletUtil.find("uid", request);
		String serialNum = null;
		List<DeviceActionItem> dataList = DataManager.getInstance().getDeviceList(locale);
		String tmpIp = null;
		for (DeviceActionItem item : dataList) {
			tmpIp = item.getIp();
			if (tmpIp != null && tmpIp.equals(uid)) {
				serialNum = item.getSerial();
			}//if
		}//for;
		
		if (log.isDebugEnabled()) {
			log.debug("showMFPDetails(): IP = " + uid + " serial = " + serialNum + " Object = " + this.toString());
		}//if

		//Get the localized strings based on the locale of the currently logged in user
		if (serialNum != null) {
			ArrayList<XeroxPropertyInfo> fundamentalSettings = new ArrayList<XeroxPropertyInfo>();
			ArrayList<XeroxPropertyInfo> securitySettings = new ArrayList<XeroxPropertyInfo>();
			ArrayList<XeroxPropertyInfo> xeroxSettings = new ArrayList<XeroxPropertyInfo>();
			ArrayList<XeroxPropertyInfo> listeningPorts = new ArrayList<XeroxPropertyInfo>();
			ArrayList<XeroxPropertyInfo> disallowedPorts = new ArrayList<XeroxPropertyInfo>();
			
			String deviceModel = "";
			String systemSoftware = null;
			int softwareStatusCode = -1;
			String systemSoftwareStatus = null;
			
			String query = "SELECT * FROM Xerox_MFP_AllProperties where SerialNumber = ?";
			preparedStatement = connection.prepareStatement(query);
			
			ResultSet result = null;
			try {
				preparedStatement.setString(1, serialNum);
				result = preparedStatement.executeQuery();
				if (result.next()) {
					if (log.isDebugEnabled()) {
						log.debug("Got back the data row");
					}
					
					fundamentalSettings = processDataGroup(DBHelper.FUNDAMENTAL_ORDER, DBHelper.propNameLocaleMap, DBHelper.propValueMap, result);
					securitySettings = processDataGroup(DBHelper.STANDARD_SECURITY_ORDER, DBHelper.propNameLocaleMap, DBHelper.propValueMap, result);
					xeroxSettings = processDataGroup(DBHelper.XEROX_ORDER, DBHelper.propNameLocaleMap, DBHelper.propValueMap, result);
					
					listeningPorts = processXeroxPorts(DBHelper.NUM_OF_LISTENING_PORTS, DBHelper.LISTENING_PORT, DBHelper.LISTENING_PORT_KEY, result, true);
					disallowedPorts = processXeroxPorts(DBHelper.NUM_OF_DISALLOWED_PORTS, DBHelper.DISALLOWED_PORT, DBHelper.DISALLOWED_PORT_KEY, result, false);
					
					// Device model and software version are not localized.
					deviceModel = result.getString("DeviceModel");
					systemSoftware = result.getString("SoftwareVersion");
					
					Locale locale = DataManager.getInstance().getUserLocale(UserUtil.getOrionUser(request));
					FirmwareInfoHandler firmwareInfoHandler = new FirmwareInfoHandler(locale);
					softwareStatusCode = firmwareInfoHandler.checkFirmwareStatus(deviceModel, systemSoftware);
					systemSoftwareStatus = firmwareInfoHandler.getLocalizedStatus(softwareStatusCode);
					
				}//if
				else {
					if (log.isDebugEnabled()) {
						log.debug("No data found.");
					}//if
					String localizedDataUnavailable = LocaleHelper.getLocalizedText("XeroxMFP.device.details.dataUnavailable", locale);
					fundamentalSettings.add(new XeroxPropertyInfo(localizedDataUnavailable, ""));
					securitySettings.add(new XeroxPropertyInfo(localizedDataUnavailable, ""));
					xeroxSettings.add(new XeroxPropertyInfo(localizedDataUnavailable, ""));
					listeningPorts.add(new XeroxPropertyInfo(localizedDataUnavailable, ""));
					disallowedPorts.add(new XeroxPropertyInfo(localizedDataUnavailable, ""));
					
					systemSoftware = localizedDataUnavailable;
					systemSoftwareStatus = "";
				}//else
			}//try
			catch (Exception ex) {
				String errorsRetrieving = LocaleHelper.getLocalizedText("XeroxMFP.device.details.errorsRetrievingData", locale);
				fundamentalSettings.add(new XeroxPropertyInfo(errorsRetrieving, ""));
				securitySettings.add(new XeroxPropertyInfo(errorsRetrieving, ""));
				xeroxSettings.add(new XeroxPropertyInfo(errorsRetrieving, ""));
				listeningPorts.add(new XeroxPropertyInfo(errorsRetrieving, ""));
				disallowedPorts.add(new XeroxPropertyInfo(errorsRetrieving, ""));
				
				systemSoftware = errorsRetrieving;
				systemSoftwareStatus = "";
				
				if (log.isDebugEnabled()) {
					log.debug(ex.getMessage());
				}//if
			}//catch
			finally {
				if (result != null) {
					result.close();
				}//if
				IOUtil.close(preparedStatement);
				request.setAttribute("fundamentalSettings", fundamentalSettings);
				request.setAttribute("securitySettings", securitySettings);
				request.setAttribute("xeroxSettings", xeroxSettings);
				request.setAttribute("listeningPorts", listeningPorts);
				request.setAttribute("disallowedPorts", disallowedPorts);
				
				request.setAttribute("systemSoftware", systemSoftware);
				request.setAttribute("softwareStatus", systemSoftwareStatus);
				request.setAttribute("deviceModel", deviceModel);
				request.setAttribute("softwareStatusCode", softwareStatusCode);
			}//finally
			
		}//if
		return ActionResponse.forward("/XeroxMFP", "/detailedPage.jsp");
	}//showMFPDetails()

	/**
	 * For a specific group of data, process the property name and value, 
	 * configure the settings to the localized language and 
	 * add the data to a List<XeroxPropertyInfo> object.
	 * @param orderedFieldNames
	 * @param localizingFieldNameMap
	 * @param localizingValueMap
	 * @param result
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<XeroxPropertyInfo> processDataGroup(String[] orderedFieldNames, HashMap<String, String> localizingFieldNameMap, 
			HashMap<String, String> localizingValueMap, ResultSet result) throws SQLException {
		ArrayList<XeroxPropertyInfo> propList = new ArrayList<XeroxPropertyInfo>();
		String tempFieldName = null;
		String localizingKey = null;
		String localizedFieldName = null;
		String tempValue = null;
		String localizedValue = null;
		for (int i = 0; i < orderedFieldNames.length; i++) {
			tempFieldName = orderedFieldNames[i];
			if (log.isDebugEnabled()) {
				log.debug("tempFieldName = " + tempFieldName);
			}//if
			if (! "BLANK_LINE".equals(tempFieldName)) { // If not empty line (used as separator for data groups)...
				//Get the key value for the localized field name
				localizingKey = localizingFieldNameMap.get(tempFieldName);
				if (localizingKey != null) {
					localizedFieldName = LocaleHelper.getLocalizedText(localizingKey, locale);
				}//if
				else {
					localizedFieldName = tempFieldName;
				}//else

				//Get the unlocalized value for the field
				tempValue = result.getString(tempFieldName);
				
				//Get the key value for the localized value for this field
				localizingKey = localizingValueMap.get(tempValue);
				if (localizingKey != null) {
					localizedValue = LocaleHelper.getLocalizedText(localizingKey, locale);
				}//if
				else {
					if (log.isDebugEnabled()) {
						log.debug("Did not find localized value for key [" + tempValue + "]");
					}//if
					localizedValue = tempValue;
				}//else
				if (log.isDebugEnabled()) {
					log.debug("Set XeroxPropertyInfo: " + localizedFieldName + " - " + localizedValue);
				}//if
				propList.add(i, new XeroxPropertyInfo(localizedFieldName, localizedValue));
			}//if
			else {
				if (log.isDebugEnabled()) {
					log.debug("Set empty XeroxPropertyInfo");
				}//if
				propList.add(i, new XeroxPropertyInfo("", ""));
			}//else
		}//for
		return propList;
		
	}//processDataGroup()

	/**
	 * Processing Xerox listening or disallowed ports.
	 * @param numOfItems
	 * @param portLabel
	 * @param key
	 * @param result
	 * @param cleanupRequired
	 * @return
	 * @throws SQLException
	 */
	private ArrayList<XeroxPropertyInfo> processXeroxPorts(int numOfItems, String portLabel, String key, 
			ResultSet result, boolean cleanupRequired) throws SQLException {
		ArrayList<XeroxPropertyInfo> portsList = new ArrayList<XeroxPropertyInfo>();
		String value = null;
		String pattern = null;
		String localizedFieldName = null;
		
		ArrayList<String> portValues = new ArrayList<String>();
		int displayedPortNum = 1;
		for (int i = 1; i <= numOfItems; i++) { //Retrieve all of the port data items from the result row
			StringBuffer tempPortNum = new StringBuffer();
			if (i < 10) {
				tempPortNum.append("0");
			}//if
			tempPortNum.append(i);
			value = result.getString(portLabel + tempPortNum.toString());
			if (cleanupRequired) { //If the port data items need to be cleaned up (sorted and localized)...
				if (value != null) {
					portValues.add(value);
				}//if
			}//if
			else { // No cleanup needed, add the port data items directly...
				StringBuffer displayedPortNumVal = new StringBuffer();
				if (displayedPortNum < 10) {
					displayedPortNumVal.append("0");
				}//if
				displayedPortNumVal.append(displayedPortNum);
				pattern = LocaleHelper.getLocalizedText(key, locale);
				localizedFieldName = MessageFormat.format(pattern, displayedPortNumVal.toString());
				if (value == null) {
					value = LocaleHelper.getLocalizedText("XeroxMFP.device.details.property.value.notFound", locale);
				}//if
				if (! "N/A".equalsIgnoreCase(value.trim())) {
					portsList.add(displayedPortNum - 1, new XeroxPropertyInfo(localizedFieldName, value));
					displayedPortNum++;
				}//if
			}//else
		}//for
		//Perform the cleanup if necessary
		if (cleanupRequired) {
			int portNum = -1;
			ArrayList<PortNumber> portNums = new ArrayList<PortNumber>();
			HashMap<PortNumber, String[]> dataMap = new HashMap<PortNumber, String[]>();
			
			for (String portValue : portValues) {
				if (log.isDebugEnabled()) {
					log.debug("processXeroxPorts(): Port value = " + portValue);
				}//if
				if (! "N/A".equalsIgnoreCase(portValue.trim())) {
					int index = portValue.lastIndexOf('_');
					if (index != -1 && index < 4) {
						portNum = Integer.parseInt(portValue.substring(index+1, 5));
					}//if
					else {
						portNum = Integer.parseInt(portValue.substring(0, 5));
					}//else
					
					String[] otherData = new String[2];
					index = portValue.indexOf('-');
					if (index != -1) {
						otherData[PROTOCOL] = portValue.substring(6, index-1);
						otherData[SERVICE] = portValue.substring(index+6);
						int tmpIndex = otherData[SERVICE].indexOf("(Filtered by IP address)");
						if (tmpIndex != -1) {
							StringBuffer localized = new StringBuffer(otherData[SERVICE].substring(0, tmpIndex));
							localized.append("(" + LocaleHelper.getLocalizedText("XeroxMFP.device.details.group.listeningPorts.filteredByIP", locale) + ")");
							otherData[SERVICE] = localized.toString();
						}//if
					}//if
					else {
						otherData[PROTOCOL] = LocaleHelper.getLocalizedText("XeroxMFP.device.details.invalidData", locale);
						otherData[SERVICE] = LocaleHelper.getLocalizedText("XeroxMFP.device.details.invalidData", locale);
					}//else
					
					PortNumber portNumObj = new PortNumber(portNum);
					portNums.add(portNumObj);
					dataMap.put(portNumObj, otherData);
				}//if
			}//for

			if (log.isDebugEnabled()) {
				log.debug("Sort portNums");
			}//if
			Collections.sort(portNums);
			if (log.isDebugEnabled()) {
				log.debug("Done sorting");
			}//if

			int numOfValidPorts = portNums.size();
			int curPortNum = 1;
			for (;curPortNum <= numOfValidPorts; curPortNum++) {
				StringBuffer tempPortLabel = new StringBuffer();
				if (curPortNum < 10) {
					tempPortLabel.append("0");
				}//if
				tempPortLabel.append(curPortNum);
				if (log.isDebugEnabled()) {
					log.debug("curPortNum = " + curPortNum);
				}//if
				pattern = LocaleHelper.getLocalizedText(key, locale);
				if (pattern != null) {
					pattern = pattern.replaceAll("'", "''");
				}//if
				else {
					pattern = "Undefined string";
				}//else
				localizedFieldName = MessageFormat.format(pattern, tempPortLabel.toString());
				PortNumber portNumObj = portNums.get(curPortNum - 1);
				String[] tmpData = dataMap.get(portNumObj);
				portsList.add(curPortNum - 1, new XeroxPropertyInfo(localizedFieldName, String.valueOf(portNumObj.getPortNumber()), tmpData[PROTOCOL], tmpData[SERVICE]));

			}//for
		}//if
	
		return portsList;
	}//processXeroxPorts()

	/**
	 * This method puts the software version and status of a device on a page. If the
	 * software is outdated, the firmware info for the device model is added as well.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response showSystemSoftwareMore (final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("showSystemSoftwareMore()");
		}//if

		DataManager.getInstance().activityDetected();
		
		String deviceModel = StringEscapeUtils.escapeHtml(request.getParameter("deviceModel"));
		String systemSoftware = StringEscapeUtils.escapeHtml(request.getParameter("systemSoftware"));
		int softwareStatusCode = Integer.parseInt(StringEscapeUtils.escapeHtml(request.getParameter("softwareStatusCode")));
		String systemSoftwareStatus = StringEscapeUtils.escapeHtml(request.getParameter("softwareStatus"));

		// If the firmwareStatusCode indicates that the device software is outdated then get the
		// firmware info for the model and set the attributes for the page.
		FirmwareInfo softwareInfo = null;
		if (softwareStatusCode == FirmwareInfoHandler.OUT_OF_DATE_STATUS) {
			softwareInfo = DataManager.getInstance().getFirmwareInfo(deviceModel);
		}//if
		
		request.setAttribute("systemSoftware", systemSoftware);
		request.setAttribute("softwareStatus", systemSoftwareStatus);
		request.setAttribute("softwareInfo", softwareInfo);
		return ActionResponse.forward("/XeroxMFP", "/systemSoftwareMorePage.jsp");
		
	}//showSystemSoftwareMore

	/**
	 * This method sets an attribute that Orion uses to decide which renderer to use for displaying
	 * the devices on the grid.
	 * 
	 * @param request
	 * @return
	 */
	private OrionUser attachRenderer(final HttpServletRequest request) {
		request.setAttribute("cellRendererAttr", "deviceActionItemRenderer");
		
		OrionUser user = UserUtil.getOrionUser(request);

		user.setAttribute("deviceActionItemRenderer", new DeviceActionItemRenderer());
		return user;
	}//attachRenderer()	

	/**
	 * The provision parameters are retrieved from the request and stored in the
	 * user's session.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response prepProvisionData(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		DataManager.getInstance().activityDetected();
		
		String[] uidList = getUids(request);
		String selectionType = StringEscapeUtils.escapeHtml(request.getParameter("selectionType"));
		if (log.isDebugEnabled()) {
			log.debug("Selection Type =" + selectionType);
		}//if
		if (log.isDebugEnabled()) {
			log.debug("UID = " + uidList);
		}//if

		if (uidList == null || uidList.length == 0 || (! ("SINGLE".equals(selectionType) || "MULTIPLE".equals(selectionType) || "ALL".equals(selectionType)))) {
			//This message is displayed when there is a problem with provisioning.
			response.getWriter().write("failedDueToSystem");
		}//if
		else {
			String usrName = request.getParameter("userName");
			String pass = request.getParameter("password");
			OrionUser systemUser = OrionCore.getUserLoader().getDefaultTenantSystemUser();
			OrionUser epoUser = OrionCore.getUserLoader().getTenantUserByName(systemUser, usrName, false);
			if (epoUser != null) {
				if (epoUser.getAdmin()) {
					//This message is displayed when the user account already exists and is 
					//assigned the "Administrator" role.
					response.getWriter().write("adminCredentialsUsed");
				}//if
			}//if
			else if (usrName.equals("XeroxService")) {
				//This message is displayed when the "XeroxService" user account does not exist.
				response.getWriter().write("preCannedUserDeleted");
			}//else if

			String deviceUsrName = request.getParameter("deviceUserName");
			String devicePass = request.getParameter("devicePassword");
			
			DeviceMapperDataSource dataSource = (DeviceMapperDataSource)getDatasource(request);
			OrionUser user = UserUtil.getOrionUser(request);
			user.setAttribute("deviceIPs", uidList);
			user.setAttribute("userName", usrName);
			user.setAttribute("password", pass);
			user.setAttribute("deviceUserName", deviceUsrName);
			user.setAttribute("devicePassword", devicePass);
			user.setAttribute("xeroxDataSource", dataSource);
		}//else
		
		return ActionResponse.none();
		
	}//prepProvisionData()


	/**
	 * This method handles the provisioning of the devices.  It retrieves the provision parameters from
	 * user session.  It runs the provisioning command for the list of devices and takes the result [success |
	 * failure] and updates status of each device in the Status column of the grid.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response executeProvision(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		
		DataManager.getInstance().activityDetected();

		OrionUser user = UserUtil.getOrionUser(request);
		String[] uidList = (String[])user.getAttribute("deviceIPs");
		String usrName = (String)user.getAttribute("userName");
		String pass = (String)user.getAttribute("password");
		String deviceUsrName = (String)user.getAttribute("deviceUserName");
		String devicePass = (String)user.getAttribute("devicePassword");
		DeviceMapperDataSource dataSource = (DeviceMapperDataSource)user.getAttribute("xeroxDataSource");
		
        if (log.isDebugEnabled()) {
            log.debug("-------executeProvision()-----------");
		}//if
		if (log.isDebugEnabled()) {
			log.debug("uidList from user's session: " + uidList.length);
		}//if
		
		if (log.isDebugEnabled()) {
			log.debug("dataSource = " + dataSource);
		}//if

        if (log.isDebugEnabled()) {
        	log.debug("---Up to here-------");
        }//if
        
        String effectiveIP = null;
        String effectiveDeviceName = null;
        HashMap<String,String> successfulDevices = new HashMap<String,String>();
       
        HashMap<String,String> failedDevices = new HashMap<String,String>();
        
        HashMap<String,String> notProvisionableDevices = new HashMap<String,String>();
 
        List<PendingIP> pendingDeviceIPs = new ArrayList<PendingIP>();
        
        if (log.isDebugEnabled()) {
			log.debug("dataSource = " + dataSource);
		}//if


		ExternalProgRunner progRunner = new ExternalProgRunner();
		String provisioningCmd = DataManager.getInstance().getPathToWebApp().replaceAll("\\\\", Matcher.quoteReplacement("\\")) + "xeroxClients" + File.separator + "XeroxEPOxSecurityClient" + File.separator + "ePOx-security-client.exe";
		List<String> provisionableIPs = new ArrayList<String>();
		
		
		for(int i =0;i<uidList.length;i++){
			if (log.isDebugEnabled()) {
					log.debug("value of id =" + uidList[i]);
			}//if
			effectiveIP = uidList[i];
			DeviceActionItem effectiveDevice = dataSource.get(effectiveIP);
			effectiveDeviceName = effectiveDevice.getDeviceName();
			
			// if the device is eligible...
			if("ELIGIBLE".equalsIgnoreCase(effectiveDevice.getRawStatus()) 
					|| "FAILED".equalsIgnoreCase(effectiveDevice.getRawStatus())
					|| "PROVISIONED".equalsIgnoreCase(effectiveDevice.getRawStatus())){
				//...then provision
				provisionableIPs.add(effectiveIP);
			} //if
			else {
				//...classify as non-provisionable
				 notProvisionableDevices.put(effectiveDeviceName,effectiveIP);
			}//else
		}//for
		 
		 
			 int numOfIPs = provisionableIPs.size();
			 
			
			 if(numOfIPs > 0) {
				 
				 //Setup static number of parameters: 1) userName, 2) pwd, 3) Xerox UID, 4) Xerox Pwd
				 // then actual number of IPs
				 String[] params = new String[numOfIPs+4];
				 
				 // -- Static Params
				 
				 params[0] = usrName;
				 params[1] = pass;
				 params[2] = deviceUsrName;
				 params[3] = devicePass;
				 
				 // -- ... then get all required IPs 
				 for( int i = 0; i < numOfIPs; i++ ) {
					 params[i+4] = provisionableIPs.get(i);
				  }
				 
			     
			     ArrayList<String> results = new ArrayList<String>();
			     int exitCode = progRunner.execute(provisioningCmd, params, results, null, user);
			     if (exitCode == 0) {
				     for (String line : results) {
				    	 
						 if (log.isDebugEnabled()) {
							 log.debug(line);
						 } //if
						 
						 String[] data = null;
						 
						 if (line.length() > 0) {
							 // sample line value from provisioning command output: 192.168.1.245 | 0
							 //  0 signifies success
							 try {
						         data = line.split("\\|");
						         String tmpIP = data[0].trim();
						         String tmpResult = data[1].trim();
						         DeviceActionItem tmpDevice = dataSource.get(tmpIP);
						         String tmpDeviceName = tmpDevice.getDeviceName();
						         
						         if ("0".equals(tmpResult)) {
						        	
							        	 tmpDevice.setStatus("PENDING");
							        	
										 pendingDeviceIPs.add(new PendingIP(tmpIP));
								          
							          successfulDevices.put(tmpDeviceName,tmpIP);
						         }//if
						         else {
									
									 failedDevices.put(tmpDeviceName,tmpIP);
						         }//else
						    }//try 
						    catch (ArrayIndexOutOfBoundsException e) {
						    	//Unexpected data in line
						    	if (log.isDebugEnabled()) {
									log.debug("executeProvision(): Bad data: " + line);
								}//if
						    }//catch
						 }//if
				     }//for
			     }//if
			     else {
			    	 for(String tmpIP:provisionableIPs) {
						failedDevices.put(dataSource.get(tmpIP).getDeviceName(),tmpIP);
			    	 }//for
			     }//else
				DataManager.getInstance().addPendingDevices(pendingDeviceIPs);
			 }//if
		 
			 PrintWriter writer = response.getWriter();
			 createResultTable(writer, LocaleHelper.getLocalizedText("XeroxMFP.provision.result", locale));
			 addResultGroup(writer,successfulDevices,PENDING);
			 addResultGroup(writer,failedDevices,FAILED);
			 addResultGroup(writer,notProvisionableDevices,NOT_PROVISIONABLE);
			 closeResultTable(writer);
	       return ActionResponse.none();
	   }//executeProvision


	/**
	 * This method invokes the data retrieval method in the DataManager.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response updateDeviceTableData(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("updateDeviceTableData() INVOKED >>>>>>>>>>>>>>.");
		}//if
		
		DataManager.getInstance().activityDetected();
		DataManager.getInstance().forceDataUpdate();
		
		return ActionResponse.none();
		
	}//updateDeviceTableData();
	
	// ------------------------------------ Software Update Methods

	SoftwareUpdateTabAction tabAction = null;

	public static final String FILE_INPUT_CONTROL_NAME = "newFirmware";

	public SoftwareUpdateTabAction getTabAction() {
		return tabAction;
	}

	public void setTabAction(SoftwareUpdateTabAction tabAction) {
		this.tabAction = tabAction;
	}


	/**
	 * The device IPs (selected via the checkboxes) and the grid data source are retrieved and stored in the
	 * user's session, then the software update tabs are shown.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response getSelectedDevices(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("getSelectedDevices() INVOKED >>>>>>>>>>>>>>.");
		}//if

		DataManager.getInstance().activityDetected();
		
		OrionUser user = UserUtil.getOrionUser(request);

		//Retrieve the data source for the grid
		DeviceMapperDataSource effectiveUpdateDataSource = (DeviceMapperDataSource)getDatasource(request);

		//Store this in the user's session.
		user.setAttribute("effectiveUpdateDataSource", effectiveUpdateDataSource);

		//Get the IPs of the selected devices
		String[] effectiveUpdateIPs = getUids(request);
		user.setAttribute("effectiveUpdateIPs", effectiveUpdateIPs);
		
		return tabAction.showSoftwareUpdateTabs(request, response);

	}//getSelectedDevices()

	public Response backToExtensionHome(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("backToExtensionHome() INVOKED >>>>>>>>>>>>>>.");
		}//if

		DataManager.getInstance().activityDetected();
		
		attachRenderer(request);
		
		return ActionResponse.forward("/XeroxMFP", "/showXeroxDevices.jsp");
	}//backToExtensionHome()

	//Contains successful device IPs and names
	HashMap<String,String> successfulDevices = new HashMap<String,String>();

	//Contains failed device IPs and names
	HashMap<String,String> failedDevices = new HashMap<String,String>();

	//Contains timed out device IPs and names
	HashMap<String,String> timeoutDevices = new HashMap<String,String>();

	//Contains timed out SendFileCmd objects
	ArrayList<SendFileCmd> timeoutCmds = new ArrayList<SendFileCmd>();

	//Lock objects since the above hashMaps can be worked with concurrently by multiple threads.
	Object successfulDevicesLock = new int[1];
	Object failedDevicesLock = new int[1];
	Object timeoutDevicesLock = new int[1];

	public static final int XEROX_MAX_UPLOAD_SIZE = 900000000;

	public static final int FAILED = 0;
	public static final int SUCCESS = 1;
	public static final int PENDING = 2;
	public static final int NOT_PROVISIONABLE = 3;
	public static final int UNKNOWN = 4;
	
	public static final int SUCCEEDED = 0;
	public static final int FAILED_NO_PATH_TO_WEBAPP = 1;
	public static final int FAILED_IO_EXCEPTION = 2;
	public static final int FAILED_NO_FIRMWARE = 3;
	public static final int FAILED_INCORRECT_FORMAT = 4;
	public static final int FAILED_NULL_FIRMWARE_NAME = 5;

	public static final String FIRMWARE_EXT = ".dlm";

	/**
	 * This method provides synchronized access to the successfulDevices map.
	 * @param deviceName
	 * @param deviceIP
	 */
	public void addSuccessfulDeviceToMap(String deviceName, String deviceIP) {
		synchronized(successfulDevicesLock) {
			successfulDevices.put(deviceName, deviceIP);
		}//synch
	}//addSuccessfulDeviceToMap()

	/**
	 * This method provides synchronized access to the failedDevices map.
	 * @param deviceName
	 * @param deviceIP
	 */
	public void addFailedDeviceToMap(String deviceName, String deviceIP) {
		synchronized(failedDevicesLock) {
			failedDevices.put(deviceName, deviceIP);
		}//synch
	}//addFailedDeviceToMap()

	/**
	 * This method provides synchronized access to the timeoutDevices map.
	 * @param deviceName
	 * @param deviceIP
	 */
	public void addTimeoutDeviceToMap(String deviceName, String deviceIP) {
		synchronized(timeoutDevicesLock) {
			timeoutDevices.put(deviceName, deviceIP);
		}//synch
	}//addTimeoutDeviceToMap()

	/**
	 * This method takes the uploaded firmware file, saves it and sends it to the selected devices.
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public Response updateSoftware(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("updateSoftware() INVOKED >>>>>>>>>>>>>>.");
		}//if

		DataManager.getInstance().activityDetected();

		OrionUser user = UserUtil.getOrionUser(request);
		PrintWriter writer = response.getWriter();

		HashMap<String, Object> hashmap = new HashMap<String, Object>();

	    //Check to see if the file size exceeds the limit
	    try {
	        HttpUtil.getMultipartContent(request, hashmap);
	    } catch (SizeLimitExceededException e) { 
    		if (log.isDebugEnabled()) {
    			log.debug(e);
    		}//if
    		writer.write(LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.fileSizeExceedsLimit", locale));
    		return ActionResponse.none();
	    }//catch

 		Object obj = hashmap.get(FILE_INPUT_CONTROL_NAME);
 		if (obj != null && obj instanceof OrionUploadFileItem) {
 			OrionUploadFileItem orionUploadFileItem=(OrionUploadFileItem)obj;

 			if (orionUploadFileItem.getSize() < 1) {
    			writer.write(LocaleHelper.getLocalizedText("XeroxMFP.upload.failed", locale) + ": "
    					+ LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.firmwareNoContents", locale));
        		return ActionResponse.none();
 	        }//if

			int result = decompressAndSave(orionUploadFileItem, user);
			if (log.isDebugEnabled()) {
				log.debug("updateSoftware(): result of decompressAndSave(): " + result);
			}//if
			
			if (result == SUCCEEDED) {
				
				successfulDevices = new HashMap<String,String>();
				failedDevices = new HashMap<String,String>();
				timeoutDevices = new HashMap<String,String>();
				timeoutCmds = new ArrayList<SendFileCmd>();
				
				sendFirmwareToDevices(user);
				// remove entries from the timeouts list that are in the successful or failed lists.
				consolidateResults();
				
				//Translate the device lists into strings and send them back to the client.
				StringBuffer updateResults = new StringBuffer();
				String successfulString = mapToString(successfulDevices);
				String failedString = mapToString(failedDevices);
				String unknownString = mapToString(timeoutDevices);

				if (successfulString.length() > 0) {
					updateResults.append(successfulString);
				}//if
				else {
					updateResults.append("empty");
				}//else
				updateResults.append(",");
				if (failedString.length() > 0) {
					updateResults.append(failedString);
				}//if
				else {
					updateResults.append("empty");
				}//else
				updateResults.append(",");
				if (unknownString.length() > 0) {
					updateResults.append(unknownString);
				}//if
				else {
					updateResults.append("empty");
				}//else
				writer.write(updateResults.toString());
			}//if
			else {
				writer.write(LocaleHelper.getLocalizedText("XeroxMFP.failed", locale) + ": "
						+ translateFailure(result));
			}//else
		}//if
		else if (obj == null) {
			writer.write(LocaleHelper.getLocalizedText("XeroxMFP.upload.failed", locale) + ": "
					+ LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.noFirmwareInRequest", locale));
		}//else if
		else {
			String pattern = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.wrongControlName", locale);
			String message = MessageFormat.format(pattern, FILE_INPUT_CONTROL_NAME);
			writer.write(message);
		}//else

		
		return ActionResponse.none();
	}//updateSoftware()
	
	private void consolidateResults() {

		for (Iterator<SendFileCmd> it = timeoutCmds.iterator(); it.hasNext();) {
			SendFileCmd timeoutCmd = it.next();
			if (successfulDevices.containsKey(timeoutCmd.getPrinterName()) || 
				failedDevices.containsKey(timeoutCmd.getPrinterName())) {
				it.remove();
			}//if
		}//for
		
		for (SendFileCmd timeoutCmd : timeoutCmds) {
			timeoutDevices.put(timeoutCmd.getPrinterName(), timeoutCmd.getPrinterIP());
		}//for
		
	}//consolidateResults()
	
	private String mapToString(Map<String,String> map) {
		StringBuffer resultString = new StringBuffer();
        for (Iterator<Map.Entry<String,String>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String,String> pairs = it.next();
            resultString.append(pairs.getKey().toString());
            resultString.append("|");
            resultString.append(pairs.getValue().toString());
            if (it.hasNext()) {
                resultString.append("|");
            }//if
        }//for
        return resultString.toString();
	}//mapToString()

	private void createResultTable(PrintWriter writer, String resultLabel) {
		writer.write("<table id=\"selectedDeviceTable\" align=\"center\" width=\"100%\" cellspacing=\"0\">");
		writer.write("<tr>");
		writer.write("<td class=\"orionSummaryHeader\" width=\"40%\">" + LocaleHelper.getLocalizedText("XeroxMFP.deviceName", locale) + "</td>");
		writer.write("<td class=\"orionSummaryHeader\" width=\"40%\">" + LocaleHelper.getLocalizedText("XeroxMFP.ip", locale) + "</td>");
		writer.write("<td class=\"orionSummaryHeader\" width=\"20%\">" + resultLabel + "</td>");
		writer.write("</tr>");
	}//createResultTable();

	private void closeResultTable(PrintWriter writer) {
		writer.write("</table>");
		writer.flush();
	}//closeResultTable();
	
	private void addResultGroup(PrintWriter writer, HashMap<String,String> data, int groupType) {
		if(data.size() > 0) {
			String status = LocaleHelper.getLocalizedText("XeroxMFP.successful", locale);
			String color = "black";
			
			switch (groupType) {
				case FAILED:
					status = LocaleHelper.getLocalizedText("XeroxMFP.failed", locale);
					color = "red";
					break;
				
				case PENDING:
					status = LocaleHelper.getLocalizedText("XeroxMFP.device.status.pending", locale);
					color = "black";
					break;
				
				case NOT_PROVISIONABLE:
					status = LocaleHelper.getLocalizedText("XeroxMFP.device.status.notEligible", locale);
					color = "gray";
					break;
				
				case UNKNOWN:
					status = LocaleHelper.getLocalizedText("XeroxMFP.unknown", locale);
					color = "gray";
					break;
				
				default:
					break;
			}
			
	        for (Iterator<Map.Entry<String,String>> it = data.entrySet().iterator(); it.hasNext();) {
	            Map.Entry<String,String> pairs = it.next();
	            writer.write("<tr>");
	            writer.write("<td class=\"orionSummaryColumn\" width=\"40%\">");
	            writer.write(pairs.getKey().toString());
	            writer.write("</td>");
	            writer.write("<td class=\"orionSummaryColumn\" width=\"40%\">");
	            writer.write(pairs.getValue().toString());
	            writer.write("</td>");
	            writer.write("<td class=\"orionSummaryColumn\" width=\"20%\"><span style=\"color:" + color + "\">" + status + "</span></td>");
	            writer.write("</tr>");
			}//for
		}//if
	}//addResultGroup()

	private String translateFailure(int result) {
		String resultStr = null;
		switch (result) {
			case FAILED_NO_PATH_TO_WEBAPP:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.noPathToWebApp", locale);
				break;
			case FAILED_IO_EXCEPTION:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.ioException", locale);
				break;
			case FAILED_NO_FIRMWARE:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.noFirmwareFound", locale);
				break;
			case FAILED_INCORRECT_FORMAT:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.incorrectFormat", locale);
				break;
			case FAILED_NULL_FIRMWARE_NAME:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.upload.failed.fileNameCorrupted", locale);
				break;
			default:
				resultStr = LocaleHelper.getLocalizedText("XeroxMFP.failed", locale);
				break;
		}//switch
		return resultStr;
	}//translateFailure

	/**
	 * Construct the path for the 'firmware' directory where all of the firmware
	 * files reside.
	 * @return A string with the path to the firmware directory or null if
	 * <code>webapp</code> doesn't appear in the path name.
	 */
	private String getFirmwareDir() {
		String pathToWebApp = DataManager.getInstance().getPathToWebApp();
		int index = pathToWebApp.lastIndexOf("webapp");
		StringBuffer firmwareDir = null;
		if (index != -1) {
			firmwareDir = new StringBuffer(pathToWebApp.substring(0, index));
			firmwareDir.append("firmware");
		}//if
		if (firmwareDir != null) {
			return firmwareDir.toString();
		}//if
		else {
			return null;
		}//else
	}//getFirmwareDir()

	/**
	 * This method unzips the file selected by the user and saves the first firmware
	 * file found in it to the firmware directory.
	 * 
	 * @param fileItem
	 * @param user
	 * @return
	 */
	private int decompressAndSave(OrionUploadFileItem fileItem, OrionUser user) {
		if (log.isDebugEnabled()) {
			log.debug("decompressAndSave() invoked.");
		}//if

		String firmwareDir = getFirmwareDir();
		if (firmwareDir == null) {
			return FAILED_NO_PATH_TO_WEBAPP;
		}//if

		// The name of the firmware file included in the zip file.
		String effectiveFirmware = null;

		byte[] buffer = new byte[2048];
       
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
	        zis = new ZipInputStream(fileItem.getInputStream());
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (log.isDebugEnabled()) {
                	log.debug("Unzipping: " + entry.getName());
				}//if
                int fileExtIndex = entryName.lastIndexOf('.');
                if (fileExtIndex != -1) {

                	// If the file is a firmware type file then use it otherwise
					// skip it and process the next file (if any).
                	if (FIRMWARE_EXT.equalsIgnoreCase(entryName.substring(fileExtIndex))) {

                        if (entryName.contains("/") || entryName.contains("\\")) {
                            entryName = entryName.substring(Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'))+1);
                        }//if
        				effectiveFirmware = firmwareDir + File.separator + entryName;
        				user.setAttribute("effectiveFirmware", effectiveFirmware);
        				if (log.isDebugEnabled()) {
        					log.debug("***************Effective firmware = " + effectiveFirmware);
        				}//if

        				File firmwareFile = new File(effectiveFirmware);
        				if (!firmwareFile.exists()) {
        					bos = new BufferedOutputStream(new FileOutputStream(firmwareFile), buffer.length);
        					int size;
        					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
        						bos.write(buffer, 0, size);
        					}//while
        					bos.flush();
        				}//if
                		
    					zis.closeEntry();

						// Break out of the decompressAndSave process assuming that
						// the file saved above is the correct firmware.  This assumption
						// may prove to be false.  That is, when the software update 
						// operation is processing the file it may be determined that it
						// is not the correct type.
            			break;
                	}//if
                }//if
            }//while
		}//try
		catch (IOException e) {
			if (log.isDebugEnabled()) {
				log.debug(e);
			}//if
			return FAILED_IO_EXCEPTION;
		}//catch
		finally {
			try {
				if (bos != null) {
					bos.close();
				}//if
				if (zis != null) {
					zis.close();
				}//if
			}//try
			catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug(e);
				}//if
			}//catch
		}//finally
		if (effectiveFirmware != null) {
			return SUCCEEDED;
		}//if
		else {
			return FAILED_NO_FIRMWARE;
		}//else
	}//decompressAndSave()
	
	public Response updateSoftwareFromServer (final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("updateSoftwareFromServer() INVOKED >>>>>>>>>>>>>>.");
		}//if
		
		DataManager.getInstance().activityDetected();
		OrionUser user = UserUtil.getOrionUser(request);
		PrintWriter writer = response.getWriter();
		
		String selectedFileName = request.getParameter("selectedFileName");
		if (log.isDebugEnabled()) {
			log.debug("SelectedFileName = |" + selectedFileName + "|");
		}//if
		if (log.isDebugEnabled() && selectedFileName != null && selectedFileName.length() >= 4) {
			log.debug("Extension = |" + selectedFileName.substring(selectedFileName.length() - 4));
		}//if
		
		int result = SUCCEEDED;
		if (selectedFileName == null) {
			result = FAILED_NULL_FIRMWARE_NAME;
			writer.write(LocaleHelper.getLocalizedText("XeroxMFP.failed", locale) + ": "
					+ translateFailure(result));
		}//if
		else if (selectedFileName.length() < 4
				|| !FIRMWARE_EXT.equalsIgnoreCase(selectedFileName.substring(selectedFileName.length() - 4))) {
			result = FAILED_INCORRECT_FORMAT;
			writer.write(LocaleHelper.getLocalizedText("XeroxMFP.failed", locale) + ": "
					+ translateFailure(result));
		}//else if
		else {
			
			//add the selected fileName to the directory path and set it to
			// the user's session.
			String effectiveFirmware = getFirmwareDir() + File.separator + selectedFileName;
			user.setAttribute("effectiveFirmware", effectiveFirmware);

			// Initialize all of the Maps containing data on the processing being done on the selected devices.			
			successfulDevices = new HashMap<String,String>();
			failedDevices = new HashMap<String,String>();
			timeoutDevices = new HashMap<String,String>();
			timeoutCmds = new ArrayList<SendFileCmd>();

			sendFirmwareToDevices(user);
			// remove entries from the timeouts list that are in the successful or failed lists.
			consolidateResults();
			
			String tableTitle = LocaleHelper.getLocalizedText("XeroxMFP.systemSoftwareUpdate.status",locale); 
			
			 createResultTable(writer, tableTitle);
	
             addResultGroup(writer,successfulDevices,SUCCESS);
             addResultGroup(writer,failedDevices,FAILED);
             addResultGroup(writer,timeoutDevices,UNKNOWN);
             closeResultTable(writer);
		}//else
		return ActionResponse.none();
	}//updateSoftwareFromServer()
	
	
	public Response removeSoftwareFromServer(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("removeSoftwareFromServer() INVOKED >>>>>>>>>>>>>>.");
		}//if
		PrintWriter writer = response.getWriter();		
		String selectedFileNames = request.getParameter("selectedFileNames");
		String[] fileNames = selectedFileNames.split(",");
		String firmwareDir = getFirmwareDir();
		
		ArrayList<String> successList = new ArrayList<String>();
		ArrayList<String> failedList = new ArrayList<String>();
	
		for (String name: fileNames) {
			String fullName = firmwareDir + System.getProperty("file.separator") + name;
			if (log.isDebugEnabled()) {
				log.debug("Removing: |" + fullName + "|");
			}//if
			File file = new File(fullName);
			if(file.exists() && file.isFile() && isInFirmwareDir(firmwareDir, file)) {
				if (log.isDebugEnabled()) {
					log.debug(name + "exists and is a file.");
				}//if
				if(file.delete()){
					if (log.isDebugEnabled()) {
						log.debug(name + "deleted.");
					}//if
					successList.add(name);
				}//if
				else{
					failedList.add(name);
					if (log.isDebugEnabled()) {
						log.debug(name + "failed to delete.");
					}//if
				}//else
				
			}//if
		}//for
		writeSimpleResults(writer, successList, true);
		writeSimpleResults(writer, failedList, false);
		return ActionResponse.none();
	}//removeSoftwareFromServer

	/**
	 * Checks that the given file lies directly in the firmware directory.
	 * @param dirName
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean isInFirmwareDir(String dirName, File file) throws IOException {
		String dirPath = new File(String.valueOf(dirName)).getCanonicalPath();
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && dirPath.equals(parent.getPath());
	}//isInFirmwareDir()

	private void writeSimpleResults(PrintWriter writer, ArrayList<String> list, boolean success) {
		if (list.size() == 0) {
			return;
		}//if
		
		String label = null;
		if (success) {
			label = LocaleHelper.getLocalizedText("XeroxMFP.systemSoftwareUpdate.removed.successfull",locale); 
		}//if
		else {
			label = LocaleHelper.getLocalizedText("XeroxMFP.systemSoftwareUpdate.removed.failed",locale); 			
		}//else
		
		writer.write("<b>" + label + "</b><br/>");
	
		for (String name: list) {
			writer.write(name + "<br/>");
		}//for
		writer.write("<br/>");
		
	}//writeSimpleResults()

	

	/**
	 * This method iterates through all of the selected devices, invokes a SendFileCmd
	 * asynchronously for each device and then waits for the commands to complete.
	 * 
	 * @param user The user whose session holds the selected devices and the firmware file.
	 * 
	 */
	private void sendFirmwareToDevices(OrionUser user) {

		if (log.isDebugEnabled()) {
			log.debug("sendFirmwareToDevices(): Starts.");
		}//if

		String[] effectiveUpdateIPs = (String[])user.getAttribute("effectiveUpdateIPs");
		DeviceMapperDataSource effectiveUpdateDataSource = (DeviceMapperDataSource)user.getAttribute("effectiveUpdateDataSource");
		String effectiveFirmware = (String)user.getAttribute("effectiveFirmware");

		ArrayList<AsyncCommandInfo> sendFileCmdInfos = new ArrayList<AsyncCommandInfo>();

		for (int i = 0; i < effectiveUpdateIPs.length; i++) {
			String effectiveIP = StringEscapeUtils.escapeHtml(effectiveUpdateIPs[i]);
			DeviceActionItem effectiveDevice = effectiveUpdateDataSource.get(effectiveIP);
			if (log.isDebugEnabled()) {
				log.debug("sendFirmwareToDevices(): effectiveIP = " + effectiveIP);
			}//if
			if (log.isDebugEnabled()) {
				log.debug("sendFirmwareToDevices(): effectiveDevice = " + effectiveDevice);
			}//if
			String effectiveDeviceName = effectiveDevice.getDeviceName();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fileName", effectiveFirmware);
			params.put("printerIP", effectiveIP);
			params.put("printerName", effectiveDeviceName);
			params.put("actionHandler", this);
			try {
				//Invoke the command asynchronously and get the resulting AsyncCommandInfo 
				// object which will be used to retrieve the Future object later.
				AsyncCommandInfo sendFileCmdInfo = OrionCore.getCommandInvoker().invokeAsync("xerox.sendFile", params, user);
				sendFileCmdInfos.add(sendFileCmdInfo);
			}//try
			catch (CommandException e) {
				if (log.isDebugEnabled()) {
					log.debug("sendFirmwareToDevices(): Exception - " + e.toString());
				}//if
				addFailedDeviceToMap(effectiveDeviceName, effectiveIP);
			}//catch
		}//for

		waitForSendFileCmds(sendFileCmdInfos);

		if (log.isDebugEnabled()) {
			log.debug("sendFirmwareToDevices(): Ends.");
		}//if

	}//sendFirmwareToDevices();

	private void waitForSendFileCmds(ArrayList<AsyncCommandInfo> cmdInfos) {
		//Now wait for each SendFileCmd to complete.  Move on after 5 minutes per command.
		// Commands that did not complete in time are recorded as timed out.
		for (AsyncCommandInfo info : cmdInfos) {
			Future<Object> futureResult = info.getFuture();
			try {
				futureResult.get(5, TimeUnit.MINUTES);
				if (log.isDebugEnabled()) {
					log.debug("waitForSendFileCmds(): Move on.");
				}//if
			}//try
			catch (Exception e) { //Most likely a TimeoutException
				if (log.isDebugEnabled()) {
					log.debug("waitForSendFileCmds(): Exception - " + e.toString() + ": " + e.getMessage());
				}//if
				timeoutCmds.add((SendFileCmd)info.getInvocationContext().getCommand());
			}//catch
		}//for
	}//waitForSendFileCmds

	/**
	 * This method sets the text of the first XML element with the name specified in the second
	 * parameter to the new value (specified in the third parameter).
	 * 
	 * @param doc
	 * @param eName
	 * @param eValue
	 */
    public static void setEValue(Document doc, String eName, String eValue) {
     Node pNode = doc.getElementsByTagName(eName).item(0);
     NodeList nList = pNode.getChildNodes();
     Node cNode = nList.item(0);
     if (cNode == null)
         pNode.appendChild(doc.createTextNode(eValue));
     else
         cNode.setNodeValue(eValue);
    }//setEValue()
    
	public Response activateMenuItem (final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("activateMenuItem()");
		}//if
		
		DataManager.getInstance().activityDetected();
		
		//We need to make sure that the proper renderer is used for this invocation
		attachRenderer(request);
		return ActionResponse.forward("/XeroxMFP", "/showXeroxDevices.jsp");
	}//activateMenuItem()
	
	DataSource dataSource = null;
	
	public  DataSource getDataSource() {
		return dataSource;
	}//getDataSource()
	
	public void setDataSource(DataSource dataSourceValue)
	{
		this.dataSource = dataSourceValue;
	}//setDataSource
	

	
	public void setDatabase(Database db) {
	}
	
	public void setDisplayer(DisplayAdapter displayer) {
	    
	}

	private Connection connection = null;
	private Locale locale = null;
	
	public void setConnection(final Connection connection) {
		if (log.isDebugEnabled()) {
			log.debug("setConnection()");
		}//if
		this.connection = connection;
	}
	
	public Connection getConnection() {
		return this.connection;
	}
	
	public void setLocale(Locale locale) {
		if (log.isDebugEnabled()) {
			log.debug("XeroxUIAction = " + this.toString());
		}//if
		if (log.isDebugEnabled()) {
			log.debug("Locale set to " + locale);
		}//if
		this.locale = locale;
	}
	
    public MultipartFormPolicy getMultipartFormPolicy() {
        MultipartFormPolicy policy = new MultipartFormPolicy();
        policy.setMaxUploadSize(XeroxUIActionHandler.XEROX_MAX_UPLOAD_SIZE);
        return policy;
    }

}
