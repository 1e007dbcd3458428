/*
 * Runs file operators the way the program does. CombineChannels works over files on disk through
 * the merging loader. TrimFile, SortByTime, RemoveChannel and RotateData run through ExecOperator
 * on a saved file. The tally, peak-hour and headway code runs on data in memory. Helpers build a
 * station from channel pairs, add 60 km/h vehicles in call order, write files to a per-test temp
 * directory, and reduce observations to arrays of times or channel IDs for comparison. Tests
 * assert both the changed data and the header, including the file change record where one is
 * written.
 */
package solvedex.traffic.formats.operators;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvedex.filemanager.uiactions.ExecOperator;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.GCFileOperationsManager;
import solvedex.gcfreader.reports.GCFReaderApplicationReports.ReportsWeKnowAbout;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.FileChangeRec;
import solvedex.traffic.formats.PeakHourDayData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.CombineChannels.CombineChannelsMode;

/** The file operators as the program runs them: merged from files, or applied to a loaded file by ExecOperator. */
class OperatorJobsTest {
	/** Monday 4 March 2024 08:00 UTC. */
	static final long T0 = RawFmtUtils.newGregorianCalendar(2024, 2, 4, 8).getTimeInMillis();
	/**
	 * One minute in milliseconds; every time below is T0 plus whole minutes or seconds.
	 */
	static final long MIN = 60_000L;

	@TempDir
	File dir;

	/** A station with channels given as (ID, direction code) pairs, lane 1 each, recording speed and class. */
	static RawTrafficData station(int... idAndDir) {
		RawTrafficData d = new RawTrafficData();
		d.header.S.SI.set("ST1");
		// Pairs are read in order, so the first pair declares the first channel.
		for (int i = 0; i < idAndDir.length; i += 2)
			d.header.S.addChannel(idAndDir[i], idAndDir[i + 1], 1);
		d.header.VV.addField(VehicleFieldsEnum.speed);
		d.header.VV.addField(VehicleFieldsEnum.vclass);
		return d;
	}

	/**
	 * Records are added in call order, not time order; the sort test relies on this.
	 */
	static VehicleRec veh(RawTrafficData d, int channelID, long time) {
		VehicleRec v = VehicleRec.createNoTZ(channelID, time);
		v.speedKph = 60;
		d.addObservation(v);
		return v;
	}

	File write(String name, RawTrafficData d) throws Exception {
		File f = new File(dir, name);
		RawTrafficDataFileTXTEncoder.writeData(f, d);
		return f;
	}

	static long[] times(RawTrafficData d) {
		return d.observations().stream().mapToLong(VehicleRec::getTime).toArray();
	}

	static int[] channels(RawTrafficData d) {
		return d.observations().stream().mapToInt(v -> v.channelID).toArray();
	}

	/**
	 * The loader takes absolute paths and accepts every one through the p -> true filter. The user
	 * ID set here reappears in the merged file's change record.
	 */
	static RawTrafficData merge(CombineChannelsMode mode, File... files) throws Exception {
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getAbsolutePath();
		CombineChannels cc = new CombineChannels();
		// The options hold the mode as an int index, hence the ordinal.
		cc.options.setMode(mode.ordinal());
		cc.options.userID = "tester";
		return cc.operate(GCFileOperationsManager.createLoaderForMerging(paths, p -> true));
	}

	@Test
	void combineChannelsMergesSingleChannelFilesIntoOneStation() throws Exception {
		RawTrafficData north = station(1, ChannelDirEnum.n.getCode());
		// The two files' SR ranges only partly overlap; the merged SR must run from the earliest
		// start (T0) to the latest end (T0 + 120 min).
		north.header.S.SR.set(T0, T0 + 60 * MIN);
		veh(north, 1, T0 + 5 * MIN);
		veh(north, 1, T0 + 20 * MIN);
		RawTrafficData south = station(1, ChannelDirEnum.s.getCode());
		south.header.S.SR.set(T0 + 30 * MIN, T0 + 120 * MIN);
		veh(south, 1, T0 + 10 * MIN);

		// In unique mode the south file's channel 1 becomes channel 2. Observations interleave by
		// time: 5, 10, 20 minutes on channels 1, 2, 1.
		RawTrafficData merged = merge(CombineChannelsMode.unique, write("ST1_202403040800_1.txt", north), write("ST1_202403040800_2.txt", south));

		assertEquals(2, merged.header.getNumberOfChannels());
		assertEquals(ChannelDirEnum.n, merged.header.getChannel(1).to1.getDir());
		assertEquals(ChannelDirEnum.s, merged.header.getChannel(2).to1.getDir());
		assertArrayEquals(new long[] { T0 + 5 * MIN, T0 + 10 * MIN, T0 + 20 * MIN }, times(merged));
		assertArrayEquals(new int[] { 1, 2, 1 }, channels(merged));
		assertEquals(T0, merged.header.S.SR.getStartTime());
		assertEquals(T0 + 120 * MIN, merged.header.S.SR.getEndTime());
		// The merge appends a change record with action "combinechannels" and the user set in
		// merge.
		assertTrue(merged.header.F.FX.stream().anyMatch(fx -> "combinechannels".equals(fx.actionID) && "tester".equals(fx.user)));
	}

	@Test
	void combineModesDecideWhichChannelsAreTheSame() throws Exception {
		// Three files, each with only channel 1: north, south, north. The three modes must group
		// them differently.
		RawTrafficData a = station(1, ChannelDirEnum.n.getCode());
		veh(a, 1, T0);
		RawTrafficData b = station(1, ChannelDirEnum.s.getCode());
		veh(b, 1, T0 + MIN);
		RawTrafficData c = station(1, ChannelDirEnum.n.getCode());
		veh(c, 1, T0 + 2 * MIN);
		File[] files = { write("ST1_202403040800_1.txt", a), write("ST1_202403040800_2.txt", b), write("ST1_202403040800_3.txt", c) };

		// existing mode treats equal channel IDs as one channel, so all three collapse into
		// channel 1.
		RawTrafficData existing = merge(CombineChannelsMode.existing, files);
		assertEquals(1, existing.header.getNumberOfChannels());
		assertArrayEquals(new int[] { 1, 1, 1 }, channels(existing));

		// directionlanes mode matches on direction and lane. a and c (north, lane 1) share channel
		// 1, and b (south) becomes channel 2.
		RawTrafficData byLayout = merge(CombineChannelsMode.directionlanes, files);
		assertEquals(2, byLayout.header.getNumberOfChannels());
		assertArrayEquals(new int[] { 1, 2, 1 }, channels(byLayout));
		assertEquals(ChannelDirEnum.s, byLayout.header.getChannel(2).to1.getDir());

		RawTrafficData unique = merge(CombineChannelsMode.unique, files);
		assertArrayEquals(new int[] { 1, 2, 3 }, channels(unique));
	}

	@Test
	void trimFileKeepsTheTimeFrameOfALoadedFile() throws Exception {
		RawTrafficData d = station(1, ChannelDirEnum.n.getCode());
		d.header.S.SR.set(T0 - 60 * MIN, T0 + 180 * MIN);
		// Five times test both ends of the window. T0 - 10 min is dropped, T0 is kept (start
		// inclusive), T0 + 120 min - 1 ms is kept, and T0 + 120 min is dropped (end exclusive).
		for (long t : new long[] { T0 - 10 * MIN, T0, T0 + 90 * MIN, T0 + 120 * MIN - 1, T0 + 120 * MIN })
			veh(d, 1, t);
		File f = write("ST1_202403040700_1.txt", d);

		// With 10000 passed as the third argument, the output file name carries ID 10001.
		RawTrafficDataPlusFilename out = ExecOperator.exec(f, new TrimFile(T0, T0 + 120 * MIN), 10000, "trimfile", "2h", "tester");

		assertArrayEquals(new long[] { T0, T0 + 90 * MIN, T0 + 120 * MIN - 1 }, times(out.data));
		// SR becomes the trim window, replacing the wider range set above.
		assertEquals(T0, out.data.header.S.SR.getStartTime());
		assertEquals(T0 + 120 * MIN, out.data.header.S.SR.getEndTime());
		assertEquals(10001, out.fileName.fileID);
		// The trim's record is the last one appended and carries the action ID given to exec.
		FileChangeRec last = out.data.header.F.FX.get(out.data.header.F.FX.size() - 1);
		assertEquals("trimfile", last.actionID);
	}

	@Test
	void sortRemoveChannelAndRotateEditALoadedFile() throws Exception {
		RawTrafficData d = station(1, ChannelDirEnum.n.getCode(), 2, ChannelDirEnum.s.getCode());
		// Gives channel 1 a from side as well, so the rotation is checked on both to1 and from.
		d.header.getChannel(1).setTo(ChannelDirEnum.n.getCode(), 1, true);
		veh(d, 2, T0 + 3 * MIN);
		veh(d, 1, T0 + MIN);
		veh(d, 1, T0 + 2 * MIN);
		File f = write("ST1_202403040800_1.txt", d);

		// All three edits start from the same saved file f, each with its own operator.
		RawTrafficData sorted = ExecOperator.exec(f, new SortByTime(), 0, "sort", "", "tester").data;
		assertArrayEquals(new long[] { T0 + MIN, T0 + 2 * MIN, T0 + 3 * MIN }, times(sorted));

		RawTrafficData removed = ExecOperator.exec(f, new RemoveChannel(2), 0, "deletechannel", "2", "tester").data;
		assertEquals(1, removed.header.getNumberOfChannels());
		assertNull(removed.header.getChannel(2));
		assertArrayEquals(new int[] { 1, 1 }, channels(removed));

		// Directions step around eight compass points, so 2 steps is a quarter turn. The expected
		// results are n → e and s → w, and the change record carries "90".
		RotateData quarterTurn = new RotateData(2);
		quarterTurn.options.userID = "tester";
		RawTrafficData rotated = ExecOperator.exec(f, quarterTurn, 0, "rotatedata", "90", "tester").data;
		assertEquals(ChannelDirEnum.e, rotated.header.getChannel(1).to1.getDir());
		assertEquals(ChannelDirEnum.w, rotated.header.getChannel(1).from.getDir());
		assertEquals(ChannelDirEnum.w, rotated.header.getChannel(2).to1.getDir());
		assertTrue(rotated.header.F.FX.stream().anyMatch(fx -> "rotate".equals(fx.actionID) && "90".equals(fx.parameter)));

		// rotate wraps both ways. n - 1 step gives nw; w + 10 steps is 10 mod 8 = 2 steps, w → nw
		// → n; undefined does not turn.
		assertEquals(ChannelDirEnum.nw, RotateData.rotate(ChannelDirEnum.n, -1));
		assertEquals(ChannelDirEnum.n, RotateData.rotate(ChannelDirEnum.w, 10));
		assertEquals(ChannelDirEnum.undefined, RotateData.rotate(ChannelDirEnum.undefined, 3));
	}

	@Test
	void rebuildHourlyTalliesFromVehiclesIsTheMotorizedTimeFallback() throws Exception {
		RawTrafficData d = station(1, ChannelDirEnum.n.getCode(), 2, ChannelDirEnum.s.getCode());
		d.header.T.TC.setAll("austroads94", 12, 0);
		d.header.S.SR.set(T0, T0 + 180 * MIN);
		veh(d, 1, T0 + 5 * MIN).setTCValue(1);
		VehicleRec fast = veh(d, 1, T0 + 40 * MIN);
		fast.setTCValue(1);
		fast.speedKph = 80;
		veh(d, 2, T0 + 135 * MIN).setTCValue(3);
		RawTrafficDataFilename name = new RawTrafficDataFilename("ST1_202403040800_1.txt");

		// Plan A yields nothing for this vehicle-only data; plan B rebuilds hourly tallies from
		// the vehicles and reports on them.
		assertNull(ReportsWeKnowAbout.motorized_time.tryPlanA(name, d));
		NumericReportData report = ReportsWeKnowAbout.motorized_time.tryPlanB(name, d);

		assertEquals(TallyDurationEnum.hr, d.header.T.TD);
		assertTrue(d.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized));
		// SR spans 3 hours on 2 channels, giving 3 × 2 = 6 hourly tallies, empty hours included.
		assertEquals(6, d.numberOfTallies());
		List<VehicleTallyRec> ch1 = d.tallies(1);
		assertEquals(T0, ch1.get(0).getTime());
		assertEquals(2, ch1.get(0).trafficmonitoring.totalMotorized);
		// Hour 0 on channel 1 holds the 60 and 80 km/h vehicles: (60 + 80) / 2 = 70, both class 1.
		assertEquals(70, ch1.get(0).trafficmonitoring.averageSpeedKph, 1e-9);
		assertEquals(2, ch1.get(0).countsVehType.getInt(1));
		assertEquals(0, ch1.get(1).trafficmonitoring.totalMotorized);
		// The channel 2 vehicle at 135 minutes falls in the third hour (index 2), class 3.
		assertEquals(1, d.tallies(2).get(2).countsVehType.getInt(3));

		// Three hourly intervals; row 0 gives 2, 0, 1, which matches the vehicles of both channels
		// per hour.
		assertEquals(3, report.X.numberOfIntervals());
		assertEquals(2, report.getValue(0, 0).intValue());
		assertEquals(0, report.getValue(0, 1).intValue());
		assertEquals(1, report.getValue(0, 2).intValue());
	}

	@Test
	void peakHourFactorFindsTheBusiestHourPerDirection() throws Exception {
		RawTrafficData d = station(1, ChannelDirEnum.n.getCode(), 2, ChannelDirEnum.s.getCode());
		// North counts per 15 minutes from T0. The hour from T0 holds 4 + 2 + 6 + 3 = 15, beating
		// 2 + 6 + 3 + 1 = 12 from T0 + 15 min, so the AM peak is 15 at 8:00.
		int[] northPer15 = { 4, 2, 6, 3, 1 };
		for (int p = 0; p < northPer15.length; p++)
			for (int i = 0; i < northPer15[p]; i++)
				veh(d, 1, T0 + p * 15 * MIN + i * 1000);
		// Two south vehicles fall inside the north peak hour, so BOTH reaches 15 + 2 = 17. The
		// five vehicles nine hours later give a south PM peak of 5 at hour 17.
		veh(d, 2, T0 + 31 * MIN);
		veh(d, 2, T0 + 32 * MIN);
		for (int i = 0; i < 5; i++)
			veh(d, 2, T0 + 9 * 60 * MIN + i * 1000);

		ComputePeakHourFactor pk = new ComputePeakHourFactor();
		pk.operate(d);

		assertEquals(15, pk.result.N_E.PEAK.AM.value);
		assertEquals(8, pk.result.N_E.PEAK.AM.hour);
		assertEquals(0, pk.result.N_E.PEAK.AM.minute);
		assertEquals(17, pk.result.BOTH.PEAK.AM.value);
		assertEquals(5, pk.result.S_W.PEAK.PM.value);
		assertEquals(17, pk.result.S_W.PEAK.PM.hour);
		// All vehicles fall on T0's day, so only that weekday has a peak and Tuesday yields null.
		PeakHourDayData.PeakHourData monday = pk.result.N_E.getForDayOfWeek(Calendar.MONDAY, PeakHourDayData.PeakTimePeriod.AM);
		assertEquals(15, monday.value);
		assertNull(pk.result.N_E.getForDayOfWeek(Calendar.TUESDAY, PeakHourDayData.PeakTimePeriod.AM));
	}

	@Test
	void peakHourFromTalliesAndItsFactor() {
		RawTrafficData d = station(1, ChannelDirEnum.e.getCode(), 2, ChannelDirEnum.w.getCode());
		d.header.T.TD = TallyDurationEnum.hr;
		d.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
		// Each row is {hour, channel 1 count, channel 2 count}; each tally's time is T0 shifted by
		// (hour - 8) hours.
		long[][] hourly = { { 7, 100, 40 }, { 8, 300, 50 }, { 13, 20, 90 } };
		for (long[] h : hourly)
			for (int ch = 1; ch <= 2; ch++) {
				VehicleTallyRec t = new VehicleTallyRec(ch, TallyDurationEnum.hr, 0, T0 + (h[0] - 8) * 60 * MIN, 0, 0, 0);
				t.trafficmonitoring.totalMotorized = h[ch];
				d.addTally(t);
			}

		ComputePeakHourFactor.PeakHourFactorResult r = ComputePeakHourFactor.compute(d);
		// At hour 8 both directions give 300 + 50 = 350, beating 140 at hour 7. South's PM peak is
		// 90 at hour 13.
		assertEquals(350, r.BOTH.PEAK.AM.value);
		assertEquals(8, r.BOTH.PEAK.AM.hour);
		assertEquals(90, r.S_W.PEAK.PM.value);
		assertEquals(13, r.S_W.PEAK.PM.hour);

		// Four 15-minute counts summing to 17, with the flag true for periods 0 and 2.
		PeakHourComputer c = new PeakHourComputer(TallyDurationEnum.m15);
		int[] per15 = { 4, 2, 8, 3 };
		for (int p = 0; p < per15.length; p++)
			c.add(T0 + p * 15 * MIN, p % 2 == 0, per15[p]);
		PeakHourComputer.PeakHourData2 am = c.getAMPeak();
		assertEquals(17, am.getTotal());
		// The reported time is the start of the hour's last 15-minute period, T0 + 45 min.
		assertEquals(T0 + 45 * MIN, am.getTime());
		// Peak hour factor: total / (4 × busiest period) = 17 / (4 × 8).
		assertEquals(17 / 32d, am.getPHF(), 1e-9);
		// Flagged periods 4 + 8 = 12 over the hour's 17.
		assertEquals(12 / 17d, am.getDFactor(), 1e-9);
		// All periods fall in the morning, so there is no PM peak.
		assertNull(c.getPMPeak());
	}

	@Test
	void headwayIsTheGapToThePreviousVehicleOfTheChannel() throws Exception {
		RawTrafficData d = station(1, ChannelDirEnum.n.getCode(), 2, ChannelDirEnum.s.getCode());
		veh(d, 1, T0);
		veh(d, 2, T0 + 1000);
		veh(d, 1, T0 + 2500);
		veh(d, 1, T0 + 10_000);

		// Headway is measured against the previous vehicle on the same channel; the first vehicle
		// of a channel gets 0. Channel 1 at 0, 2.5 and 10 s gives 0, 2.5, 7.5; channel 2's lone
		// vehicle gives 0.
		new ComputeHeadway().operate(d);

		// The operator also declares the headway field in the header.
		assertTrue(d.header.VV.contains(VehicleFieldsEnum.headway));
		double[] headways = d.observations().stream().mapToDouble(v -> v.headwaySec).toArray();
		assertArrayEquals(new double[] { 0, 0, 2.5, 7.5 }, headways, 1e-9);
	}
}
