/*
 * Builds OnlineQCReportData from a saved count file or from data in memory, with or without a rule
 * set. It checks the text printer's summary and detail lines and the number format, which rounds
 * by magnitude. results reduces a report's checks to "ID=result" strings, so a rule set's pass,
 * fail and skip outcomes compare as one list.
 */
package solvedex.traffic.onlineqc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleTallyRec;

/** The quality check the Traffic Server uplink runs on each count file before posting it. */
class OnlineQCTest {

	/**
	 * Base time shared by every tally and the SR start.
	 */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 5, 8).getTimeInMillis();

	/** Station Q1, two channels, 15 minute motorized tallies: channel 1 counts 10 and 30, channel 2 the given counts. */
	static RawTrafficData tallies(int... channel2) throws Exception {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("Q1");
		d.header.S.addChannel(1, 1, 1);
		d.header.S.addChannel(2, 5, 2);
		d.header.T.TD = TallyDurationEnum.m15;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// Loop index 0 and 1 become channels 1 and 2; channel 2's counts come from the caller.
		int[][] counts = { { 10, 30 }, channel2 };
		for (int ch = 0; ch < 2; ch++)
			for (int i = 0; i < counts[ch].length; i++) {
				// Tallies take period IDs 1, 2, … with the same base time T0.
				VehicleTallyRec t = d.header.T.create(ch + 1, i + 1, T0);
				t.trafficmonitoring.totalMotorized = counts[ch][i];
				d.addTally(t);
			}
		// Set after the tallies, to a 30-minute range.
		d.header.S.SR.set(T0, T0 + 30 * 60_000L);
		return d;
	}

	static File write(Path dir, RawTrafficData d) throws Exception {
		// The file name is built from station Q1, T0 and file ID 1, the naming the program writes.
		File f = dir.resolve(RawTrafficDataFilename.create("Q1", RawFmtUtils.newGregorianCalendar(T0), 1).toString()).toFile();
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	@Test
	void countFileGetsSummaryAndChecks(@TempDir Path dir) throws Exception {
		File f = write(dir, tallies(4, 6));
		OnlineQCReportData report = OnlineQCReportData.buildReport(f.getAbsolutePath(), null);
		TextReportPrinter.StringOutputs out = new TextReportPrinter().toStrings(report, new NumericDataFormat());

		assertTrue(out.isValid);
		List<String> summary = List.of(out.toSummary().split("\n"));
		assertEquals("Station ID    : Q1", summary.get(0));
		assertEquals("Channels      : 2", summary.get(1));
		assertEquals("Tally Period  : 15 minutes", summary.get(2));
		assertEquals("Tallies       : 4", summary.get(3));
		assertEquals("Time Recorded : 1.000 hours", summary.get(4));
		int motorized = summary.indexOf("[motorized]");
		assertTrue(motorized > 0, out.toSummary());
		// Channel 1's 10 and 30 plus channel 2's 4 and 6 give sum 50, min 4, max 30. The means are
		// 50 / 4 = 12.5 per tally, 50 per recorded hour and 50 × 24 = 1200 per day. The list
		// starts two lines below the heading.
		assertEquals(List.of("  Sum: 50.0", "  Min: 4.00", "  Max: 30.0", "  Means", "    Per Tally: 12.5", "    Per Hour : 50.0", "    Per Day  : 1200"),
				summary.subList(motorized + 2, motorized + 9));
		assertEquals(List.of("A few basic sanity checks on traffic count data", "", "All Checks",
				"rule01: Some traffic records exist", "        pass", "",
				"rule02: Traffic tallies are counting either motorized vehicles or axles", "        pass", "",
				"rule03: All channels have motorized counts", "        pass"), List.of(out.toDetails().split("\n")));
	}

	static List<String> results(RawTrafficData d, String ruleSet) throws Exception {
		OnlineQCReportData r = OnlineQCReportData.buildReport(d, RuleSetKey.fromId(ruleSet).ruleSetClass);
		return r.checks.stream().map(c -> c.check.ID + "=" + c.result).collect(Collectors.toList());
	}

	@Test
	void basicRulesFailAndSkip() throws Exception {
		// a channel that counted nothing
		RawTrafficData silent = tallies(0, 0);
		// Channel 2 counted 0 and 0, so rule03 (motorized counts on every channel) fails and the
		// whole report fails.
		assertEquals(List.of("rule01=pass", "rule02=pass", "rule03=fail"), results(silent, "basic"));
		assertTrue(OnlineQCReportData.buildReport(silent, RuleSetKey.basic.ruleSetClass).failed());
		// no records and no tallying: an unknown rule set key falls back to the basic rules
		RawTrafficData empty = new RawTrafficData();
		empty.header.S.addChannel(1, 1, 1);
		// With no records rule01 fails and the two later rules are skipped rather than failed.
		assertEquals(List.of("rule01=fail", "rule02=skip", "rule03=skip"), results(empty, "nosuch"));
		// vehicles are checked per channel instead of tallies
		RawTrafficData vehicles = new RawTrafficData();
		vehicles.header.S.addChannel(1, 1, 1);
		vehicles.header.S.addChannel(2, 5, 2);
		vehicles.header.VV.addField(VehicleFieldsEnum.speed);
		vehicles.addObservation(vehicles.header.VV.create(1, T0));
		// A null key also gives the basic rules. With vehicles and no tallies rule02 is skipped,
		// and rule03 fails while channel 2 has no vehicle.
		assertEquals(List.of("rule01=pass", "rule02=skip", "rule03=fail"), results(vehicles, null));
		vehicles.addObservation(vehicles.header.VV.create(2, T0 + 1000));
		// One vehicle on channel 2 is enough for rule03 to pass.
		assertEquals("rule03=pass", results(vehicles, null).get(2));

		// without a rule set only the summary is built, and nothing has failed
		OnlineQCReportData plain = OnlineQCReportData.buildReport(silent, null);
		// No checks list at all, not an empty one.
		assertNull(plain.checks);
		assertFalse(plain.failed());
		TextReportPrinter.StringOutputs out = new TextReportPrinter().toStrings(plain, new NumericDataFormat());
		// With no checks the printer emits no QC lines and still marks the output valid.
		assertEquals(0, out.numberOfQCLines());
		assertTrue(out.isValid);
	}

	@Test
	void numbersRoundByTheirSize() {
		NumericDataFormat f = new NumericDataFormat();
		// Decimal places shrink as magnitude grows: 1 keeps three, 12.34 keeps one, 1234.6 keeps
		// none. The cases pin each step, including a negative value.
		assertEquals(List.of("1235", "-150", "100.0", "12.3", "1.23", "1.000", "0.123"),
				List.of(f.apply(1234.6), f.apply(-150), f.apply(100), f.apply(12.34), f.apply(1.234), f.apply(1), f.apply(0.1234)));
	}
}
