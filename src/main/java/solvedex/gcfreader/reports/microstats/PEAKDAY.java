/*
 * Tallies observed vehicles per calendar day and reports the busiest day's total or, through the
 * shared PD_Time view, that day's start time in milliseconds. accept files each vehicle under its
 * day-start key and splits it into two direction counts. Both views rescan the buckets through
 * getMax each time they are read.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.HashMap;
import java.util.Map;

public class PEAKDAY extends MicroStat {

	private final PD_Time pdTime;
	private final Map<Long,PEAKDAYCount> days = new HashMap<Long,PEAKDAYCount>();
	
	public PEAKDAY() {
		this.pdTime = new PD_Time(this);
	}
	
	@Override
	public boolean accept(MicroStatObservation vehicle) {
		// The key is the day-trimmed time in epoch milliseconds, so every vehicle on one day
		// shares one counter.
		long timeForDate = RawFmtUtils.trimDay(vehicle.getTime()).getTimeInMillis();
		PEAKDAYCount c = days.get(timeForDate);
		if (c==null) {
			c = new PEAKDAYCount(timeForDate);
			days.put(timeForDate, c);
		}
		c.inc(vehicle);
		// Returns false for every vehicle, even though it is counted.
		return false;
	}

	@Override
	public double getAsDouble() {
		PEAKDAYCount max = getMax();
		return max!=null? max.getTotal() : 0.0;
	}

	public MicroStat forTime() {
		return pdTime;
	}

	/**
	 * A linear scan that keeps the first largest total; e.g. day totals 120 and 150 pick the 150
	 * day. Ties resolve by HashMap iteration order, and an empty map gives null, which both views
	 * read as 0.0.
	 */
	private PEAKDAYCount getMax() {
		PEAKDAYCount result=null;
		for (PEAKDAYCount c: days.values()) {
			if (result==null) {
				result=c;
				continue;
			}
			if (c.getTotal()>result.getTotal())
				result = c;
		}
		return result;
	}
	
	
	public static enum PEAKDAYAttributeEnum
	{
		count {
			@Override
			public MicroStat createFrom(PEAKDAY parent) {
				return parent;
			}
		},
		time{
			@Override
			public MicroStat createFrom(PEAKDAY parent) {
				return parent.forTime();
			}
		}
		;
		
		public abstract MicroStat createFrom(PEAKDAY parent);
	}
	
	static class PD_Time extends MicroStatDerived<PEAKDAY> {
		public PD_Time(PEAKDAY parent) {
			super(parent);
		}

		@Override
		public double getAsDouble() {
			PEAKDAYCount max = parent.getMax();
			return max!=null ? max.getTime() : 0.0;
		}		
	}
	
	static class PEAKDAYCount {
		public final long time;
		
		PEAKDAYCount(long t) {
			time=t;
		}
		public long getTime() {return time;}
			
		public int getTotal() {
			return NorE.total() + SorW.total();
		}

		public final MobilityCount NorE = new MobilityCount();
		public final MobilityCount SorW = new MobilityCount();
		
		public void inc(MicroStatObservation vehicle) {
			if (vehicle.isNE_or_SW())
				this.NorE.inc(vehicle);
			else
				this.SorW.inc(vehicle);
		}
	}
}
