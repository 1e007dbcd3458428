/*
 * Builds a project with two station files whose vehicles carry licence plates and axle spacings,
 * and loads each file into a new OD database through the plate loader. It checks lookups by plate
 * with look-alike characters, by prefix, by suffix and for all plates. The matched events then go
 * to LicensePlateAccuracyComputer, which groups them by axle count. HomographicCharacters is also
 * checked on its own, and an empty database for empty results and a refused plate path.
 */
package solvedex.gcod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.odb.LPSearchTypeEnum;
import solvedex.filemanager.odb.ODDatabase;
import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

/** Licence plates of a project's traffic files loaded into the OD database and matched, as the licence plate analysis window does. */
class ODMatchingTest {

	/**
	 * Every vehicle time below is an offset in minutes from T0.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();

	/** The database as the file manager opens it, with the loader its file receiver uses. */
	static class Db extends ODDatabase {
		Db(File dir) throws Exception {
			super(dir);
		}

		/**
		 * Gives the test access to newPlateLoader. The test asks for one loader per file and
		 * closes it once that file is loaded.
		 */
		RawTrafficDataFileDecoderCallback loader() throws Exception {
			return newPlateLoader();
		}
	}

	/** Station file with plates [plate, minutes after T0, axle spacings...]; a null plate is a vehicle without one. */
	static RawTrafficDataFilename post(PsSingleProject p, String station, Object[]... vehicles) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		d.header.VV.addField(VehicleFieldsEnum.idtag);
		d.header.VA.addField(AxleFieldsEnum.aspace);
		for (Object[] v : vehicles) {
			// Each vehicle sits on channel 1 at T0 plus its minutes, e.g. 11 gives T0 + 660000 ms.
			VehicleRec r = d.header.VV.create(1, T0 + ((Integer) v[1]) * 60_000L);
			// A null plate is stored as given; the count of 3 below counts only the distinct
			// plates SBI, AB123 and 5BI.
			r.setLicensePlate(null, (String) v[0]);
			for (int i = 2; i < v.length; i++)
				r.addAxle().aspaceMeters = (Double) v[i];
			d.addObservation(r);
		}
		// Start and stop are taken from the vehicle times before the file is posted.
		d.setStationStartStopFromObservations();
		RawTrafficDataFilename fn = RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(T0), 1);
		p.counts().postRawCountData(fn, d, true);
		return fn;
	}

	static Db loaded(Path dir) throws Exception {
		// Reuses the running application, or starts one from a config file in a new temporary
		// folder and prints any startup error.
		GCFReaderApplication engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("odmatching").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
		// A new id from the key generator gives this test a project of its own.
		PsSingleProject p = engine.createProjectWithKnownProjectID(engine.getKeyGen().next(), "Plates", T0);
		// Station a1 is written in lower case, yet its events report "A1".
		List<RawTrafficDataFilename> files = List.of(
				post(p, "a1", new Object[] { "SBI", 0, 0.0, 2.7 }, new Object[] { "AB123", 1, 0.0, 3.0 }, new Object[] { null, 2, 0.0, 2.5 }),
				post(p, "B2", new Object[] { "SBI", 10, 0.0, 2.8 }, new Object[] { "5BI", 11, 0.0, 3.5, 1.3, 6.0, 1.3 }));
		Db db = new Db(dir.resolve("od").toFile());
		for (RawTrafficDataFilename fn : files) {
			RawTrafficDataFileDecoderCallback loader = db.loader();
			p.counts().loadRawCountData(fn, loader);
			loader.close();
		}
		return db;
	}

	@Test
	void platesSeenAtTwoStationsAreFoundWithTheirLookAlikes(@TempDir Path dir) throws Exception {
		Db db = loaded(dir);

		// The region given as "AU" is listed as "au", and the ending search below accepts "au" as
		// well.
		assertEquals(List.of("au"), db.getRegionIDs());
		assertEquals(3, db.countPlates("AU"));
		Map<String, List<LicensePlateEvent>> found = db.findPlateEvents(LPSearchTypeEnum.matching, "AU", "SBI");
		// The matching search returns 8 spellings, the plate and its look-alikes, each mapped to
		// its events, possibly none, as for 581.
		assertEquals(8, found.size());
		List<LicensePlateEvent> sbi = found.get("SBI");
		assertEquals(2, sbi.size());
		// a1's event comes first, at T0, with its two axles and 2.7 m wheelbase.
		assertEquals("A1", sbi.get(0).stationID);
		assertEquals(T0, sbi.get(0).getTime());
		assertEquals(2, sbi.get(0).getNaxles());
		assertEquals(2.7, sbi.get(0).getWbase(), 1e-9);
		assertEquals("B2", sbi.get(1).stationID);
		assertEquals(1, found.get("5BI").size());
		assertEquals(0, found.get("581").size());
		assertEquals(List.of("5BI"), new ArrayList<>(db.findPlateEvents(LPSearchTypeEnum.starting, "AU", "5B").keySet()));
		assertEquals(List.of("AB123"), new ArrayList<>(db.findPlateEvents(LPSearchTypeEnum.ending, "au", "123").keySet()));
		assertEquals(new TreeSet<>(List.of("SBI", "5BI", "AB123")), new TreeSet<>(db.findPlateEvents(LPSearchTypeEnum.all, "AU", null).keySet()));
		assertEquals(2, db.findAllPlateEvents("AU", 2).size());

		List<LicensePlateEvent> all = new ArrayList<>(sbi);
		all.addAll(found.get("5BI"));
		LicensePlateAccuracyComputer.LicensePlateAccuracyComputerResult r = new LicensePlateAccuracyComputer().apply(all);
		assertEquals(2, r.best().naxles);
		// Two of the three events have two axles, so the best group is two-axle with accuracy 2/3
		// and average wheelbase (2.7 + 2.8) / 2 = 2.75.
		assertEquals(2.0 / 3, r.best().accuracy, 1e-9);
		assertEquals(2.75, r.best().getWBaseAvg(), 1e-9);
		assertNull(r.best().getWBaseStdDev());
		// The second group holds only 5BI's five-axle event, whose wheelbase is 12.1.
		assertEquals(5, r.items.get(1).naxles);
		assertEquals(12.1, r.items.get(1).getWBaseAvg(), 1e-9);
	}

	@Test
	void lookAlikesAndPlateFileRules(@TempDir Path dir) throws Exception {
		HomographicCharacters au = HomographicCharacters.AU();
		// A plate with no look-alike characters gives an empty list rather than itself.
		assertEquals(List.of(), au.apply("XYZ".toCharArray()));
		// Each character of "S1" has one look-alike, giving four spellings that include the plate
		// itself.
		assertEquals(List.of("SI", "5I", "S1", "51"), au.apply("S1".toCharArray()));
		assertEquals(4, au.apply("OO".toCharArray()).size());

		Db db = new Db(dir.resolve("od").toFile());
		// A new database returns empty results for an unknown plate and for a null plate.
		assertEquals(0, db.findPlateEvents("AU", "NONE").size());
		assertEquals(0, db.findPlateEventsWithHomograms("AU", null).size());
		// a plate value cannot reach outside the region's folder
		assertThrows(IllegalArgumentException.class, () -> db.findPlateEvents("AU", "X/../../../evil"));
		assertTrue(new LicensePlateAccuracyComputer().apply(List.of()).items.isEmpty());
	}
}
