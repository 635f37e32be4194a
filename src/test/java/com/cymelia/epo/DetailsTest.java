/*
 * Tests for the details actions, run through the shared HostFixture. showMFPDetails is checked
 * against a hand-written properties row, and showSystemSoftwareMore against the firmware in the
 * support-site copy. Results are read back from request attributes, where each page group is a
 * list of XeroxPropertyInfo compared as strings.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cymelia.epo.helper.FirmwareInfo;
import com.cymelia.epo.uiAction.XeroxPropertyInfo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The device details page and the firmware details page. */
class DetailsTest {
	final HostFixture fixture = new HostFixture();

	/**
	 * Formats a row as name=value, adding |protocol|service only when a protocol is set, as on
	 * listening-port rows.
	 */
	static String row(XeroxPropertyInfo info) {
		return info.getName() + "=" + info.getValue() + (info.getProtocol() != null ? "|" + info.getProtocol() + "|" + info.getService() : "");
	}

	@SuppressWarnings("unchecked")
	static List<XeroxPropertyInfo> group(MockHttpServletRequest request, String name) {
		return (List<XeroxPropertyInfo>) request.getAttribute(name);
	}

	@Test
	void detailsShowTheGroupsPortsAndFirmwareStatus() throws Exception {
		discover(LOBBY, FLOOR);
		execute("DELETE FROM Xerox_MFP_AllProperties");
		// Port columns hold padded text. The assertions expect the padding and leading zeros
		// removed, N/A entries dropped, and ports ordered 80, 443, 9100 and renumbered from 01.
		// They also expect the single disallowed port 23 moved to entry 01 of 18, with the rest
		// reading Not found.
		execute("INSERT INTO Xerox_MFP_AllProperties (SerialNumber, DeviceModel, IPAddress, SoftwareVersion, HTTP, FIPSModeEnabled, "
				+ "ListeningPort01, ListeningPort02, ListeningPort03, ListeningPort04, DisallowedPort01, DisallowedPort02) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"SN1", "Xerox WorkCentre 7855", "127.0.0.21", "073.030.075.22000", "enabled", "Not Applicable",
				"00443 HTTPS - TCP Enabled", "N/A", "___80 HTTP - TCP Enabled (Filtered by IP address)", "09100 Raw - TCP Enabled", "N/A", "23");

		MockHttpServletRequest request = request("uid", "127.0.0.21");
		assertEquals("/detailedPage.jsp", fixture.call("showMFPDetails", request).getForwardedUrl());
		List<XeroxPropertyInfo> fundamental = group(request, "fundamentalSettings");
		assertEquals("Device Model=Xerox WorkCentre 7855", row(fundamental.get(0)));
		assertEquals("=", row(fundamental.get(10)));
		assertEquals("HTTP=Enabled", row(fundamental.get(12)));
		assertEquals("FIPS Mode Enabled=Not Applicable", row(group(request, "securitySettings").get(5)));
		assertEquals(List.of("Listening Port 01=80|HTTP|Enabled (Filtered by IP address)", "Listening Port 02=443|HTTPS|Enabled",
				"Listening Port 03=9100|Raw|Enabled"), group(request, "listeningPorts").stream().map(DetailsTest::row).toList());
		List<XeroxPropertyInfo> disallowed = group(request, "disallowedPorts");
		assertEquals(18, disallowed.size());
		assertEquals("Disallowed Port 01=23", row(disallowed.get(0)));
		assertEquals("Disallowed Port 02=Not found", row(disallowed.get(1)));
		// The stored version 073.030.075.22000 is older than 073.030.075.34540 from the support
		// site, hence code 2.
		assertEquals(2, request.getAttribute("softwareStatusCode"));
		assertEquals("Out of date", request.getAttribute("softwareStatus"));

		request = request("uid", "127.0.0.22");
		fixture.call("showMFPDetails", request);
		assertEquals("Data unavailable=", row(group(request, "listeningPorts").get(0)));
		assertEquals("Data unavailable", request.getAttribute("systemSoftware"));
	}

	@Test
	void firmwareDetailsShowTheSupportSitesFirmwareWhenOutOfDate() throws Exception {
		MockHttpServletRequest request = request("deviceModel", "Xerox WorkCentre 7855", "systemSoftware", "073.030.075.22000",
				"softwareStatusCode", "2", "softwareStatus", "Out of date");
		assertEquals("/systemSoftwareMorePage.jsp", fixture.call("showSystemSoftwareMore", request).getForwardedUrl());
		FirmwareInfo info = (FirmwareInfo) request.getAttribute("softwareInfo");
		assertEquals("073.030.075.34540|2016-03-10|540 MB|http://www.support.vendor.example/download/WC7800_073.030.075.34540.zip",
				info.getVersion() + "|" + info.getReleaseDate() + "|" + info.getFileSize() + "|" + info.getFilePath());

		// With a current version the page gets no firmware info and keeps the status it was given.
		request = request("deviceModel", "Xerox WorkCentre 7855", "systemSoftware", "073.030.075.34540",
				"softwareStatusCode", "1", "softwareStatus", "Current");
		fixture.call("showSystemSoftwareMore", request);
		assertNull(request.getAttribute("softwareInfo"));
		assertEquals("Current", request.getAttribute("softwareStatus"));
	}
}
