/*
 * Tests for the device page through the shared HostFixture. They cover the page actions and the
 * renderer stored in the user's session, and the data source's search, filter and sort. They also
 * cover a device-list read that blocks until discovery runs, and the error log with its clean-up
 * action. Discovery is run by hand each time, since the fixture unschedules it.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.ui.control.TreeDataProvider;
import com.mcafee.orion.core.ui.control.table.TableCellRendererImpl;
import com.cymelia.epo.helper.DBHelper;
import com.cymelia.epo.task.DiscoveryTask;
import com.cymelia.epo.uiAction.DeviceActionItem;
import com.cymelia.epo.uiAction.DeviceMapperDataSource;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The device page, its search, filter and sort, refresh, and the error log. */
class DevicePageTest {
	final HostFixture fixture = new HostFixture();

	static List<String> names(List<DeviceActionItem> items) {
		return items.stream().map(DeviceActionItem::getDeviceName).collect(Collectors.toList());
	}

	@Test
	void devicePageShowsTheTableWithColouredStatus() throws Exception {
		discover(LOBBY, BASEMENT);
		MockHttpServletRequest request = request();
		assertEquals("/showXeroxDevices.jsp", fixture.call("executeShow", request).getForwardedUrl());

		OrionUser user = fixture.user();
		assertEquals("Xerox MFP Devices", ((TreeDataProvider) user.getAttribute("optionLister")).getRoot().getChildren().get(0).getLabel());
		DeviceMapperDataSource dataSource = (DeviceMapperDataSource) user.getAttribute("xeroxDeviceDataSource");
		// The renderer is found under a session attribute whose name the action puts in the
		// request attribute cellRendererAttr.
		TableCellRendererImpl renderer = (TableCellRendererImpl) user.getAttribute((String) request.getAttribute("cellRendererAttr"));
		List<DeviceActionItem> rows = dataSource.get();
		assertEquals(List.of("Basement", "Lobby"), names(rows));
		assertEquals("<span style=\"color:red\" title=\"Failed\">Failed</span>", renderer.formatCell(dataSource.getDisplayAdapter(null), "status", rows.get(0)));

		assertEquals("/showXeroxDevices.jsp", fixture.call("activateMenuItem").getForwardedUrl());
		assertEquals("/showXeroxDevices.jsp", fixture.call("backToExtensionHome").getForwardedUrl());
	}

	@Test
	void searchFilterAndSortApplyInTurn() throws Exception {
		// Each line is name|model|status|IP|serial; Ghost's IP field is the text UNREACHABLE.
		discover(LOBBY, FLOOR, OFFICE, BASEMENT, "Ghost|Xerox Phaser 3610|FAILED|UNREACHABLE|SN5");
		DeviceMapperDataSource dataSource = host.beans.getBean(DeviceMapperDataSource.class);
		try {
			// Search is case-insensitive and matches shown text: WORKCENTRE finds both WorkCentre
			// models, and "not eligible" finds Office through its shown status, not the raw
			// NOT_ELIGIBLE.
			dataSource.setSearchString("WORKCENTRE");
			assertEquals(List.of("Floor", "Lobby"), names(dataSource.get()));
			// A direction of 1 sorts descending, reversing the default order; the finally block
			// restores 0.
			dataSource.setSortColumn("deviceName", 1);
			assertEquals(List.of("Lobby", "Floor"), names(dataSource.get()));
			dataSource.setSearchString("not eligible");
			assertEquals(List.of("Office"), names(dataSource.get()));
			dataSource.setSearchString("unreachable");
			assertEquals(List.of("Ghost"), names(dataSource.get()));

			dataSource.setSearchString("");
			dataSource.setFilter("FAILED");
			dataSource.setSortColumn("serial", 1);
			assertEquals(List.of("Ghost", "Basement"), names(dataSource.get()));
			// An unknown filter id leaves the previous filter in place.
			dataSource.setFilter("NO_SUCH_FILTER");
			assertEquals("FAILED", dataSource.getFilter().getId());
		} finally {
			// The data source is a shared bean, so its search, filter and sort are reset for the
			// other tests.
			dataSource.setSearchString("");
			dataSource.setFilter("ALL");
			dataSource.setSortColumn("deviceName", 0);
		}
	}

	@Test
	void refreshWaitsForTheNextDiscovery() throws Exception {
		discover(LOBBY);
		fixture.call("updateDeviceTableData");
		devices(LOBBY, OFFICE);
		// getDeviceList is read on another thread because, after updateDeviceTableData, it waits
		// for the next discovery. It is still waiting after 500 ms and returns the new devices
		// file once the task runs.
		CompletableFuture<List<DeviceActionItem>> next = CompletableFuture.supplyAsync(() -> DataManager.getInstance().getDeviceList(Locale.US));
		Thread.sleep(500);
		assertFalse(next.isDone());
		host.beans.getBean(DiscoveryTask.class).run();
		assertEquals(List.of("Lobby", "Office"), names(next.get(10, TimeUnit.SECONDS)));
	}

	@Test
	void errorsAreListedAndTheTimeoutIsClearedOnConfirm() throws Exception {
		try (Connection connection = host.database.getConnection(null)) {
			// Five entries with three codes leave three rows. The unknown code 42 is stored as
			// -2000000000 with severity 6, and getErrors lists each code once, in ascending
			// severity.
			DBHelper.logError(connection, DBHelper.DISCOVERY_TIMED_OUT_ERROR);
			DBHelper.logError(connection, DBHelper.NO_SUPERNODES_FOUND_ERROR);
			DBHelper.logError(connection, DBHelper.NO_SUPERNODES_FOUND_ERROR);
			DBHelper.logError(connection, 42);
			DBHelper.logError(connection, 42);
			assertEquals("-2|No discovery super nodes were found.|-1|Device discovery timed out.|-2000000000|An unknown error occurred.",
					HostFixture.text(fixture.call("getErrors")));
			assertEquals(List.of("-2000000000|6|XeroxMFP.error.unknown", "-2|1|XeroxMFP.error.noSuperNodesAvailable", "-1|2|XeroxMFP.error.dicovery.timeout"), loggedErrors());

			// Confirming removes only the timeout row, code -1.
			fixture.call("cleanUpErrors");
			assertEquals(List.of("-2000000000|6|XeroxMFP.error.unknown", "-2|1|XeroxMFP.error.noSuperNodesAvailable"), loggedErrors());
		} finally {
			execute("DELETE FROM Xerox_MFP_log");
		}
	}
}
