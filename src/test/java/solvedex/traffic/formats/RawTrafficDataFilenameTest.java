/*
 * Tests how RawTrafficDataFilename builds and parses names of the form
 * station_yyyyMMddHHmm_fileID.txt, and the timeless names whose date part is all zeros and whose
 * file ID comes from WKTimelessFileID.
 */
package solvedex.traffic.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The name a traffic file is stored under: station, start time and file ID. */
class RawTrafficDataFilenameTest {

	@Test
	void nameCarriesStationStartAndFileID() {
		// Month 0 is January; 13:00 plus 45 minutes gives the "202401311345" date part.
		long start = RawFmtUtils.newGregorianCalendar(2024, 0, 31, 13).getTimeInMillis() + 45 * 60_000L;
		RawTrafficDataFilename fn = RawTrafficDataFilename.create("1234", RawFmtUtils.newGregorianCalendar(start), 5);
		assertEquals("1234_202401311345_5.txt", fn.toString());

		RawTrafficDataFilename back = new RawTrafficDataFilename();
		// Leading folders are expected to be ignored when parsing.
		assertTrue(back.fromString("/data/project/" + fn));
		assertEquals("1234", back.getStationID());
		assertEquals(start, back.getStartDate().getTimeInMillis());
		assertEquals(5, back.fileID);
		assertFalse(back.isTimeless());

		RawTrafficDataFilename header = RawTrafficDataFilename.createTimeless("1234", WKTimelessFileID.headeronly);
		assertEquals("1234_000000000000_0.txt", header.toString());
		RawTrafficDataFilename day = new RawTrafficDataFilename("1234_000000000000_4.txt");
		assertTrue(day.isTimeless());
		assertTrue(day.matches(WKTimelessFileID.recentday));
		assertFalse(day.matches(WKTimelessFileID.headeronly));
	}

	@Test
	void malformedNamesAreFlagged() {
		RawTrafficDataFilename fn = new RawTrafficDataFilename();
		// The error flags record which rule failed: a missing file ID, or text after it.
		assertFalse(fn.fromString("1234_202401311345.txt"));
		assertTrue(fn.errorMissingFileID);
		assertFalse(fn.fromString("1234_202401311345_5_copy.txt"));
		assertTrue(fn.errorInfoAfterDate);
		assertFalse(fn.fromString("1234_202401311345_x.txt"));
		assertFalse(fn.fromString("notes.txt"));
		// a date-only name part starts at midnight
		assertTrue(fn.fromString("A-1_20240131_2.txt"));
		assertEquals("A-1", fn.getStationID());
		assertEquals("202401310000", fn.getDateTimePart());
	}
}
