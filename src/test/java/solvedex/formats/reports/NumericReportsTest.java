/*
 * Builds small in-memory stations, turns them into numeric reports by report ID and checks each
 * report's series, intervals and cell values. station, veh and file create a two-channel station,
 * its vehicles and a file name. report creates the report through NumericReportID, and values
 * flattens one series so a whole series can be compared at once. The tests cover speed bins in kph
 * and mph, hourly motorized counts from vehicles or from tallies, vehicle classes from vehicles or
 * from class tallies, and daily AADT. The last test combines the hourly reports of two stations
 * and prints them as CSV.
 */
package solvedex.formats.reports;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.GCFPubTagAttributeSet;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

/** Numeric reports looked up by their ID, as the workbench and count books build them from a loaded file. */
class NumericReportsTest {
	/** Monday 4 March 2024 08:00 UTC. */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 4, 8).getTimeInMillis();
	/**
	 * Milliseconds in a minute, and in a day (86,400,000).
	 */
	static final long MIN = 60_000L, DAY = 1440 * MIN;

	/**
	 * Declares channel 1 with the n direction code and channel 2 with the s code, so each report
	 * below has two channels to split its series by.
	 */
	static RawTrafficData station() {
		RawTrafficData d = new RawTrafficData();
		d.header.S.addChannel(1, ChannelDirEnum.n.getCode(), 1);
		d.header.S.addChannel(2, ChannelDirEnum.s.getCode(), 1);
		return d;
	}

	/**
	 * Sets the speed and class before adding the record to the data, and returns it so a caller
	 * can change it further.
	 */
	static VehicleRec veh(RawTrafficData d, int channelID, long time, double kph, int vclass) {
		VehicleRec v = VehicleRec.createNoTZ(channelID, time);
		v.speedKph = kph;
		v.setTCValue(vclass);
		d.addObservation(v);
		return v;
	}

	/**
	 * The date part of the name is the same for every station; only the station ID differs, and
	 * the combined report takes its series titles from it.
	 */
	static RawTrafficDataPlusFilename file(String stationID, RawTrafficData d) {
		return new RawTrafficDataPlusFilename(d, new RawTrafficDataFilename(stationID + "_202403040800_1.txt"));
	}

	/**
	 * Yields null when the report cannot be built from the file, as the checks for a missing speed
	 * field, an unknown axis and a missing AADT field show.
	 */
	static NumericReportData report(String id, RawTrafficDataPlusFilename f, FragmentComputationOptions opts) throws Exception {
		return new NumericReportID(id).create(f, opts);
	}

	/**
	 * A cell with no value becomes -1, so an empty cell stays apart from a count of 0; the
	 * combined second station reads {-1, 1, 2}.
	 */
	static double[] values(NumericReportData r, int series) {
		double[] result = new double[r.X.numberOfIntervals()];
		for (int x = 0; x < result.length; x++) {
			Number n = r.getValue(series, x);
			result[x] = n == null ? -1 : n.doubleValue();
		}
		return result;
	}

	@Test
	void channelCountSpeedCountsEachChannelBySpeedBin() throws Exception {
		RawTrafficData d = station();
		// The speed field must be declared in the header; once it is removed below, the speed
		// report is null.
		d.header.VV.addField(VehicleFieldsEnum.speed);
		for (double kph : new double[] { 52, 57, 103 })
			veh(d, 1, T0, kph, 0);
		veh(d, 2, T0, 48, 0);
		veh(d, 2, T0, 49.9, 0);

		// The asserted bins fit 5 kph wide bins: 52 / 5 = 10.4 gives bin 10, 57 gives bin 11, 103
		// gives bin 20, and 48 and 49.9 both give bin 9.
		NumericReportData r = report("channel_count_speed", file("ST1", d), null);
		assertEquals(2, r.numberOfSeries());
		assertEquals("sc_1", r.getSeries(0).getKey());
		assertEquals(40, r.X.numberOfIntervals());
		assertEquals(1, r.getValue(0, 10).intValue());
		assertEquals(1, r.getValue(0, 11).intValue());
		assertEquals(1, r.getValue(0, 20).intValue());
		assertEquals(2, r.getValue(1, 9).intValue());
		assertEquals(3, r.getSeries(0).sum());
		// A bin with no vehicles on a channel has no value (null), not 0.
		assertNull(r.getValue(1, 10));

		// The options come from the report's own definition, so the speedbin property is one the
		// report knows.
		FragmentComputationOptions mph = new NumericReportID("channel_count_speed").create().createComputationOptions();
		mph.setFragmentProperty("speedbin", "5mph");
		NumericReportData rm = report("channel_count_speed", file("ST1", d), mph);
		// 5 mph bins give 25 intervals instead of 40. 103 kph is about 64.0 mph, and 64.0 / 5 =
		// 12.8 gives bin 12.
		assertEquals(25, rm.X.numberOfIntervals());
		assertEquals(1, rm.getValue(0, 12).intValue());
		// 48 kph (about 29.8 mph) falls in bin 5, while 49.9 kph (about 31.0 mph) falls in bin 6,
		// so the two bins are summed.
		assertEquals(2, rm.getValue(1, 5).intValue() + rm.getValue(1, 6).intValue());

		d.header.VV.removeField(VehicleFieldsEnum.speed);
		assertNull(report("channel_count_speed", file("ST1", d), null));
		// An axis name the report does not know also yields null.
		assertNull(report("channel_count_nosuchaxis", file("ST1", d), null));
	}

	@Test
	void motorizedHourCountsAllChannelsPerHour() throws Exception {
		RawTrafficData d = station();
		// A three-hour survey gives three hourly intervals. The third hour holds no vehicle and
		// reads 0, not null.
		d.header.S.SR.set(T0, T0 + 180 * MIN);
		veh(d, 1, T0 + 10 * MIN, 50, 1);
		veh(d, 2, T0 + 20 * MIN, 50, 1);
		veh(d, 1, T0 + 65 * MIN, 50, 1);

		NumericReportData r = report("motorized_hour", file("ST1", d), null);
		// The vehicles at 10 and 20 minutes fall in the first hour across both channels, giving 2;
		// the one at 65 minutes falls in the second hour.
		assertArrayEquals(new double[] { 2, 1, 0 }, values(r, 0));
		assertEquals(T0 + 60 * MIN, ((AxisTimeData) r.X).getTime(1).getTime());

		// hourly tallies are counted instead of the vehicles when the file has them
		d.header.T.TD = TallyDurationEnum.hr;
		// Tallies replace the vehicles only once the tally duration is hourly and the motorized
		// field is declared.
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		for (int h = 0; h < 3; h++)
			for (int ch = 1; ch <= 2; ch++) {
				VehicleTallyRec t = new VehicleTallyRec(ch, TallyDurationEnum.hr, 0, T0 + h * 60 * MIN, 0, 0, 0);
				t.trafficmonitoring.totalMotorized = 10 * h + ch;
				d.addTally(t);
			}
		// Each hour sums channel 1 (10h + 1) and channel 2 (10h + 2), which is 20h + 3: 3, 23 and
		// 43. The two vehicles of the first hour are not added.
		assertArrayEquals(new double[] { 3, 23, 43 }, values(report("motorized_hour", file("ST1", d), null), 0));
	}

	@Test
	void channelCountVClassCountsVehiclesOrClassTallies() throws Exception {
		RawTrafficData d = station();
		// The class system set here gives the report its 13 class intervals; each vehicle goes to
		// the interval of the class number set by veh.
		d.header.T.TC.setAll("austroads94", 12, 0);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		veh(d, 1, T0, 50, 1);
		veh(d, 1, T0, 50, 1);
		veh(d, 1, T0, 50, 3);
		veh(d, 2, T0, 50, 10);

		NumericReportData r = report("channel_count_vclass", file("ST1", d), null);
		assertEquals(13, r.X.numberOfIntervals());
		assertEquals(2, r.getValue(0, 1).intValue());
		assertEquals(1, r.getValue(0, 3).intValue());
		assertEquals(1, r.getValue(1, 10).intValue());
		assertEquals(4, r.getSeries(0).sum() + r.getSeries(1).sum());

		// A second station with class tallies only, and only on channel 2.
		RawTrafficData t = station();
		t.header.T.TC.setAll("austroads94", 12, 0);
		t.header.T.TD = TallyDurationEnum.hr;
		for (int h = 0; h < 2; h++) {
			VehicleTallyRec tally = t.header.T.create(2, 0, T0 + h * 60 * MIN);
			tally.countsVehType.set(1, 30);
			tally.countsVehType.set(9, 4);
			t.addTally(tally);
		}
		NumericReportData rt = report("channel_count_vclass", file("ST1", t), null);
		// Two hourly tallies of 30 class-1 vehicles give 60, and two of 4 class-9 vehicles give 8.
		assertEquals(60, rt.getValue(1, 1).intValue());
		assertEquals(8, rt.getValue(1, 9).intValue());
		// Channel 1 has no tallies, so its cells are null.
		assertNull(rt.getValue(0, 1));
	}

	@Test
	void aadtTimeSumsTheChannelsOfEachTallyPeriod() throws Exception {
		RawTrafficData d = station();
		d.header.T.TD = TallyDurationEnum.day;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.aadt);
		// Eight hours before T0 is midnight on 4 March, so each tally covers one whole day.
		long day0 = T0 - 8 * 60 * MIN;
		double[][] aadt = { { 100, 120 }, { 110, 130 } };
		for (int day = 0; day < 2; day++)
			for (int ch = 1; ch <= 2; ch++) {
				VehicleTallyRec t = d.header.T.create(ch, 0, day0 + day * DAY);
				t.trafficmonitoring.aadt = aadt[day][ch - 1];
				d.addTally(t);
			}

		NumericReportData r = report("aadt_time", file("ST1", d), null);
		assertEquals(1, r.numberOfSeries());
		// The channels are summed into one series per day: 100 + 120 = 220 and 110 + 130 = 240.
		assertArrayEquals(new double[] { 220, 240 }, values(r, 0));
		assertEquals(day0, ((AxisTimeData) r.X).getStartTime());

		// Without the AADT tally field the report cannot be built.
		d.header.T.TF.removeField(TrafficMonitoringTallyFieldNamespace.aadt);
		assertNull(report("aadt_time", file("ST1", d), null));
	}

	@Test
	void reportsOfTwoStationsCombineAndPrintAsCSV() throws Exception {
		RawTrafficData a = station();
		a.header.S.SR.set(T0, T0 + 180 * MIN);
		veh(a, 1, T0 + 10 * MIN, 50, 1);
		veh(a, 2, T0 + 20 * MIN, 50, 1);
		veh(a, 1, T0 + 65 * MIN, 50, 1);
		RawTrafficData b = station();
		// Station b starts an hour later than a. Its vehicles fall at 90 minutes (hour 1), 130 and
		// 140 minutes (hour 2) and 195 minutes.
		b.header.S.SR.set(T0 + 60 * MIN, T0 + 240 * MIN);
		for (long m : new long[] { 90, 130, 140, 195 })
			veh(b, 1, T0 + m * MIN, 50, 1);

		NumericReportCombinator c = new NumericReportCombinator();
		assertTrue(c.canCombine(new NumericReportID("motorized_hour")));
		// The hourly report can be combined; the speed-bin report cannot.
		assertFalse(c.canCombine(new NumericReportID("channel_count_speed")));
		NumericReportData combined = c.combine(new NumericReportCombinatorOptions(),
				List.of(report("motorized_hour", file("ST1", a), null), report("motorized_hour", file("ST2", b), null)));
		assertEquals(2, combined.numberOfSeries());
		assertEquals("ST2", combined.getSeries(1).getTitle());
		assertArrayEquals(new double[] { 2, 1, 0 }, values(combined, 0));
		// The combined axis has the three hours from T0. b has no value in the first hour, and its
		// vehicle at 195 minutes lies past the last interval.
		assertArrayEquals(new double[] { -1, 1, 2 }, values(combined, 1));

		GCFPubTagAttributeSet attr = new GCFPubTagAttributeSet();
		// Asks the printer to add a totals row for each series.
		attr.setAttribute(AttributeEnum.series_stats, "total");
		StringWriter out = new StringWriter();
		NumericReportEncoderEnum.csv.createPrinter(combined.getKey()).encode(new NumericReportDataAndHeader(combined, null, null),
				new ReportDisplayOptions(attr), new PrintWriter(out));
		// \R splits on any line break: a header, three time rows and the total row.
		String[] lines = out.toString().split("\\R");
		assertEquals(5, lines.length);
		assertEquals("Time,ST1,ST2", lines[0]);
		// In the first hour ST2 has no value, so its cell is empty rather than 0.
		assertEquals(RawFmtUtils.ISO8601_format(T0) + ",2,", lines[1]);
		assertEquals(RawFmtUtils.ISO8601_format(T0 + 120 * MIN) + ",0,2", lines[3]);
		// ST1 has 2 + 1 + 0 = 3 and ST2 has 1 + 2 = 3.
		assertEquals("Total,3,3", lines[4]);
	}
}
