package com.cymelia.epo;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.servlet.util.UserUtil;
import com.cymelia.epo.uiAction.DeviceActionItem;
import com.cymelia.epo.uiAction.DeviceMapperDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.util.FileSystemUtils;

import standin.ActionServlet;
import standin.Host;
import standin.Printer;
import standin.SupportSite;

/**
 * The extension started once for all tests, as the host start joins it: a work folder, the
 * support site (a copy of the sample one) as the proxy, printers on 127.0.0.21 and 127.0.0.22 and
 * the action servlet. Periodic discovery is unscheduled so that the tests run it themselves.
 */
public class HostFixture {
	public static final String LOBBY = "Lobby|Xerox WorkCentre 7855|ELIGIBLE|127.0.0.21|SN1";
	public static final String FLOOR = "Floor|Xerox WorkCentre 7845|PROVISIONED|127.0.0.22|SN2";
	public static final String OFFICE = "Office|Xerox ColorQube 8900|NOT_ELIGIBLE|127.0.0.23|SN3";
	public static final String BASEMENT = "Basement|Xerox Phaser 3610|FAILED|127.0.0.24|SN4";

	public static final Host host;
	public static final File supportFolder;
	static final ActionServlet servlet;

	static {
		try {
			File work = new File("target/test-host").getAbsoluteFile();
			FileSystemUtils.deleteRecursively(work);
			supportFolder = new File(work, "supportSite");
			FileSystemUtils.copyRecursively(new File("stubs/supportSite"), supportFolder);
			new SupportSite(supportFolder).useAsProxy();
			work.mkdirs();
			Files.writeString(new File(work, "devices.txt").toPath(), String.join("\n", LOBBY, FLOOR, OFFICE, BASEMENT) + "\n");
			host = new Host(work);
			for (String ip : new String[] { "127.0.0.21", "127.0.0.22" })
				new Printer(ip, new File(work, "printers"));
			host.start();
			DataManager.getInstance().waitForDataReady();
			host.engine.removeInternalTask("xerox.discoveryTask");
			servlet = new ActionServlet(host.beans);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public final MockHttpSession session = new MockHttpSession();

	/** Runs the action through the host's dispatch, in this fixture's session. */
	public MockHttpServletResponse call(String action, MockHttpServletRequest request) throws Exception {
		request.setServletPath("/" + action + ".do");
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	public MockHttpServletResponse call(String action, String... params) throws Exception {
		return call(action, request(params));
	}

	/** A request with these parameter names and values. */
	public static MockHttpServletRequest request(String... params) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/XeroxMFP/action.do");
		for (int i = 0; i < params.length; i += 2)
			request.addParameter(params[i], params[i + 1]);
		return request;
	}

	/** Opens the device page and lists its table, as the page's view does. */
	public List<DeviceActionItem> showDevices() throws Exception {
		call("executeShow");
		return ((DeviceMapperDataSource) user().getAttribute("xeroxDeviceDataSource")).get();
	}

	/** The console user of this fixture's session. */
	public OrionUser user() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		return UserUtil.getOrionUser(request);
	}

	/** A multipart request; each part is a control name and either a String field or a byte[] file. */
	public static MockHttpServletRequest multipart(Object... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i += 2) {
			boolean file = parts[i + 1] instanceof byte[];
			body.writeBytes(("--XYZ\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
					+ (file ? "; filename=\"firmware.zip\"\r\nContent-Type: application/zip" : "") + "\r\n\r\n").getBytes());
			body.writeBytes(file ? (byte[]) parts[i + 1] : ((String) parts[i + 1]).getBytes());
			body.writeBytes("\r\n".getBytes());
		}
		body.writeBytes("--XYZ--\r\n".getBytes());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/XeroxMFP/updateSoftware.do");
		request.setContentType("multipart/form-data; boundary=XYZ");
		request.setContent(body.toByteArray());
		return request;
	}

	/** Writes the devices file that the discovery client reads. */
	public static void devices(String... lines) throws Exception {
		Files.writeString(devicesFile(), String.join("\n", lines) + "\n");
	}

	public static Path devicesFile() {
		return new File(host.work, "devices.txt").toPath();
	}

	/** Runs one discovery, as the scheduler would. */
	public static void discover(String... lines) throws Exception {
		devices(lines);
		host.beans.getBean("xerox.discoveryTask", Runnable.class).run();
	}

	/** Each row of Xerox_MFP_log as "code|severity|description". */
	public static List<String> loggedErrors() throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = host.database.getConnection(OrionCore.getUserLoader().getDefaultTenantSystemUser());
				Statement statement = connection.createStatement();
				ResultSet result = statement.executeQuery("SELECT ErrorCode, Severity, ErrorDescription FROM Xerox_MFP_log ORDER BY ErrorCode")) {
			while (result.next())
				rows.add(result.getInt(1) + "|" + result.getInt(2) + "|" + result.getString(3));
		}
		return rows;
	}

	public static void execute(String sql, Object... values) throws Exception {
		try (Connection connection = host.database.getConnection(null); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.execute();
			connection.commit();
		}
	}

	/** The start of a device's row in a result table, up to its coloured status. */
	public static String statusRow(String name, String ip, String color, String status) {
		return ">" + name + "</td><td class=\"orionSummaryColumn\" width=\"40%\">" + ip
				+ "</td><td class=\"orionSummaryColumn\" width=\"20%\"><span style=\"color:" + color + "\">" + status;
	}

	public static String text(MockHttpServletResponse response) throws Exception {
		return response.getContentAsString(StandardCharsets.UTF_8);
	}
}
