/*
 * Imports generated station counts into fresh projects and checks what the compare-counts
 * workbench builds from them. importCount makes one station file per call and imports it into a
 * project; project creates an empty project under a new key. Each test then opens the workbench by
 * project ID, reads its station records and the report of the active stations with annual data.
 * All tests share one engine: a running singleton is reused, otherwise one is started on a config
 * file in a new temporary directory.
 */
package solvedex.gcfreader.comparecounts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleTallyRec;

/** The compare-counts workbench as the engine opens it for a project: station records rebuilt from the project's counts, annual data compared. */
class CompareCountsTest {

	static GCFReaderApplication engine;

	@BeforeAll
	static void startEngine() throws Exception {
		// Reusing an existing instance lets this class share an engine already started by other
		// tests.
		engine = GCFReaderApplication.instance != null ? GCFReaderApplication.instance
				: GCFReaderApplication.initFromConfigFile(Files.createTempDirectory("comparecounts").resolve("config.properties").toFile(), null, null, false,
						new GCFReaderResourceFileHelper(), Throwable::printStackTrace);
	}

	/** A station file: yearly AADT tallies from 2022 on channel 1, or one 15 minute tally when aadt is empty. */
	static void importCount(long projectID, String station, int... aadt) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set(station);
		d.header.S.addChannel(1, 1, 1);
		// Without AADT values the file holds one 15 minute motorized tally of 12 vehicles, so the
		// station has no annual data.
		boolean annual = aadt.length > 0;
		d.header.T.TD = annual ? TallyDurationEnum.year : TallyDurationEnum.m15;
		d.header.T.TF.addField(annual ? TrafficMonitoringTallyFieldNamespace.aadt : TrafficMonitoringTallyFieldNamespace.motorized);
		long t0 = RawFmtUtils.newGregorianCalendar(2022, 0, 1, 0).getTimeInMillis();
		long t = t0;
		// One record per AADT value, each at the start of the next year; Math.max keeps one record
		// when no values are given.
		for (int i = 0; i < Math.max(1, aadt.length); i++) {
			t = RawFmtUtils.newGregorianCalendar(2022 + i, 0, 1, 0).getTimeInMillis();
			VehicleTallyRec r = d.header.T.create(1, 0, t);
			if (annual) r.trafficmonitoring.aadt = aadt[i];
			else r.trafficmonitoring.totalMotorized = 12;
			d.addTally(r);
		}
		// The station's recorded range runs from the first record to one minute past the last one.
		d.header.S.SR.set(t0, t + 60_000);
		RawTrafficDataFilename name = RawTrafficDataFilename.create(station, RawFmtUtils.newGregorianCalendar(t0), 1);
		assertEquals(ImportFileResult.Status.success, engine.importFile.toProject(projectID, d, name, true).status);
	}

	static long project() throws Exception {
		// Creates the project under the next generated key and returns its GC project ID, which
		// the imports and the workbench use.
		return engine.createProjectWithKnownProjectID(engine.getKeyGen().next(), "Compare", System.currentTimeMillis()).info().getGCProjectID();
	}

	@Test
	void workbenchComparesTheAnnualCountsOfTheActiveStations() throws Exception {
		long id = project();
		importCount(id, "A1", 1000, 1100);
		importCount(id, "b2", 2000, 1900);
		importCount(id, "Q3");

		CompareCountsWorkbench wb = engine.getCompareCountsWorkbench(id);
		CCWStationRecordList all = wb.getStationData();
		// Three stations in the list, but Q3 has only a 15 minute tally, so two have annual data.
		assertEquals(3, all.toStationIDs().length);
		assertEquals(2, all.getAnnualDataStations().toStationIDs().length);
		// nothing is active until the user picks stations
		assertNull(wb.getActiveAnnualReport());

		all.activateAll();
		NumericReportData r = wb.getActiveAnnualReport();
		// one series per active station with annual data, by year
		assertEquals(2, r.numberOfSeries());
		assertEquals("A1", r.getSeries(0).getTitle());
		assertEquals("b2", r.getSeries(1).getTitle());
		// One interval per year of AADT, so two; getValue takes series then interval, giving 1000
		// and 1100 for A1.
		assertEquals(2, r.X.numberOfIntervals());
		assertEquals(List.of(1000.0, 1100.0, 2000.0, 1900.0), List.of(r.getValue(0, 0).doubleValue(), r.getValue(0, 1).doubleValue(),
				r.getValue(1, 0).doubleValue(), r.getValue(1, 1).doubleValue()));
	}

	@Test
	void choicesLastWhenTheWorkbenchIsOpenedAgain() throws Exception {
		long id = project();
		importCount(id, "A1", 1000, 1100);
		importCount(id, "B2", 2000, 1900);
		CompareCountsWorkbench wb = engine.getCompareCountsWorkbench(id);
		// activate returns true for the station that was not yet active.
		for (CCWStationRecord s : wb.getStationData())
			if (s.getStationID().equals("B2")) assertTrue(s.activate());

		// A second workbench for the same project still shows B2 active, so the choice is kept
		// beyond one workbench object.
		CompareCountsWorkbench again = engine.getCompareCountsWorkbench(id);
		CCWStationRecordList all = again.getStationData();
		assertArrayEquals(new String[] { "B2" }, all.getActiveStations().toStationIDs());
		assertEquals("B2", again.getActiveAnnualReport().getSeries(0).getTitle());
		assertEquals(1, again.getActiveAnnualReport().numberOfSeries());
		// With no station active the report goes back to null.
		all.deactivateAll();
		assertNull(again.getActiveAnnualReport());
	}
}
