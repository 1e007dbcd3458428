/*
 * Turns raw traffic records into a day-by-day tree of turning-movement counts, and checks whether
 * a header allows building one. buildStructure feeds either per-vehicle records or tally records
 * into a TMCStructure, which creates one TMCDailyStructure per calendar day the first time that
 * day is needed. Each day holds 96 fixed quarter-hour periods, each period one LegCount per
 * approach direction, each leg one TurnCount per turn, and each turn an int count per vehicle
 * class. Every successful add sets hasData on the turn, leg and period it touches, and each
 * level's iterator yields only flagged children, so readers walk just the populated branches, with
 * days in time order.
 */
package solvedex.gcfreader.extensions;

import solvedex.domod.ResourceMessages;
import solvedex.domod.TimeframeFormatter;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.SortByTime;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TMCReportHelper {
	/**
	 * Returns null when export can proceed; otherwise it returns a CannotExportData with the
	 * resource error message of the first failed check. The checks run in order, so a header that
	 * fails several reports only the first. The second check rejects tally durations other than
	 * m15 when T records and VV does not, because that case is built from tallies that are placed
	 * into fixed 15-minute slots.
	 */
	public static SingleFileExport.CannotExportData checkHasIntersectionData(ResourceMessages resources, RawTrafficDataHeader header) {
		if (!header.T.TC.isRecording())
			return SingleFileExport.createCannotExportData(resources.getErrorMessage(132), header.T.TC);
		if (header.T.isRecording() && !header.VV.isRecording() && header.T.TD != TallyDurationEnum.m15)
			return SingleFileExport.createCannotExportData(resources.getErrorMessage(133), header.T.TD);
		if (!Intersection.isIntersection(header.S))
			return SingleFileExport.createCannotExportData(resources.getErrorMessage(125), null);
		return null;
	}

	/**
	 * Only one source is read: per-vehicle records when header.VV reports recording, each adding a
	 * count of one, and otherwise the tally records.
	 */
	public static TMCStructure buildStructure(RawTrafficData data) {
		TMCStructure result = new TMCStructure(data.header);
		if (data.header.VV.isRecording())
			result.addFromVehicles(data.observations());
		else
			result.addFromTallies(data.tallies());
		return result;
	}

	public static class TMCStructure implements Iterable<TMCDailyStructure> {
		/**
		 * Keyed by the millisecond start of the day from RawFmtUtils.trimDay, so all records
		 * within one day share one entry.
		 */
		private Map<Long, TMCDailyStructure> days = new HashMap<>();
		private RawTrafficDataHeader header;

		/**
		 * Creates the day on first request and stores it, so later times in the same day get the
		 * same instance.
		 */
		private TMCDailyStructure getDay(long time) {
			long dayStart = RawFmtUtils.trimDay(time).getTimeInMillis();
			TMCDailyStructure result = days.get(dayStart);
			if (result == null) {
				result = new TMCDailyStructure(this, dayStart);
				days.put(dayStart, result);
			}
			return result;
		}

		TMCStructure(RawTrafficDataHeader h) {
			this.header = h;
		}

		public void addFromVehicles(Iterable<VehicleRec> vehicles) {
			for (VehicleRec rec : vehicles) {
				ChannelData channel = header.S.getChannel(rec.channelID);
				TMCDailyStructure day = getDay(rec.getTime());
				// Each vehicle adds one count, in the class given by getTCValue, to the leg for
				// the channel's from direction and the turn toward its to1 direction.
				day.add(rec, channel, rec.getTCValue(), 1);
			}
		}

		public void addFromTallies(Iterable<VehicleTallyRec> tallies) {
			for (VehicleTallyRec rec : tallies) {
				// The record's hour and minute pick the quarter-hour slot, and every class slot of
				// countsVehType is added there.
				GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(rec.getTime());
				TMCDailyStructure day = getDay(rec.getTime());
				int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
				int minute = gc.get(GregorianCalendar.MINUTE);
				ChannelData channel = header.S.getChannel(rec.channelID);
				for (int vclass = 0; vclass < rec.countsVehType.length; vclass++) {
					day.add(hour, minute, channel.from.getDir(), channel.to1.getDir(), vclass, rec.countsVehType.getDouble(vclass));
				}
			}
		}

		@Override
		public Iterator<TMCDailyStructure> iterator() {
			ArrayList<TMCDailyStructure> result = new ArrayList<>();
			result.addAll(days.values());
			SortByTime.sort(result);
			return result.iterator();
		}

	}

	public static class TMCDailyStructure implements TimedObject, Iterable<IntersectionTimePeriodCount> {
		/**
		 * Slot i starts at hour i / 4, minute (i % 4) * 15, so slot 58 is 14:30; the constructor
		 * fills all 96 slots, so lookups never find an empty one.
		 */
		public final IntersectionTimePeriodCount[] periodsInDay = new IntersectionTimePeriodCount[96];
		private final long dayStart;
		private final TMCStructure parent;

		public TMCDailyStructure(TMCStructure parent, long dayStart) {
			this.parent = parent;
			this.dayStart = dayStart;
			int i = 0;
			for (int hh = 0; hh < 24; hh++) {
				for (int mm = 0; mm < 4; mm++)
					periodsInDay[i++] = new IntersectionTimePeriodCount(this, hh, mm * 15);
			}
		}

		@Override
		public long getTime() {
			return dayStart;
		}

		/**
		 * Takes hour and minute from the record's timestamp through the RawFmtUtils calendar, and
		 * uses the channel's from and to1 directions as approach and departure.
		 */
		private boolean add(TimedObject time, ChannelData channel, int vclass, int count) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time.getTime());
			int hour = gc.get(GregorianCalendar.HOUR_OF_DAY);
			int minute = gc.get(GregorianCalendar.MINUTE);
			return add(hour, minute, channel.from.getDir(), channel.to1.getDir(), vclass, count);
		}

		public boolean add(int hour, int minute, ChannelDirEnum from, ChannelDirEnum to, int vclass, double count) {
			// Example: 14:37 gives 14 * 4 + floor(37 / 15) = 56 + 2 = 58, the 14:30 slot. The hour
			// must be 0-23 and the minute 0-59, or the index falls outside 0-95 and the array
			// access throws.
			int min15id = hour * 4 + (int) Math.floor(minute / 15.0);
			IntersectionTimePeriodCount itp = periodsInDay[min15id];
			return add(itp, from, to, vclass, count);
		}

		/**
		 * Returns false and changes nothing when ChannelTurnEnum.compute finds no turn for the
		 * pair, or when vclass is at or past the 20 class slots; a negative vclass throws.
		 */
		public boolean add(IntersectionTimePeriodCount quarterHour, ChannelDirEnum from, ChannelDirEnum to, int vclass, double count) {
			LegCount leg = quarterHour.getLeg(from);
			if (leg == null)
				return false;
			ChannelTurnEnum turn = ChannelTurnEnum.compute(from, to);
			if (turn == null)
				return false;
			TurnCount turnCount = leg.getTurnCount(turn);
			if (turnCount == null)
				return false;
			if (vclass >= turnCount.classCounts.length)
				return false;
			// The cast truncates toward zero, so a tally value of 2.7 adds 2.
			turnCount.classCounts[vclass] += (int) count;
			// The flags are set on all three levels so that each filtering iterator can reach this
			// count.
			leg.hasData = true;
			quarterHour.hasData = true;
			turnCount.hasData = true;
			return true;
		}

		/**
		 * Uses the same slot formula as add, so any minute inside a quarter hour maps to that
		 * quarter hour; for example, 14:44 maps to the 14:30 slot.
		 */
		public IntersectionTimePeriodCount getPeriod(int hour, int minute15) {
			int min15id = hour * 4 + (int) Math.floor(minute15 / 15.0);
			IntersectionTimePeriodCount itp = periodsInDay[min15id];
			return itp;
		}

		/**
		 * Returns 0 for a leg or turn with no entry; a vclass outside 0-19 throws.
		 */
		public int get(int hour, int minute15, ChannelDirEnum from, ChannelTurnEnum turn, int vclass) {
			IntersectionTimePeriodCount itp = getPeriod(hour, minute15);
			LegCount leg = itp.getLeg(from);
			if (leg == null)
				return 0;
			TurnCount turnCount = leg.getTurnCount(turn);
			if (turnCount == null)
				return 0;
			return turnCount.classCounts[vclass];
		}

		@Override
		public Iterator<IntersectionTimePeriodCount> iterator() {
			// Walks the slots in index order, so periods come out chronologically within the day,
			// with empty ones skipped.
			ArrayList<IntersectionTimePeriodCount> result = new ArrayList<>();
			for (int i = 0; i < periodsInDay.length; i++) {
				if (periodsInDay[i].hasData())
					result.add(periodsInDay[i]);
			}
			return result.iterator();
		}

		public TallyDurationEnum getTD() {
			// Gives the tally duration from the parent structure's header; getEndTimeStr adds it
			// to a period's start.
			return parent.header.T.TD;
		}
	}

	public static class IntersectionTimePeriodCount implements Iterable<LegCount>, TimedObject {
		private final TMCDailyStructure parent;

		public IntersectionTimePeriodCount(TMCDailyStructure parent, int hour, int minute) {
			this.parent = parent;
			this.HH_MM[0] = hour;
			this.HH_MM[1] = minute;
			// Builds one LegCount per direction at that direction's ordinal, so getLeg is a direct
			// array lookup.
			this.from = new LegCount[ChannelDirEnum.values().length];
			for (ChannelDirEnum d : ChannelDirEnum.values()) {
				from[d.ordinal()] = new LegCount(this, d);
			}
		}

		/**
		 * Set only by TMCDailyStructure.add and never cleared.
		 */
		private boolean hasData = false;

		public boolean hasData() {
			return hasData;
		}

		public final int[] HH_MM = new int[2];
		public final LegCount[] from;

		public LegCount getLeg(ChannelDirEnum fromdir) {
			return from[fromdir.ordinal()];
		}

		@Override
		public Iterator<LegCount> iterator() {
			ArrayList<LegCount> result = new ArrayList<>();
			for (LegCount l : from) {
				if (l.hasData())
					result.add(l);
			}
			return result.iterator();
		}

		@Override
		public long getTime() {
			// Example: the 14:30 period gives dayStart + 14 * MSEC_IN_HOUR + 30 * 60000 ms.
			return parent.getTime() + HH_MM[0] * RawFmtUtils.MSEC_IN_HOUR + HH_MM[1] * 60000;
		}

		public String getStartTimeStr() {
			return TimeframeFormatter.toHHMM(HH_MM[0], HH_MM[1]);
		}

		public String getEndTimeStr() {
			// End is the start plus getTD().minutes through the calendar, so 14:30 with 15 minutes
			// gives 14:45, and the 23:45 slot rolls over to 00:00.
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(getTime());
			gc.add(GregorianCalendar.MINUTE, parent.getTD().minutes);
			return TimeframeFormatter.toHHMM(gc);
		}
	}

	public static class LegCount implements Iterable<TurnCount>, TimedObject {
		public final TurnCount[] turnCounts;
		public final ChannelDirEnum dir;
		private final IntersectionTimePeriodCount parent;

		private LegCount(IntersectionTimePeriodCount parent, ChannelDirEnum d) {
			this.parent = parent;
			this.dir = d;
			// Builds one TurnCount per turn value at that turn's ordinal, which getTurnCount
			// relies on.
			this.turnCounts = new TurnCount[ChannelTurnEnum.values().length];
			for (ChannelTurnEnum t : ChannelTurnEnum.values()) {
				turnCounts[t.ordinal()] = new TurnCount(this, t);
			}
		}

		public TurnCount getTurnCount(ChannelTurnEnum turn) {
			return turnCounts[turn.ordinal()];
		}

		private boolean hasData = false;

		public boolean hasData() {
			return hasData;
		}

		@Override
		public Iterator<TurnCount> iterator() {
			ArrayList<TurnCount> result = new ArrayList<>();
			for (TurnCount tC : turnCounts) {
				if (tC.hasData())
					result.add(tC);
			}
			return result.iterator();
		}

		@Override
		public long getTime() {
			return parent.getTime();
		}
	}

	public static class TurnCount implements TimedObject {
		public final ChannelTurnEnum turn;


		public ChannelDirEnum getDepartDir() {
			// The departure direction is computed by the turn from this leg's approach direction.
			return turn.compute(approach.dir, true);
		}

		public ChannelDirEnum getApproachDir() {
			return approach.dir;
		}

		public TurnCount(LegCount parent, ChannelTurnEnum t) {
			this.turn = t;
			this.approach = parent;
		}
		
		public final LegCount approach;

		private boolean hasData = false;
		public boolean hasData() {
			return hasData;
		}

		/**
		 * Indexed by vehicle class; add drops classes 20 and above instead of growing the array.
		 */
		public final int[] classCounts = new int[20];

		@Override
		public long getTime() {
			return approach.getTime();
		}

	}

}
