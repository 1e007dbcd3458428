/*
 * Builds a turning movement count table. doInit rejects stations that are not intersections and
 * picks the count period. print then maps each channel to one of twelve bound-and-turn columns and
 * sums counts into rows keyed by period start. Last, it writes one comma separated line per row in
 * time order. doInit must run before print, which reads the period it sets. Counts come from the
 * tallies when the header records them. Otherwise each vehicle adds 1 to the period its time falls
 * in.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the turning movement counts of an intersection in the Synchro UTDF volume layout: one
 * row per count period with the left, through and right volumes of the north, south, east and
 * west bound approaches.
 */
public class SynchroExportFileOperator {
	public final SynchroExportOptions options = new SynchroExportOptions();
	private static final ChannelDirEnum[] BOUNDS = { ChannelDirEnum.n, ChannelDirEnum.s, ChannelDirEnum.e, ChannelDirEnum.w };
	/**
	 * Columns are ordered by bound, then turn: north left, through and right, then south, east and
	 * west, which gives 4 × 3 = 12 columns.
	 */
	private static final ChannelTurnEnum[] TURNS = { ChannelTurnEnum.left, ChannelTurnEnum.through, ChannelTurnEnum.right };
	/**
	 * Set only by doInit and null until then; print needs it for the header minutes and for
	 * binning vehicles.
	 */
	private TallyDurationEnum period;

	public static class SynchroExportOptions {
		public boolean printHeader = true;
		public String intersectionID;
	}

	/** False unless the station is an intersection with tallies or vehicles. */
	public boolean doInit(RawTrafficDataHeader header) {
		if (!Intersection.isIntersection(header.S)) return false;
		// The tally duration is used when tallies are recorded; data with only vehicles is binned
		// into 15 minute periods.
		if (header.T.isRecording()) period = header.T.TD;
		else if (header.VV.isRecording()) period = TallyDurationEnum.m15;
		else return false;
		return true;
	}

	public void printHeader(PrintWriter pw, int minutes, String comment) {
		pw.println("Turning Movement Count" + (comment != null ? "," + comment : ""));
		pw.println(minutes + " Minute Counts");
		StringBuilder sb = new StringBuilder("DATE,TIME,INTID");
		for (ChannelDirEnum b : BOUNDS) {
			// Each heading is the bound's short label, then B, then L, T or R from the turn name,
			// in the same order as the count columns.
			for (ChannelTurnEnum t : TURNS) sb.append(',').append(b.shortLabel).append("B").append(Character.toUpperCase(t.name().charAt(0)));
		}
		pw.println(sb);
	}

	public void print(PrintWriter pw, RawTrafficData data) {
		if (options.printHeader) printHeader(pw, period.minutes, null);
		Intersection intersection = new Intersection(data.header.S);
		Map<Integer, Integer> column = new HashMap<>();
		for (int b = 0; b < BOUNDS.length; b++) {
			for (int t = 0; t < TURNS.length; t++) {
				// Column index is bound × 3 + turn, e.g. east (2) through (1) gives 7. A channel
				// listed under several turns keeps the column of the last put.
				for (ChannelData cd : intersection.getTurn(BOUNDS[b], TURNS[t])) column.put(cd.getChannelID(), b * TURNS.length + t);
			}
		}
		// TreeMap keeps the rows sorted by period start, so lines are written in time order.
		TreeMap<Long, long[]> rows = new TreeMap<>();
		if (data.header.T.isRecording()) {
			// Tally times are used as row keys unchanged, and only totalMotorized is summed.
			for (VehicleTallyRec tly : data.tallies()) add(rows, column, tly.channelID, tly.getTime(), tly.trafficmonitoring.totalMotorized);
		} else {
			// Each vehicle time is trimmed to its period start, so all vehicles of one 15 minute
			// period share a row.
			for (VehicleRec v : data.observations()) add(rows, column, v.channelID, period.trim(v.getTime()).getTimeInMillis(), 1);
		}
		SimpleDateFormat date = RawFmtUtils.simpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat time = RawFmtUtils.simpleDateFormat("HHmm");
		// An intersection ID set in the options takes the place of the station ID.
		String id = options.intersectionID != null ? options.intersectionID : data.header.S.SI.getValue();
		for (Map.Entry<Long, long[]> e : rows.entrySet()) {
			Date d = new Date(e.getKey());
			StringBuilder sb = new StringBuilder();
			sb.append(date.format(d)).append(',').append(time.format(d)).append(',').append(id);
			for (long count : e.getValue()) sb.append(',').append(count);
			pw.println(sb);
		}
		pw.flush();
	}

	private static void add(TreeMap<Long, long[]> rows, Map<Integer, Integer> column, int channelID, long time, long count) {
		Integer col = column.get(channelID);
		// Channels not mapped to any bound and turn are dropped from the table.
		if (col == null) return;
		// A new row starts as twelve zeros; the count is added to the channel's column.
		rows.computeIfAbsent(time, k -> new long[BOUNDS.length * TURNS.length])[col] += count;
	}
}
