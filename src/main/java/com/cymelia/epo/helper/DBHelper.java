/*
 * Holds static lookup tables for presenting device properties and error codes, and JDBC routines
 * that keep an error table, checking for an existing row before each change. Three arrays give the
 * display order of property names, while propNameLocaleMap and propValueMap turn raw names and
 * values into localization keys. logError and removeError each ask isErrorLogged first: logError
 * inserts only when the check finds no row, removeError deletes only when it finds one, and
 * removeOnConfirm applies removeError to a fixed list. Each routine works on a connection owned by
 * the caller, commits on it, and catches its database failures, logging them at debug level.
 */
package com.cymelia.epo.helper;

import com.mcafee.orion.core.util.IOUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DBHelper {

	/**
	 * Failures in the database routines below are reported only through this logger at debug
	 * level, so with debug off they leave no trace.
	 */
	static Logger					log			= Logger.getLogger (DBHelper.class);

	public final static String		XEROX_MFP_PROPERTIES_TABLE

												= "Xerox_MFP_AllProperties";

	/**
	 * Table of logged errors, with the columns Severity, Timestamp, ErrorCode and ErrorDescription
	 * as named by the insert in logError.
	 */
	public final static String		XEROX_MFP_ERRORS_TABLE

												= "Xerox_MFP_log";

	/**
	 * Property names of the fundamental group in display order; "BLANK_LINE" is not a key of
	 * propNameLocaleMap and HTTP is mapped to null there, so lookups for both return null.
	 */
	public final static String[]	FUNDAMENTAL_ORDER	  = new String[] {
		"DeviceModel", "IPAddress", "DeviceHostname",
		"HostnameRequested", "HostnameVerified", "SerialNumber", "MACAddress",
		"DomainNameRequested", "DomainNameVerified", "SoftwareVersion",
		"BLANK_LINE", "FTPMode", "HTTP", "LDAPPrimaryAddress",
		"LDAPAlternateAddress", "LPRLPD", "NTP", "POP3Server",
		"PowerCycleResetsToDefault", "RawIPPrinting", "ReceivePOP3Email",
		"SLP", "SMTPServer", "SNMPv3", "TCPIPv4", "TCPIPv6",
		"WebServiceDiscovery", "WebServiceMulticast", "WebServicePrint",
		"WebServiceScan" };

	/**
	 * Property names of the standard security group in display order; every entry has a key in
	 * propNameLocaleMap.
	 */
	public final static String[]	STANDARD_SECURITY_ORDER

												= new String[] {
		"Enabled802_1X", "CertificateKeyLength",
		"RSACertificateKeyLength", "ECDSACertificateKeyLength",
		"DiskEncryptionOfUserData", "FIPSModeEnabled", "IPAddressing",
		"IPFilteringRules", "IPSecEnabled", "SAAdminCredentials",
		"ScheduledOverwrite", "ScheduledJobDataRemoval",
		"SMTPConnectionEncryption", "SNMPCommunityStrings",
		"ForceTrafficOverSSL", "SSLCertificateExpirationDate" };

	/**
	 * Property names of the device settings group in display order, eleven entries, each with a
	 * key in propNameLocaleMap.
	 */
	public final static String[]	XEROX_ORDER			= new String[] {
		"EMailDomainRestricted", "EMailSendOnlyToSelf",
		"ImmediateImageOverwrite", "NetworkAuthenticationEnabled",
		"PostScriptPasswords", "USBPortsFront", "USBPortsRear", "XeroxAuditlog",
		"UserPermissions", "XeroxTouchUIServices", "PropsLastRetrieved" };

	/**
	 * Maps a raw property name to its localization key; it is public and mutable, filled once in
	 * the static block, and holds explicit null values for HTTP, NTP and SLP, so get returns null
	 * both for those and for unknown names, while containsKey tells them apart.
	 */
	public static HashMap<String, String>
									propNameLocaleMap	= new HashMap<String, String> ();

	public final static int			NUM_OF_LISTENING_PORTS	= 60;
	public final static String		LISTENING_PORT			= "ListeningPort";
	public final static String		LISTENING_PORT_KEY				= "XeroxMFP.device.details.group.listening.port";

	public final static int			NUM_OF_DISALLOWED_PORTS			= 19;
	public final static String		DISALLOWED_PORT					= "DisallowedPort";
	public final static String		DISALLOWED_PORT_KEY				= "XeroxMFP.device.details.group.disallowed.port.portNumber";

	/**
	 * Maps a raw property value to its localization key; lookup is exact and case-sensitive, so
	 * "Enabled" or "enabled " finds nothing, and phrases such as "Not Applicable" must match
	 * character for character.
	 */
	public static HashMap<String, String> propValueMap;

	/**
	 * Indexes into a split errorsMap value: "1|XeroxMFP.error.net4Missing" splits into the
	 * severity "1" at index 0 and the description key at index 1.
	 */
	public static final int				ERROR_SEVERITY				= 0;
	public static final int				ERROR_DESC_KEY				= 1;

	public static final int				NET_4_MISSING_ERROR			= -2146232576;
	public static final int				DISCOVERY_TIMED_OUT_ERROR	= -1;
	public static final int				NO_SUPERNODES_FOUND_ERROR	= -2;
	public static final int				PROXY_NOT_CONFIGURED_ERROR	= -3;
	/**
	 * Code stored by logError in place of any code errorsMap does not know; it is not a key of
	 * errorsMap itself, so passing it in directly yields the same severity 6 row.
	 */
	public static final int				UNKNOWN_ERROR				= -2000000000;

	/**
	 * Maps each known error code to a "severity|descriptionKey" string read by logError; four
	 * codes are mapped.
	 */
	static HashMap<Integer, String>		errorsMap;

	/**
	 * Codes that removeOnConfirm clears; the static block puts only DISCOVERY_TIMED_OUT_ERROR
	 * here.
	 */
	static ArrayList<Integer>			removeOnConfirmList;

	/**
	 * Runs once when the class loads, so the maps and list are filled before any static method
	 * reads them; propNameLocaleMap is created at its declaration, the other three collections
	 * here.
	 */
	static
	{
		propNameLocaleMap.put ("DeviceHostname",
																	"XeroxMFP.deviceHostname");
		propNameLocaleMap.put ("HostnameRequested",
																	"XeroxMFP.hostnameRequested");
		propNameLocaleMap.put ("HostnameVerified",
																	"XeroxMFP.hostnameVerified");
		propNameLocaleMap.put ("DomainNameRequested",
																	"XeroxMFP.domainNameRequested");
		propNameLocaleMap.put ("DomainNameVerified",
																	"XeroxMFP.domainNameVerified");
		propNameLocaleMap.put ("IPAddress",
																	"XeroxMFP.device.details.group.fundamental.ipAddress");
		propNameLocaleMap.put ("MACAddress",
																	"XeroxMFP.device.details.group.fundamental.macAddress");
		propNameLocaleMap.put ("SerialNumber",
																	"XeroxMFP.device.details.group.fundamental.serialNumber");
		propNameLocaleMap.put ("DeviceModel",
																	"XeroxMFP.device.details.group.fundamental.deviceModel");
		propNameLocaleMap.put ("TCPIPv4",
																	"XeroxMFP.device.details.group.fundamental.tcpIPV4");
		propNameLocaleMap.put ("TCPIPv6",
																	"XeroxMFP.device.details.group.fundamental.tcpIPV6");
		// A null value keeps HTTP as a key while giving it no localization key; NTP and SLP below
		// are handled the same way.
		propNameLocaleMap.put ("HTTP", null);
		propNameLocaleMap.put ("SNMPv3",
																	"XeroxMFP.device.details.group.fundamental.snmpV3");
		propNameLocaleMap.put ("LPRLPD",
																	"XeroxMFP.device.details.group.fundamental.lprLPD");
		propNameLocaleMap.put ("RawIPPrinting",
																	"XeroxMFP.device.details.group.fundamental.rawIPPrinting");
		propNameLocaleMap.put ("LDAPPrimaryAddress",
																	"XeroxMFP.device.details.group.fundamental.ldapPrimaryAddress");
		propNameLocaleMap.put ("LDAPAlternateAddress",
																	"XeroxMFP.device.details.group.fundamental.ldapAlternativeAddress");
		propNameLocaleMap.put ("SMTPServer",
																	"XeroxMFP.device.details.group.fundamental.smtpServer");
		propNameLocaleMap.put ("POP3Server",
																	"XeroxMFP.device.details.group.fundamental.pop3Server");
		propNameLocaleMap.put ("ReceivePOP3Email",
																	"XeroxMFP.device.details.group.fundamental.receiptEmailViaPop3");
		propNameLocaleMap.put ("NTP", null);
		propNameLocaleMap.put ("SLP", null);
		propNameLocaleMap.put ("FTPMode",
																	"XeroxMFP.device.details.group.fundamental.ftpMode");
		propNameLocaleMap.put ("WebServiceDiscovery",
																	"XeroxMFP.device.details.group.fundamental.webSvcDiscovery");
		propNameLocaleMap.put ("WebServiceMulticast",
																	"XeroxMFP.device.details.group.fundamental.webSvcMulticast");
		propNameLocaleMap.put ("WebServicePrint",
																	"XeroxMFP.device.details.group.fundamental.webSvcPrint");
		propNameLocaleMap.put ("WebServiceScan",
																	"XeroxMFP.device.details.group.fundamental.webSvcScan");
		propNameLocaleMap.put ("PowerCycleResetsToDefault",
																	"XeroxMFP.device.details.group.fundamental.powerCycleResetsToDefault");
		propNameLocaleMap.put ("SoftwareVersion",
																	"XeroxMFP.device.details.group.fundamental.softwareVersion");

		propNameLocaleMap.put ("Enabled802_1X",
																	"XeroxMFP.device.details.group.standardSec.8021xEnabled");
		propNameLocaleMap.put ("CertificateKeyLength",
																	"XeroxMFP.device.details.group.standardSec.certKeyLength");
		propNameLocaleMap.put ("RSACertificateKeyLength",
																	"XeroxMFP.device.details.group.standardSec.rsaCertKeyLength");
		propNameLocaleMap.put ("ECDSACertificateKeyLength",
																	"XeroxMFP.device.details.group.standardSec.ecdsaCertKeyLength");
		propNameLocaleMap.put ("DiskEncryptionOfUserData",
																	"XeroxMFP.device.details.group.standardSec.diskEncryptUserData");
		propNameLocaleMap.put ("FIPSModeEnabled",
																	"XeroxMFP.device.details.group.standardSec.fipEnabled");
		propNameLocaleMap.put ("ImmediateImageOverwrite",
																	"XeroxMFP.device.details.group.standardSec.iio");
		propNameLocaleMap.put ("IPAddressing",
																	"XeroxMFP.device.details.group.standardSec.ipAddressing");
		propNameLocaleMap.put ("IPFilteringRules",
																	"XeroxMFP.device.details.group.standardSec.ipFilterRules");
		propNameLocaleMap.put ("IPSecEnabled",
																	"XeroxMFP.device.details.group.standardSec.ipSecEnabled");
		propNameLocaleMap.put ("SAAdminCredentials",
																	"XeroxMFP.device.details.group.standardSec.saAdminCredentials");
		propNameLocaleMap.put ("SMTPConnectionEncryption",
																	"XeroxMFP.device.details.group.standardSec.smtpConnEncrypt");
		propNameLocaleMap.put ("SNMPCommunityStrings",
																	"XeroxMFP.device.details.group.standardSec.snmpComStrings");
		propNameLocaleMap.put ("ForceTrafficOverSSL",
																	"XeroxMFP.device.details.group.standardSec.forceTrafficOverSSL");
		propNameLocaleMap.put ("SSLCertificateExpirationDate",
																	"XeroxMFP.device.details.group.standardSec.sslCertExpDate");

		propNameLocaleMap.put ("EMailDomainRestricted",
																	"XeroxMFP.device.details.group.xeroxSettings.emailDomainRestricted");
		propNameLocaleMap.put ("EMailSendOnlyToSelf",
																	"XeroxMFP.device.details.group.xeroxSettings.emailSendOnlyToSelf");
		propNameLocaleMap.put ("NetworkAuthenticationEnabled",
																	"XeroxMFP.device.details.group.xeroxSettings.netAuthEnabled");
		propNameLocaleMap.put ("PostScriptPasswords",
																	"XeroxMFP.device.details.group.xeroxSettings.postscriptPass");
		propNameLocaleMap.put ("ScheduledOverwrite",
																	"XeroxMFP.device.details.group.xeroxSettings.scheduledOverwrite");
		propNameLocaleMap.put ("ScheduledJobDataRemoval",
																	"XeroxMFP.device.details.group.xeroxSettings.scheduledJobDataRemoval");
		propNameLocaleMap.put ("USBPortsFront",
																	"XeroxMFP.device.details.group.xeroxSettings.usbPortsFront");
		propNameLocaleMap.put ("USBPortsRear",
																	"XeroxMFP.device.details.group.xeroxSettings.usbPortsRear");
		propNameLocaleMap.put ("XeroxAuditlog",
																	"XeroxMFP.device.details.group.xeroxSettings.xeroxAuditLog");
		propNameLocaleMap.put ("UserPermissions",
																	"XeroxMFP.device.details.group.xeroxSettings.xeroxAuthUserPermission");
		propNameLocaleMap.put ("XeroxTouchUIServices",
																	"XeroxMFP.device.details.group.xeroxSettings.xeroxTouchUISvcs");
		propNameLocaleMap.put ("PropsLastRetrieved",
																	"XeroxMFP.device.details.group.xeroxSettings.propertiesLastRetrieved");

		propValueMap = new HashMap<String, String> ();
		propValueMap.put ("enabled",
																	"XeroxMFP.device.details.property.value.enabled");
		propValueMap.put ("disabled",
																	"XeroxMFP.device.details.property.value.disabled");
		propValueMap.put ("passive",
																	"XeroxMFP.device.details.property.value.passive");
		propValueMap.put ("active",
																	"XeroxMFP.device.details.property.value.active");
		propValueMap.put ("false",
																	"XeroxMFP.device.details.property.value.false");
		propValueMap.put ("true",
																	"XeroxMFP.device.details.property.value.true");
		propValueMap.put ("no minimum",
																	"XeroxMFP.device.details.property.value.noMin");
		propValueMap.put ("1024 bit minimum",
																	"XeroxMFP.device.details.property.value.1024BitMin");
		propValueMap.put ("2048 bit minimum",
																	"XeroxMFP.device.details.property.value.2048BitMin");
		propValueMap.put ("4096 bit minimum",
																	"XeroxMFP.device.details.property.value.4096BitMin");
		propValueMap.put ("256 bit minimum",
																	"XeroxMFP.device.details.property.value.256BitMin");
		propValueMap.put ("384 bit minimum",
																	"XeroxMFP.device.details.property.value.384BitMin");
		propValueMap.put ("static",
																	"XeroxMFP.device.details.property.value.static");
		propValueMap.put ("dynamic",
																	"XeroxMFP.device.details.property.value.dynamic");
		propValueMap.put ("set",
																	"XeroxMFP.device.details.property.value.set");
		propValueMap.put ("not set",
																	"XeroxMFP.device.details.property.value.notSet");
		propValueMap.put ("default",
																	"XeroxMFP.device.details.property.value.default");
		propValueMap.put ("not default",
																	"XeroxMFP.device.details.property.value.notDefault");
		propValueMap.put ("unknown",
																	"XeroxMFP.device.details.property.value.unknown");
		propValueMap.put ("locked",
																	"XeroxMFP.device.details.property.value.locked");
		propValueMap.put ("not locked",
																	"XeroxMFP.device.details.property.value.notLocked");
		propValueMap.put ("Yes - HTTP switched to HTTPS",
																	"XeroxMFP.device.details.property.value.yes.httpToHttps");
		propValueMap.put ("No - Allow HTTP and HTTPS",
																	"XeroxMFP.device.details.property.value.no.allowHttpAndHttps");
		propValueMap.put ("Not Applicable",
																	"XeroxMFP.device.details.property.value.notApplicable");

		errorsMap = new HashMap<Integer, String> ();
		// Severity 1 for NET_4_MISSING_ERROR and NO_SUPERNODES_FOUND_ERROR, 2 for the other two
		// codes; an unmapped code gets 6 in logError.
		errorsMap.put (NET_4_MISSING_ERROR,
																	"1|XeroxMFP.error.net4Missing");
		errorsMap.put (DISCOVERY_TIMED_OUT_ERROR,
																	"2|XeroxMFP.error.dicovery.timeout");
		errorsMap.put (NO_SUPERNODES_FOUND_ERROR,
																	"1|XeroxMFP.error.noSuperNodesAvailable");
		errorsMap.put (PROXY_NOT_CONFIGURED_ERROR,
																	"2|XeroxMFP.error.proxySettingsNotConfigured");

		removeOnConfirmList = new ArrayList<Integer> ();
		removeOnConfirmList.add (DISCOVERY_TIMED_OUT_ERROR);
	}

	/**
	 * Calls removeError for each listed code in turn; each call does its own check and commit and
	 * swallows its own failures, so one failed removal does not stop the rest.
	 */
	public static void removeOnConfirm (Connection dbConn) {
		for (Integer intObj : removeOnConfirmList) {
			removeError (dbConn, intObj.intValue ());
		}
	}

	/**
	 * Deletes the rows for a code only after isErrorLogged finds one; since that check returns
	 * false on any query failure, a failed check also skips the delete, and the caller gets no
	 * result or exception either way.
	 */
	public static void removeError (Connection dbConn,
																	int error) {
		if (isErrorLogged (dbConn, error)) {
			if (log.isDebugEnabled ())
				log.debug ("removeError(): " + error);
		} else
			return;

		// Binding the code as a parameter keeps the value out of the SQL text; only the constant
		// table name is concatenated.
		String query = "DELETE FROM " + DBHelper.XEROX_MFP_ERRORS_TABLE
																	+ " WHERE " + "ErrorCode" + " = ?";
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = dbConn.prepareStatement (query);
			preparedStatement.setInt (1, error);
			preparedStatement.executeUpdate ();
			// Commits on the caller's connection, so any other uncommitted work pending on it is
			// committed along with the delete.
			dbConn.commit ();
		} catch (Exception ex) {
			if (log.isDebugEnabled ())
				log.debug (ex.getMessage ());
		} finally {
			// Runs whether the update succeeded or threw, so the statement is released on both
			// paths.
			IOUtil.close (preparedStatement);
		}
	}

	/**
	 * Keeps at most one row per stored code. A repeat is ignored, so the stored Timestamp is
	 * that of the first report.
	 */
	public static void logError (Connection dbConn,
																	int error) {
		if (log.isDebugEnabled ())
			log.debug ("logError(): " + error);

		// Severity and key kept when the code has no entry in errorsMap.
		int severity = 6; // default
		String descKey = "XeroxMFP.error.unknown";

		// Example: -1 finds "2|XeroxMFP.error.dicovery.timeout", giving severity 2 and that key;
		// 42 finds nothing and takes the else branch.
		String valueSet = errorsMap.get (error);
		if (valueSet != null) {
			// The bar is escaped because split takes a regular expression, where a bare | matches
			// the empty string and would split between every character.
			String[] values = valueSet.split ("\\|");
			// This parse lies outside the try block, so a malformed map entry would throw
			// NumberFormatException to the caller.
			severity = Integer.parseInt (values[ERROR_SEVERITY]);
			descKey = values[ERROR_DESC_KEY];
		} else {
			// Example: codes 42 and 99 both become UNKNOWN_ERROR with severity 6, so the original
			// code is not stored, and once the first is logged the second is dropped by the check
			// below.
			error = UNKNOWN_ERROR;
		}

		// The check uses the stored code, after an unmapped one is replaced by UNKNOWN_ERROR.
		if (isErrorLogged (dbConn, error)) {
			return;
		}

		// insert error into log
		String query = "INSERT INTO " + DBHelper.XEROX_MFP_ERRORS_TABLE
																	+ " (Severity, Timestamp, ErrorCode, ErrorDescription)  " + "VALUES (?, ?, ?, ?)";
		PreparedStatement preparedStatement = null;
		try {
			// Severity, insertion time, stored code and description key fill the four placeholders
			// in that order.
			preparedStatement = dbConn.prepareStatement (query);

			preparedStatement.setInt (1, severity);
			// The timestamp comes from the JVM clock at insertion, not from when the error
			// occurred.
			preparedStatement.setTimestamp (2,						new Timestamp (System.currentTimeMillis ()));
			preparedStatement.setInt (3, error);
			// The description column receives a localization key, not display text.
			preparedStatement.setString (4, descKey);

			// executeUpdate returns the inserted row count, 1 for a successful single-row insert;
			// it is only logged.
			int numOfAffectedRows = preparedStatement.executeUpdate ();
			if (log.isDebugEnabled ())
				log.debug ("logError(): numOfAffectedRows = "
																	+ numOfAffectedRows);
			// Commits on the caller's connection, so any other pending work on it is committed
			// too.
			dbConn.commit ();
		} catch (Exception ex) {
			if (log.isDebugEnabled ())
				log.debug (ex.getMessage ());
		} finally {
			IOUtil.close (preparedStatement);
		}
	}

	/**
	 * Reports whether at least one row carries the code; any failure while preparing or running
	 * the query leaves the answer false, so logError then goes on to insert and removeError skips
	 * its delete.
	 */
	public static boolean isErrorLogged (Connection dbConn,
																	int error) {

		boolean errorLogged = false;

		String query = "SELECT * " + "FROM "
																	+ DBHelper.XEROX_MFP_ERRORS_TABLE + " "
																	+ "WHERE " + "ErrorCode" + " = ?";

		ResultSet result = null;
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = dbConn.prepareStatement (query);
			preparedStatement.setInt (1, error);

			result = preparedStatement.executeQuery ();
			// Only existence matters, so the first row decides and any further rows for the same
			// code are not read.
			if (result.next ()) {
				errorLogged = true;
			}
			// Commits even after this read, ending the transaction on the caller's connection and
			// committing any pending work there.
			dbConn.commit ();
		} catch (Exception ex) {
			if (log.isDebugEnabled ())
				log.debug (ex.getMessage ());
		} finally {
			try {
				// The result set is still null when prepare or execute failed, so it is closed
				// only if it was opened.
				if (result != null)
					result.close ();
				IOUtil.close (preparedStatement);
			} catch (SQLException e) {
				if (log.isDebugEnabled ())
					log.debug (e.getMessage ());
			}
		}

		if (log.isDebugEnabled ())
			log.debug ("isErrorLogged(): " + error + " : "
																	+ errorLogged);

		return errorLogged;
	}

}
