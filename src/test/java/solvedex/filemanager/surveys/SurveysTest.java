/*
 * Exercises the survey manager's file-backed field team store, the local-folder transfer of its
 * events, and the decoding of RoadRunner 3 property sets. Each test gets its own temporary folder,
 * and the store is built on that folder's tech1 and temp subfolders. Store actions pass through
 * act(), which pauses after each call so that every recorded event has its own millisecond. The
 * first test opens a second store on the same folder to check what a restart reads back. The RR3
 * decoders are private, so decode() reaches them by reflection.
 */
package solvedex.filemanager.surveys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.fieldteam.surveys.EventFileCodec;
import solvedex.fieldteam.surveys.FieldTeamEvent;
import solvedex.fieldteam.surveys.FieldTeamEventActivityEnum;
import solvedex.fieldteam.surveys.FieldTeamJourney;
import solvedex.fieldteam.surveys.RoadTextureType;
import solvedex.filemanager.surveys.rr3.RR3FileInfo;
import solvedex.filemanager.surveys.rr3.RR3StartupInfo;
import solvedex.filemanager.surveys.rr3.RoadRunner3WIMShot;
import solvedex.traffic.formats.RawFmtUtils;

/** The survey manager's field team store as its screen drives it, the transfer of its events, and RoadRunner 3 records. */
class SurveysTest {

	/**
	 * Lets the lambdas given to act() throw checked exceptions, which Runnable does not allow.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** one user action; events of the same millisecond would share a file */
	static void act(Action a) throws Exception {
		// The event counts and visit order asserted later depend on each action being followed by
		// this pause.
		a.run();
		Thread.sleep(3);
	}

	static SurveyManagerDataStore_File store(Path dir) throws Exception {
		// The null first argument is passed as it stands. The user folder's name, tech1, is what a
		// journey later reports as its user ID.
		return new SurveyManagerDataStore_File(null, dir.resolve("tech1").toFile(), dir.resolve("temp").toFile());
	}

	static String today() {
		// Gives the day key in yyyy-MM-dd form, as the codec formats it. Journeys are looked up by
		// this key, and the transfer folder uses it to name its day subfolder.
		return EventFileCodec.newSimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
	}

	@Test
	void fieldTeamDayIsRecordedAndReadBackAsItsJourney(@TempDir Path dir) throws Exception {
		SurveyManagerDataStore_File ds = store(dir);
		act(() -> ds.createVehicle("van1"));
		act(() -> ds.visitStation(true, "S1"));
		act(() -> ds.scan(true, " C77 "));
		act(() -> ds.setSpeed(80));
		act(() -> ds.setNumberOfCounters(2));
		act(() -> ds.setSurfaceType(RoadTextureType.values()[0]));
		act(() -> ds.visitStation(false, "S1"));
		act(() -> ds.visitStation(true, "S2"));

		// The vehicle was created as "van1" and is looked up here as "Van1" and "VAN1", so IDs
		// match whatever their case; getID() later returns "VAN1".
		assertEquals(List.of(today()), ds.getDatesAsStr("Van1"));
		// The last argument is a time, and only visits after it are returned: 0 gives both visits,
		// while now plus one second gives none.
		FieldTeamJourney j = ds.getJourney("VAN1", today(), 0);
		assertEquals("tech1", j.getUserID());
		assertEquals(1, j.startVehicle.size());
		assertEquals(2, j.visits.size());
		FieldTeamJourney.VisitStation s1 = j.visits.get(0);
		assertEquals("S1", s1.getStationID());
		assertEquals(80, s1.getSpeedKph());
		assertEquals(2, s1.getCounters());
		assertEquals(RoadTextureType.values()[0], s1.getRoadTextureType());
		// The serial was scanned with surrounding spaces and is stored trimmed.
		assertEquals("C77", s1.scanin.get(0).getTargetID());
		assertEquals("S1", s1.departTo());
		assertEquals(0, ds.getJourney("VAN1", today(), System.currentTimeMillis() + 1000).visits.size());

		// the vehicle and location last to the next start
		SurveyManagerDataStore_File again = store(dir);
		assertTrue(again.hasCurrentVehicle());
		assertEquals("VAN1", again.getVehicleData().getID());
		assertEquals("S2", again.currentLocation.ID);
		assertTrue(again.currentLocation.isArrived());
		assertEquals("S2", again.getCurrentLocationAttributes().getStationID());
		// No counter count was set after arriving at S2, so the count is the plain value of 1, the
		// same as with no visit at all.
		assertEquals(1, again.getCurrentLocationAttributes().getCounters());
	}

	@Test
	void storeRefusesActionsWithoutVehicleLocationOrValue(@TempDir Path dir) throws Exception {
		SurveyManagerDataStore_File ds = store(dir);
		assertFalse(ds.hasCurrentVehicle());
		assertNull(ds.getVehicleData());
		// The vehicle is checked before the serial, so a scan with no vehicle fails on the vehicle
		// even though the serial is valid.
		assertEquals("No vehicle is selected", assertThrows(Exception.class, () -> ds.scan(true, "C1")).getMessage());
		assertEquals("No station is given", assertThrows(Exception.class, () -> ds.visitStation(true, " ")).getMessage());
		// Setting the speed needs an arrived location, and none exists before the first visit.
		assertEquals("There is no current location", assertThrows(Exception.class, () -> ds.setSpeed(60)).getMessage());
		assertTrue(ds.getDatesAsStr(null).isEmpty());
		// with no visit the location has its plain settings
		assertNull(ds.getCurrentLocationAttributes().getStationID());
		assertEquals(1, ds.getCurrentLocationAttributes().getCounters());
		act(() -> ds.createVehicle("V2"));
		// Once a vehicle exists, a blank serial is what gets refused.
		assertEquals("No serial number was scanned", assertThrows(Exception.class, () -> ds.scan(false, "")).getMessage());
	}

	@Test
	void eventsAndTheirFilesAreCopiedToTheTransferFolderAndMarkedSent(@TempDir Path dir) throws Exception {
		SurveyManagerDataStore_File ds = store(dir);
		act(() -> ds.createVehicle("van1"));
		act(() -> ds.visitStation(true, "S1"));
		File photo = Files.writeString(dir.resolve("gate.JPG"), "jpeg").toFile();
		File raw = Files.writeString(dir.resolve("S1.ec0"), "counts").toFile();
		ds.addFiles(List.of(photo, raw));

		List<FieldTeamEvent> events = ds.getVehicleData().getCurrentEvents();
		// There are four events: the vehicle's creation, the arrival at S1, and one for each added
		// file. The .JPG file is recorded as a profile photo and the .ec0 file as raw data.
		assertEquals(4, events.size());
		List<String> kinds = new ArrayList<>();
		SurveyManagerPlugin.TransferPath path = new SurveyManagerPlugin.TransferPath();
		path.dir = dir.resolve("server").toFile();
		for (FieldTeamEvent e : events) {
			kinds.add(e.getActivityID());
			assertFalse(e.getTransmitted());
			// A successful send returns "OK" and copies the event's file into server/VAN1/<today>.
			assertEquals("OK", new TransferToServer_LocalFileSystem().sendOneEvent(path, "VAN1", e));
			ds.setEventWasTransferred(e);
		}
		assertTrue(kinds.contains(FieldTeamEventActivityEnum.photo_profile.getActivityID()));
		assertTrue(kinds.contains(FieldTeamEventActivityEnum.rawdata.getActivityID()));
		File day = new File(new File(path.dir, "VAN1"), today());
		assertEquals("counts", Files.readString(day.toPath().resolve("S1.ec0")));
		assertEquals("jpeg", Files.readString(day.toPath().resolve("gate.JPG")));
		// The day folder holds six entries, and the two copied files are among them.
		assertEquals(6, day.list().length);
		for (FieldTeamEvent e : ds.getVehicleData().getCurrentEvents())
			assertTrue(e.getTransmitted());
	}

	static Object decode(String method, Properties p) throws Exception {
		// invoke() wraps anything the decoder throws in InvocationTargetException, which is why
		// the failing case below only asserts Exception.
		Method m = RoadRunner3WIMShot.RR3InfoDecoder.class.getDeclaredMethod(method, Properties.class);
		m.setAccessible(true);
		return m.invoke(null, p);
	}

	static Properties props(String... kv) {
		// The arguments alternate key and value. An odd count throws when it reads past the end of
		// the array.
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	@Test
	void roadRunnerRecordsWithoutADevice() throws Exception {
		// the counter's driver is not installed: the download and register commands cannot start
		assertThrows(ClassNotFoundException.class, RoadRunner3WIMShot::new);

		// Loose values are tolerated: a memory of "x" and a lane count of "-" both decode as 0,
		// and 23.9 degrees becomes 23.
		RR3StartupInfo s = (RR3StartupInfo) decode("toRR3StartupInfo", props("serial", "RR-9", "siteid", "S1", "info1", "N1", "running", "true",
				"time", "1700000000000", "files", "3", "battery", "87", "memory", "x", "lanecount_0", "12", "lanecount_1", "-", "degreesc", "23.9"));
		assertEquals("RR-9", s.serial);
		assertTrue(s.running);
		assertEquals(3, s.files);
		assertEquals(87, s.battery);
		assertEquals(0, s.memory);
		assertEquals(12, s.laneCounts[0]);
		assertEquals(0, s.laneCounts[1]);
		assertEquals(23, s.degreesc);
		// A set without serial, site and time fields is refused.
		assertThrows(Exception.class, () -> decode("toRR3StartupInfo", props("running", "false", "files", "1", "battery", "5")));

		// The month argument counts from zero: 2 gives the 03 month that appears in the expected
		// file name.
		long t = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();
		RR3FileInfo f = (RR3FileInfo) decode("toRR3FileInfo", props("id", "4", "siteid", "S1", "retrieved", "true", "timefrom", Long.toString(t),
				"minutes", "90", "size", "10240", "filename", "F0004.BIN"));
		// The local name joins the site, the start time as yyyyMMddHHmm and the file id, and keeps
		// the extension of the counter's file name.
		assertEquals("S1_202403050800_4.BIN", f.getLocalFileName());
		assertEquals(8192, f.getSize());
		assertEquals("2024-03-05 08:00", f.getTimeFrom());
		assertEquals("Y", f.getRetrievedStr());
		assertEquals("N", f.getIsLocalStr());
		// The 90 minutes of recording are shown as a duration, not as an end time.
		assertEquals("01h, 30m", f.getTimeTo());
	}
}
