/*
 * Tests for provisioning through the shared HostFixture. prepProvisionData checks the selection
 * and credentials and answers with an empty body or an error key; executeProvision then runs the
 * security client. Each test opens the device page first so the session holds the
 * xeroxDeviceDataSource that the requests name.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Provisioning through the security client, and the checks before it. */
class ProvisionTest {
	final HostFixture fixture = new HostFixture();

	static List<String> statuses() {
		return DataManager.getInstance().getDeviceList(Locale.US).stream()
				.map(item -> item.getDeviceName() + "=" + item.getRawStatus()).sorted().collect(Collectors.toList());
	}

	String prepare(String uids, String selectionType, String userName) throws Exception {
		return HostFixture.text(fixture.call("prepProvisionData", "UIDs", uids, "datasourceAttr", "xeroxDeviceDataSource",
				"selectionType", selectionType, "userName", userName, "password", "secret", "deviceUserName", "dev", "devicePassword", "devpass"));
	}

	@Test
	void provisionedDevicesArePendingUntilNewerDiscovery() throws Exception {
		discover(LOBBY, OFFICE, BASEMENT);
		fixture.showDevices();
		assertEquals("", prepare("127.0.0.21,127.0.0.23,127.0.0.24", "MULTIPLE", "operator"));
		String result = HostFixture.text(fixture.call("executeProvision"));

		// Eligible and failed devices become Pending in black; the not-eligible device is left as
		// it was, in gray.
		assertTrue(result.contains(statusRow("Lobby", "127.0.0.21", "black", "Pending")), result);
		assertTrue(result.contains(statusRow("Basement", "127.0.0.24", "black", "Pending")), result);
		assertTrue(result.contains(statusRow("Office", "127.0.0.23", "gray", "Not Eligible")), result);
		assertEquals(List.of("Basement=PENDING", "Lobby=PENDING", "Office=NOT_ELIGIBLE"), statuses());

		// Waits a few milliseconds so the next discovery is newer than the provisioning, which is
		// what moves devices out of Pending.
		Thread.sleep(5);
		discover(Files.readAllLines(devicesFile()).toArray(new String[0]));
		assertEquals(List.of("Basement=PROVISIONED", "Lobby=PROVISIONED", "Office=NOT_ELIGIBLE"), statuses());
	}

	@Test
	void credentialsReachTheSecurityClientAsTyped() throws Exception {
		// Swaps the client executable for a shell script that writes each argument on its own line
		// to a .args file beside it; the finally block restores the original bytes.
		Path client = new File(host.webapp, "xeroxClients/XeroxEPOxSecurityClient/ePOx-security-client.exe").toPath();
		byte[] original = Files.readAllBytes(client);
		Files.writeString(client, "#!/bin/sh\nprintf '%s\\n' \"$@\" > \"$0.args\"\n");
		try {
			discover(LOBBY);
			fixture.showDevices();
			fixture.call("prepProvisionData", "UIDs", "127.0.0.21", "datasourceAttr", "xeroxDeviceDataSource", "selectionType", "SINGLE",
					"userName", "operator", "password", "p&ss <1>", "deviceUserName", "dev", "devicePassword", "x\"y z");
			fixture.call("executeProvision");
		} finally {
			Files.write(client, original);
		}
		// The five arguments arrive intact and in this order, with &, <, >, quotes and spaces
		// unchanged.
		assertEquals(List.of("operator", "p&ss <1>", "dev", "x\"y z", "127.0.0.21"), Files.readAllLines(Path.of(client + ".args")));
	}

	@Test
	void provisioningChecksTheSelectionAndTheCredentials() throws Exception {
		discover(LOBBY);
		fixture.showDevices();
		// An unknown selection type, the admin user and the XeroxService user are each refused
		// with their own key.
		assertEquals("failedDueToSystem", prepare("127.0.0.21", "SOME", "operator"));
		assertEquals("adminCredentialsUsed", prepare("127.0.0.21", "SINGLE", "admin"));
		assertEquals("preCannedUserDeleted", prepare("127.0.0.21", "SINGLE", "XeroxService"));
	}
}
