package solvedex.gcfreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.domod.FactorFile;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.formats.reports.numeric.dow_aadtdf_month;
import solvedex.project.PsProjectCountData;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTimelessFileID;

/** Engine jobs: the traffic factor store, a project's count files and importing files into a project. */
class EngineJobsTest {

	static final Class<?> LOOKUP = lookupTest();
	static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() % 1_000_000 * 100);
	static GCFReaderApplication engine;

	static Class<?> lookupTest() {
		try {
			return Class.forName("solvedex.gcfreader.exports.ExportLookupTest");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@BeforeAll
	static void startEngine() throws Exception {
		Method m = LOOKUP.getDeclaredMethod("startEngine");
		m.setAccessible(true);
		m.invoke(null);
		engine = GCFReaderApplication.instance;
	}

	/** ExportLookupTest's station S1 file: vehicles of class 1, 1 and 3 on Tuesday 2024-03-05 08:00. */
	static RawTrafficDataPlusFilename trafficFile(Path dir) throws Exception {
		Method m = LOOKUP.getDeclaredMethod("trafficFile", Path.class, VehicleFieldsEnum[].class);
		m.setAccessible(true);
		return (RawTrafficDataPlusFilename) m.invoke(null, dir, new VehicleFieldsEnum[] { VehicleFieldsEnum.speed, VehicleFieldsEnum.vclass });
	}

	static long newProject() throws Exception {
		long id = NEXT_ID.incrementAndGet();
		engine.createProjectWithKnownProjectID(id, "Engine jobs " + id, System.currentTimeMillis());
		return id;
	}

	static List<String> fileNames(PsProjectCountData counts) throws Exception {
		List<String> result = new ArrayList<>();
		counts.iterateFilenames(f -> result.add(f.toString()));
		result.sort(null);
		return result;
	}

	@Test
	void factorStoreTurnsADownloadedCountFileIntoDayOfWeekFactors(@TempDir Path dir) throws Exception {
		// a factor file as the factor store sends it: three vehicles on a Tuesday, one on the Wednesday after
		RawTrafficDataPlusFilename f = trafficFile(dir);
		VehicleRec v = f.data.header.VV.create(1, RawFmtUtils.newGregorianCalendar(2024, 2, 6, 9).getTimeInMillis());
		v.speedKph = 50;
		v.setTCValue(1);
		f.data.addObservation(v);
		// only whole days count: the survey runs from Tuesday 00:00 to Thursday 00:00
		f.data.header.S.SR.set(RawFmtUtils.newGregorianCalendar(2024, 2, 5, 0).getTimeInMillis(),
				RawFmtUtils.newGregorianCalendar(2024, 2, 7, 0).getTimeInMillis());
		File factors = dir.resolve("factors.txt").toFile();
		RawTrafficDataFileTXTEncoder.writeData(factors, f.data);

		dow_aadtdf_month.AnnualFactorTable table = engine.getFactorStoreUtils().convertFactors(factors);
		// AADT 2: Tuesdays carry 3, Wednesdays 1
		assertEquals(2 / 3.0, table.getFactor(2, 2), 1e-9);
		assertEquals(2.0, table.getFactor(2, 3), 1e-9);
		assertNull(table.getFactor(2, 1));
		assertNull(table.getFactor(3, 2));

		List<TrafficFactorStoreUtils.FactorSet> sets = engine.getFactorStoreUtils().convertFactorSets(new ByteArrayInputStream(
				"[{\"id\":\"F7\",\"description\":\"Urban arterial\"},{\"id\":8,\"description\":\"Rural\"}]".getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, sets.size());
		assertEquals("F7", sets.get(0).ID);
		assertEquals("Urban arterial", sets.get(0).description);
		assertEquals("8", sets.get(1).ID);
	}

	@Test
	void systemFactorStoreKeepsOneFilePerTypeAndStation() throws Exception {
		// as convertlengthtovclass and the lengthtovclass action look the factor file up
		FactorFileStore store = engine.config.getSystemFactorStore();
		String station = "ENG" + NEXT_ID.incrementAndGet();
		FactorFile ff = store.getFile("lengthtovclass", station.toLowerCase());
		assertEquals(station, ff.objectID);
		assertFalse(store.hasFile("LengthToVClass", station));

		ff.file.getParentFile().mkdirs();
		ff.save(List.of("factor lines"));
		assertTrue(store.hasFile("LengthToVClass", station.toLowerCase()));
		assertTrue(store.getAll().stream().anyMatch(a -> a.typeID.equals("lengthtovclass") && a.objectID.equals(station)
				&& a.file.equals(ff.file)));
		assertNull(store.getFile("lengthtovclass", null));
	}

	@Test
	void projectCountFilesAreListedReplacedTaggedAndDeleted(@TempDir Path dir) throws Exception {
		long id = newProject();
		PsSingleProject p = engine.project(id);
		PsProjectCountData counts = p.counts();
		RawTrafficDataPlusFilename s1 = trafficFile(dir);
		RawTrafficDataFilename s2 = RawTrafficDataFilename.create("S2", s1.fileName.getStartDate(), 1);
		counts.postRawCountData(s1.fileName, s1.data, true);
		counts.postRawCountData(s2, s1.data, true);
		RawTrafficDataHeader header = new RawTrafficDataHeader();
		header.S.SI.set("S1");
		assertEquals(ImportFileResult.Status.success, engine.importFile.importBlankHeaderToProject(id, header, false).status);

		// listed by station as the workbench finds a station's first header file
		RawTrafficDataFilename headerName = RawTrafficDataFilename.createTimeless("S1", WKTimelessFileID.headeronly);
		assertEquals(List.of(headerName.toString(), s1.fileName.toString(), s2.toString()), fileNames(counts));
		List<RawTrafficDataFilename> timeless = new ArrayList<>();
		counts.iterateFilenames(f -> !(f.getStationID().equalsIgnoreCase("s1") && f.matches(WKTimelessFileID.headeronly) && timeless.add(f)));
		assertEquals(1, timeless.size());
		assertTrue(timeless.get(0).isTimeless());
		assertEquals(0, counts.getRawCountData(timeless.get(0), true).data.numberOfObservations());
		assertEquals(2, counts.getSummary().numberOfStations);

		// replacing a file
		RawTrafficData fewer = counts.getRawCountData(s2, true).data;
		assertEquals(3, fewer.numberOfObservations());
		RawTrafficData one = new RawTrafficData(fewer.header);
		one.addObservation(fewer.observations().get(0));
		counts.postRawCountData(s2, one, true);
		assertEquals(1, counts.getRawCountData(s2, true).data.numberOfObservations());

		// tags on a file
		p.tags().setValue(s2, 3, true, "Too|small");
		p.tags().setValue(s2, 5, true, null);
		p.tags().setValue(s2, 5, false, null);
		assertEquals("3", p.tags().getValues(s2).toString());
		assertEquals("Too small", p.tags().getValues(s2).get(3).note);
		assertEquals(0, p.tags().getValues(s1.fileName).size());

		// deleting a file sends it to the trash and clears its tags
		assertTrue(engine.removeFileFromProject(id, s2.toString()));
		assertFalse(counts.hasBoundFile(s2.toString()));
		assertEquals(0, p.tags().getValues(s2).size());
		assertEquals(1, counts.getTrashVersions(s2).size());
		assertEquals(List.of(headerName.toString(), s1.fileName.toString()), fileNames(counts));
		assertEquals(2, counts.removeAllBoundData());
		assertEquals(List.of(), fileNames(counts));
	}

	@Test
	void importingAFileAddsItToTheProject(@TempDir Path dir) throws Exception {
		long id = newProject();
		RawTrafficDataPlusFilename f = trafficFile(dir);
		File src = dir.resolve(f.fileName.toString()).toFile();

		ImportFileResult r = engine.importFile.toProject(id, src.getAbsolutePath(), false);
		assertEquals(ImportFileResult.Status.success, r.status);
		assertEquals(f.fileName.toString(), r.gcFilename.toString());
		assertEquals(3, r.numberOfBodyRecords);
		assertEquals(3, engine.project(id).counts().getRawCountData(f.fileName, true).data.numberOfObservations());
	}

	@Test
	void importRefusesExistingBadlyNamedAndUnreadableFiles(@TempDir Path dir) throws Exception {
		long id = newProject();
		RawTrafficDataPlusFilename f = trafficFile(dir);
		String path = dir.resolve(f.fileName.toString()).toString();
		engine.importFile.toProject(id, path, false);

		assertEquals(ImportFileResult.Status.fileexists, engine.importFile.toProject(id, path, false).status);
		assertEquals(ImportFileResult.Status.success, engine.importFile.toProject(id, path, true).status);

		Path badName = Files.copy(Path.of(path), dir.resolve("counts.txt"));
		assertEquals(ImportFileResult.Status.invalidfilename, engine.importFile.toProject(id, badName.toString(), false).status);

		RawTrafficDataFilename other = RawTrafficDataFilename.create("S9", f.fileName.getStartDate(), 1);
		Path garbage = Files.writeString(dir.resolve(other.toString()), "not a traffic file\n\u0000\u0001");
		ImportFileResult bad = engine.importFile.toProject(id, garbage.toString(), false);
		assertEquals(ImportFileResult.Status.errordecoding, bad.status);
		assertTrue(bad.ex != null);
		assertFalse(engine.project(id).counts().hasBoundFile(other.toString()));
	}
}
