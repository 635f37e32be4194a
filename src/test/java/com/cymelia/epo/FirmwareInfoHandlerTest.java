/*
 * Tests for FirmwareInfoHandler: version comparison, scheduling of the daily firmware update, and
 * the choice of firmware from support-site content. Parsing is fed both an in-memory XML stream
 * and files placed in the support-site copy that the fixture serves as the proxy.
 */
package com.cymelia.epo;

import static com.cymelia.epo.HostFixture.*;
import static com.cymelia.epo.helper.FirmwareInfoHandler.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cymelia.epo.helper.FirmwareInfoHandler;
import com.cymelia.epo.task.FirmwareInfoUpdateTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The firmware rules the details pages and the daily update rest on. */
class FirmwareInfoHandlerTest {
	final FirmwareInfoHandler handler = new FirmwareInfoHandler(Locale.US);

	/**
	 * Builds one Content block; the date argument is raw XML, so an empty string leaves out
	 * ReleaseDate and makes the entry incomplete.
	 */
	static String content(String category, String format, String version, String date) {
		return "<Content><Category>" + category + "</Category><FileFormat>" + format + "</FileFormat><FilePath>http://x/" + version
				+ "</FilePath><FileSize>1 MB</FileSize><Version>" + version + "</Version>" + date + "</Content>";
	}

	@Test
	void compareFirmwareVersion() {
		String avail = "073.030.075.34540";
		// Installed version first, available second. Lower third or fourth fields give out of
		// date, and higher ones give current. A first field of 073 against 075 is out of date but
		// against 074 unknown. A second field of 000 against 030 is out of date but 031 unknown,
		// and an unpadded 73 is unknown.
		assertEquals(CURRENT_STATUS, handler.compareFirmwareVersion(avail, avail));
		assertEquals(OUT_OF_DATE_STATUS, handler.compareFirmwareVersion("073.030.075.30000", avail));
		assertEquals(OUT_OF_DATE_STATUS, handler.compareFirmwareVersion("073.030.074.39999", avail));
		assertEquals(CURRENT_STATUS, handler.compareFirmwareVersion("073.030.076.10000", avail));
		assertEquals(OUT_OF_DATE_STATUS, handler.compareFirmwareVersion("073.030.079.34540", "073.030.080.10000"));
		assertEquals(CURRENT_STATUS, handler.compareFirmwareVersion("073.030.080.10000", "073.030.079.34540"));
		assertEquals(OUT_OF_DATE_STATUS, handler.compareFirmwareVersion(avail, "075.030.075.34540"));
		assertEquals(UNKNOWN_STATUS, handler.compareFirmwareVersion(avail, "074.030.075.34540"));
		assertEquals(OUT_OF_DATE_STATUS, handler.compareFirmwareVersion("073.000.075.34540", avail));
		assertEquals(UNKNOWN_STATUS, handler.compareFirmwareVersion("073.031.075.34540", avail));
		assertEquals(UNKNOWN_STATUS, handler.compareFirmwareVersion("73.030.075.34540", avail));
	}

	@Test
	void dailyUpdateIsScheduledForTheNextThreeOClock() {
		FirmwareInfoUpdateTask task = host.beans.getBean(FirmwareInfoUpdateTask.class);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		FirmwareInfoHandler.startFirmwareInfoUpdate(calendar);
		// The delay runs to the next 03:00: from 01:00 that is 2 hours, 7,200,000 ms; from 04:30
		// it is 22.5 hours into the next day, 81,000,000 ms.
		assertEquals(2 * 60 * 60 * 1000L, task.getInitialDelay());
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		calendar.set(Calendar.MINUTE, 30);
		FirmwareInfoHandler.startFirmwareInfoUpdate(calendar);
		assertEquals((22 * 60 + 30) * 60 * 1000L, task.getInitialDelay());
	}

	@Test
	void theFirstCompleteFirmwareZipWins() throws Exception {
		String xml = "<Contents>" + content("firmware", "PDF", "1", "<ReleaseDate>d</ReleaseDate>")
				+ content("firmware", "ZIP", "073.030.075.30000", "<ReleaseDate>d</ReleaseDate>")
				+ content("firmware", "ZIP", "073.030.075.34540", "<ReleaseDate>d</ReleaseDate>") + "</Contents>";
		// The PDF block is skipped and the first complete ZIP wins, even though a later one has a
		// higher version.
		assertEquals("073.030.075.30000", handler.processContent("s:1", new ByteArrayInputStream(xml.getBytes())).getVersion());

		// The path mirrors the request URL under the support-site copy, using the first and third
		// array entries.
		File incomplete = new File(supportFolder, "www.support.vendor.example/support/test-series/content/enus.xml@category=firmware&contentId=7");
		incomplete.getParentFile().mkdirs();
		Files.writeString(incomplete.toPath(), "<Contents>" + content("firmware", "ZIP", "073.030.075.30000", "") + "</Contents>");
		assertNull(handler.getFirmwareInfo(new String[] { "test-series", "", "7" }));
		assertNull(handler.getFirmwareInfo(new String[] { "no-such-series", "", "8" }));
	}
}
