/*
 * Checks the extension's start and stop, its scheduled tasks and the discovery they run, through
 * the host's bean context, its task engine and the shared DataManager. Several tests run a
 * scheduled task directly rather than waiting for the engine. They then read the logged errors,
 * the device list or the task's timing.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cymelia.epo.exception.XeroxFailedToDiscoverException;
import com.cymelia.epo.task.DiscoveryTask;
import com.cymelia.epo.uiAction.DeviceActionItem;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Start and stop, periodic discovery, the daily firmware update, inactivity. */
class StartAndScheduleTest {
	final HostFixture fixture = new HostFixture();

	/**
	 * Device names in list order, read in US English.
	 */
	static List<String> names() {
		return DataManager.getInstance().getDeviceList(Locale.US).stream().map(DeviceActionItem::getDeviceName).collect(Collectors.toList());
	}

	@Test
	void startLogsOrClearsTheSupportSiteErrorAndStopUnschedules() throws Exception {
		XeroxInit init = host.beans.getBean(XeroxInit.class);
		String proxyPort = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
		// proxy read from http.proxyPort refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			init.afterPropertiesSet();
		} finally {
			// Restored in finally so a failed start cannot leave the broken proxy for later tests.
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertTrue(HostFixture.text(fixture.call("getErrors")).startsWith("-3|Unable to reach the Xerox support site."));
		assertTrue(host.engine.isScheduled(DiscoveryTask.TASK_ID));

		// A second start with the proxy restored reaches the site, clears the -3 error and loads
		// firmware versions.
		init.afterPropertiesSet();
		assertEquals("", HostFixture.text(fixture.call("getErrors")));
		assertEquals("073.030.075.34540", DataManager.getInstance().getFirmwareInfo("Xerox WorkCentre 7845").getVersion());
		assertTrue(host.engine.isScheduled("xerox.firmwareInfoUpdateTask"));

		init.destroy();
		assertFalse(host.engine.isScheduled(DiscoveryTask.TASK_ID));
		assertFalse(host.engine.isScheduled("xerox.firmwareInfoUpdateTask"));
	}

	@Test
	void discoveryListsTheClientsDevicesAndLogsItsExitCode() throws Exception {
		discover(LOBBY, OFFICE);
		assertEquals(List.of("Lobby", "Office"), names());

		// Without the devices file the next run fails and logs the entry -2000000000|6 with the
		// unknown-error key.
		Files.delete(devicesFile());
		host.beans.getBean(DiscoveryTask.class).run();
		assertTrue(loggedErrors().contains("-2000000000|6|XeroxMFP.error.unknown"));

		discover(FLOOR);
		// A successful run removes that entry and replaces the whole list.
		assertFalse(loggedErrors().contains("-2000000000|6|XeroxMFP.error.unknown"));
		assertEquals(List.of("Floor"), names());
	}

	@Test
	void aBadDiscoveryLineAbortsTheRun() throws Exception {
		discover(LOBBY);
		devices(OFFICE, "Broken|Xerox WorkCentre 7855|ELIGIBLE|127.0.0.29");
		// One unreadable line fails the whole discovery, and the previous list of one device
		// stays.
		assertThrows(XeroxFailedToDiscoverException.class, () -> DataManager.getInstance().discoverDevices());
		assertEquals(List.of("Lobby"), names());
	}

	@Test
	void dailyUpdateReadsTheSupportSiteAgain() throws Exception {
		Path content = new File(supportFolder, "www.support.vendor.example/support/workcentre-7800-series/content/enus.xml@category=firmware&contentId=130910").toPath();
		String original = Files.readString(content);
		try {
			// Edits the saved page in place, so the finally block must restore it and rerun the
			// task before other tests read the versions.
			Files.writeString(content, original.replace("<Version>073.030.075.34540", "<Version>073.030.076.10000"));
			host.beans.getBean("xerox.firmwareInfoUpdateTask", Runnable.class).run();
			assertEquals("073.030.076.10000", DataManager.getInstance().getFirmwareInfo("Xerox WorkCentre 7855").getVersion());
		} finally {
			Files.writeString(content, original);
			host.beans.getBean("xerox.firmwareInfoUpdateTask", Runnable.class).run();
		}
	}

	@Test
	void inactivitySlowsDiscoveryAndActivityRestoresIt() throws Exception {
		DiscoveryTask discovery = host.beans.getBean(DiscoveryTask.class);
		try {
			discover(LOBBY);
			fixture.call("activateMenuItem");
			assertTrue(host.engine.isScheduled("xerox.inactivityTask"));

			host.beans.getBean("xerox.inactivityTask", Runnable.class).run();
			// Inactivity stretches both the wait and the first delay, and the inactivity task
			// unschedules itself.
			assertEquals(DataManager.INACTIVE_DISCOVERING_DELAY, discovery.getWaitInterval());
			assertEquals(DataManager.INACTIVE_DISCOVERING_DELAY, discovery.getInitialDelay());
			assertFalse(host.engine.isScheduled("xerox.inactivityTask"));

			discover(LOBBY);
			fixture.call("activateMenuItem");
			// Activity brings back a 30 s wait (30 * 1000 ms) and an immediate first run.
			assertEquals(30 * 1000, discovery.getWaitInterval());
			assertEquals(0, discovery.getInitialDelay());
			assertTrue(host.engine.isScheduled(DiscoveryTask.TASK_ID));
		} finally {
			// Removes the rescheduled discovery so it does not keep running after the test.
			host.engine.removeInternalTask(DiscoveryTask.TASK_ID);
		}
	}
}
