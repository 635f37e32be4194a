/*
 * Drives the software update pages through the fixture's action calls. It checks what each action
 * forwards to, what it writes to the firmware folder and what each device receives. Every test
 * starts with two discovered devices selected, and later actions read that selection rather than
 * their own request parameters. Uploads are built in memory as zip files and sent as multipart
 * requests, and delivery is checked by polling the files a device stores.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cymelia.epo.ui.XeroxSelectBeans;
import com.cymelia.epo.uiAction.DeviceActionItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** The software update tabs, upload and update, update from a file, removal. */
class SoftwareUpdateTest {
	final HostFixture fixture = new HostFixture();
	/**
	 * Folder under the host's work directory where uploaded firmware is saved and from which the
	 * lists and removals read; tests also put files here directly.
	 */
	final File firmware = new File(host.work, "firmware");

	@BeforeEach
	void selectLobbyAndOffice() throws Exception {
		discover(LOBBY, OFFICE);
		fixture.showDevices();
		// Stores the selection of both devices; displayUploadAndUpdate later lists them from a
		// request that carries no UIDs.
		fixture.call("getSelectedDevices", "UIDs", "127.0.0.21,127.0.0.23", "datasourceAttr", "xeroxDeviceDataSource");
	}

	/**
	 * Takes names and contents in pairs, so zip("a.dlm", "A") makes one entry a.dlm holding A; an
	 * odd count fails on the missing content.
	 */
	static byte[] zip(String... namesAndContents) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try closes the stream before the bytes are read, which writes the zip's central
		// directory; without it the archive would be incomplete.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				zip.putNextEntry(new ZipEntry(namesAndContents[i]));
				zip.write(namesAndContents[i + 1].getBytes());
			}
		}
		return bytes.toByteArray();
	}

	/** Waits for the printer stand-in at that address to store the content. */
	void assertPrinterReceives(String ip, String content) throws Exception {
		// Up to 100 tries 50 ms apart, so about five seconds before failing; a match needs a file
		// named received- with exactly this content.
		for (int i = 0; i < 100; i++) {
			File[] received = new File(host.work, "printers/" + ip).listFiles((dir, name) -> name.startsWith("received-"));
			for (File file : received)
				if (content.equals(Files.readString(file.toPath())))
					return;
			Thread.sleep(50);
		}
		fail(ip + " received no " + content);
	}

	@Test
	void tabsShowTheSelectedDevicesAndTheFirmwareFiles() throws Exception {
		// A firmware file placed beforehand so both file lists have a known entry.
		Files.writeString(new File(firmware, "tabs.dlm").toPath(), "x");
		MockHttpServletRequest request = request("UIDs", "127.0.0.21,127.0.0.23", "datasourceAttr", "xeroxDeviceDataSource");
		assertEquals("/updateSoftwareTabs.jsp", fixture.call("getSelectedDevices", request).getForwardedUrl());
		// Tabs in the order the strip shows them; the nextTab value below must name one of these.
		assertEquals(List.of("UploadAndUpdate", "SelectAndUpdate", "ManageSoftware"), request.getAttribute("tabInfo"));

		request = request();
		assertEquals("/uploadAndUpdateContents.jsp", fixture.call("displayUploadAndUpdate", request).getForwardedUrl());
		assertEquals(List.of("Lobby", "Office"), Arrays.stream((DeviceActionItem[]) request.getAttribute("selectedDevices"))
				.map(DeviceActionItem::getDeviceName).collect(Collectors.toList()));
		// Leaving a tab forwards to the display action of the tab named by nextTab.
		assertEquals("/displaySelectAndUpdate.do", fixture.call("updateUploadAndUpdate", "nextTab", "SelectAndUpdate").getForwardedUrl());

		request = request();
		assertEquals("/selectAndUpdateContents.jsp", fixture.call("displaySelectAndUpdate", request).getForwardedUrl());
		XeroxSelectBeans list = (XeroxSelectBeans) request.getAttribute("firmwareList");
		// The select list carries a further fixed label besides the file, so only containment is
		// checked.
		assertTrue(list.getBeans().stream().map(list::getLabel).collect(Collectors.toList()).containsAll(List.of("Xerox Software", "tabs.dlm")));
		request = request();
		assertEquals("/manageSoftwareContents.jsp", fixture.call("displayManageSoftware", request).getForwardedUrl());
		list = (XeroxSelectBeans) request.getAttribute("firmwareList");
		assertTrue(list.getBeans().stream().map(list::getLabel).anyMatch("tabs.dlm"::equals));
	}

	@Test
	void uploadSavesTheFirstDlmAndSendsItToEachDevice() throws Exception {
		String response = HostFixture.text(fixture.call("updateSoftware",
				multipart("newFirmware", zip("readme.txt", "notes", "build/upload.dlm", "FIRMWARE-UPLOAD", "other.dlm", "SECOND"))));
		assertEquals("Lobby|127.0.0.21,Office|127.0.0.23,empty", response);
		// Saved under the entry's base name, without its build folder.
		assertEquals("FIRMWARE-UPLOAD", Files.readString(new File(firmware, "upload.dlm").toPath()));
		assertFalse(new File(firmware, "other.dlm").exists());
		assertPrinterReceives("127.0.0.21", "FIRMWARE-UPLOAD");

		// A zip made on Windows names its folders with backslashes.
		response = HostFixture.text(fixture.call("updateSoftware", multipart("newFirmware", zip("build\\R&D 1.dlm", "FIRMWARE-R&D"))));
		assertEquals("Lobby|127.0.0.21,Office|127.0.0.23,empty", response);
		// The backslash path still yields the base name, with the ampersand and the space kept as
		// they are.
		assertEquals("FIRMWARE-R&D", Files.readString(new File(firmware, "R&D 1.dlm").toPath()));
	}

	@Test
	void uploadErrorsAreReported() throws Exception {
		MockHttpServletRequest tooLarge = multipart("newFirmware", zip("a.dlm", "A"));
		// A declared length of 900000001 bytes is refused with the size message.
		tooLarge.addHeader("Content-Length", "900000001");
		assertEquals("Upload failed: the file size exceeds the limit.", HostFixture.text(fixture.call("updateSoftware", tooLarge)));
		assertEquals("Upload failed: The firmware file is empty.", HostFixture.text(fixture.call("updateSoftware", multipart("newFirmware", new byte[0]))));
		assertEquals("Upload failed: No firmware file was sent.", HostFixture.text(fixture.call("updateSoftware", multipart("comment", "none"))));
		// Here newFirmware is a plain text field, not a file.
		assertEquals("Upload failed: the file must be sent in the control named newFirmware.",
				HostFixture.text(fixture.call("updateSoftware", multipart("newFirmware", "firmware.zip"))));
		assertEquals("Failed: No firmware (.dlm) file was found in the zip file.",
				HostFixture.text(fixture.call("updateSoftware", multipart("newFirmware", zip("readme.txt", "notes")))));
	}

	@Test
	void updateFromAnExistingFileSendsIt() throws Exception {
		Files.writeString(new File(firmware, "S&M existing.dlm").toPath(), "FIRMWARE-EXISTING");
		// A name with an ampersand and a space is passed through unchanged.
		String table = HostFixture.text(fixture.call("updateSoftwareFromServer", "selectedFileName", "S&M existing.dlm"));
		assertTrue(table.contains(statusRow("Lobby", "127.0.0.21", "black", "Successful")), table);
		// Only the first device is expected to succeed; the second row reports a failure in red.
		assertTrue(table.contains(statusRow("Office", "127.0.0.23", "red", "Failed")), table);
		assertPrinterReceives("127.0.0.21", "FIRMWARE-EXISTING");

		assertEquals("Failed: The file name is missing or corrupted.", HostFixture.text(fixture.call("updateSoftwareFromServer")));
		assertEquals("Failed: The file is not a firmware (.dlm) file.", HostFixture.text(fixture.call("updateSoftwareFromServer", "selectedFileName", "notes.txt")));
		// A .dlm name with no file behind it still yields a status table, with the first device
		// failed.
		assertTrue(HostFixture.text(fixture.call("updateSoftwareFromServer", "selectedFileName", "missing.dlm"))
				.contains(statusRow("Lobby", "127.0.0.21", "red", "Failed")));
	}

	@Test
	void removeDeletesOnlyFilesInTheFirmwareFolder() throws Exception {
		Files.writeString(new File(firmware, "old.dlm").toPath(), "old");
		File outside = new File(host.work, "outside.dlm");
		Files.writeString(outside.toPath(), "keep");
		assertEquals("<b>Removed:</b><br/>old.dlm<br/><br/>",
				HostFixture.text(fixture.call("removeSoftwareFromServer", "selectedFileNames", "old.dlm,../outside.dlm")));
		assertFalse(new File(firmware, "old.dlm").exists());
		assertTrue(outside.exists());
	}
}
