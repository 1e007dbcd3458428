/*
 * Accumulates travel durations between pairs of sensor IDs into 96 quarter-hour slots of a day.
 * addEvent rejects bad pairs, puts the lower ID first and finds or creates the ODAverageTime
 * stored under the key "low_high". That object places the event by its start time in a slot, and
 * each slot keeps count, sum, minimum and maximum separately for each direction. Iterating the
 * matrix returns the pairs in HashMap order.
 */
package solvedex.gcod.db;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Matrix of the times from one OD-pair to another in 15 minute blocks for the day.
 *
 */
public class ODTimeMatrix implements Iterable<ODTimeMatrix.ODAverageTime>{
	private final HashMap<String,ODAverageTime> odEvents = new HashMap();
	private GregorianCalendar day = null;
	
	public GregorianCalendar getDay() {
		return day;
	}
	
	/**
	 * @return true if added, false if not added (e.g. 'to' was before 'from' || duration of 5 seconds or less || same id on from and to)
	 */
	public boolean addEvent(long fromID, long fromTimeMSec, long toID, long toTimeMSec) {
		if (fromID == toID)
			return false;
		long duration = toTimeMSec-fromTimeMSec;
		if (duration <= 0) {
			return false;
		}
		// Durations of 5000 ms or less are rejected, so exactly 5 s is dropped and 5001 ms is
		// kept.
		if (duration <= 5*1000) {
			return false;
		}

		// pairs are stored with the lower ID first; direction records the original order
		boolean direction = true;
		// For example, from 9 to 4 is stored under "4_9" with direction false, and so lands in the
		// backwards totals.
		if (fromID > toID) {
			long hold = fromID; fromID = toID; toID = hold;
			direction = false;
		}
		String index = fromID+"_"+toID; 
		ODAverageTime od = odEvents.get(index);
		if (od == null) {
			od = new ODAverageTime(fromID, toID);
			odEvents.put(index, od);
			// The day is taken only when the first pair is created; later events fall into slots
			// by time of day, whatever their date.
			if (this.day == null)
				this.day = RawFmtUtils.trimDay(fromTimeMSec);
		}
		od.add(direction, fromTimeMSec, duration);
		return true;
	}


	@Override
	public Iterator<ODAverageTime> iterator() {
		return odEvents.values().iterator();
	}

	public class ODAverageTime {
		public final long fromID, toID;

		public final ODAverageInPeriod[] periods = new ODAverageInPeriod[24*4];

		public ODAverageTime(long fromID, long toID) {
			this.fromID = fromID;
			this.toID = toID;
		}

		/**
		 * Returns only the slots that received events, in slot order.
		 */
		public List<ODAverageInPeriod> getPeriods() {
			ArrayList<ODAverageInPeriod> result = new ArrayList();
			for (int i=0; i<this.periods.length; i++)
				if (this.periods[i] != null)
					result.add(periods[i]);
			return result;
		}
		
		public void add(boolean direction, long startTime, long duration) {
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(startTime);
			int hour = gc.get(Calendar.HOUR_OF_DAY);
			int min = gc.get(Calendar.MINUTE);
			int period15 = min/15;
			
			// For example, a start at 13:47 gives 13*4 + 47/15 = 52 + 3 = slot 55.
			int period96 = hour*4 + period15;

			if (this.periods[period96] == null)
				periods[period96] = new ODAverageInPeriod(period96, hour, period15);
			periods[period96].add(direction, duration);
		}
	}

	public class ODAverageInPeriod {
		public final int period96, period24, period15;
		private ODAverageInPeriod(int period96, int hour, int period15) {
			this.period96 = period96;
			this.period24 = hour;
			this.period15 = period15;
		}

		public ODAverageInPeriodByDir forwards = new ODAverageInPeriodByDir();
		public ODAverageInPeriodByDir backwards = new ODAverageInPeriodByDir();
		
		private void add(boolean direction, long duration) {
			if (direction)
				this.forwards.add(duration);
			else
				this.backwards.add(duration);
		}
	}

	public class ODAverageInPeriodByDir {
		public int countEvents;
		private long sumOfDurations;
		/**
		 * The minimum starts at Long.MAX_VALUE, so the first duration always replaces it.
		 */
		public long minMSecs = Long.MAX_VALUE, maxMSecs=0;
		
		private void add(long duration) {
			this.countEvents++;
			this.sumOfDurations += duration;
			if (duration < this.minMSecs)
				this.minMSecs = duration;
			if (duration > this.maxMSecs)
				this.maxMSecs = duration;
		}
		
		public long getAverageMSecs() {
			// Integer division truncates; for a direction with no events countEvents is 0 and this
			// throws ArithmeticException.
			return this.sumOfDurations/this.countEvents;
		}
		
	}
	
}
