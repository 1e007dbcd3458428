/*
 * get weighs the requested TallyDurationEnum against the frame's length in hours and days. It
 * prefers an exact count from TimeBreakEnum.getDurations and otherwise falls back to a truncated
 * count from the frame's duration getters. Each TimeBreakEnum constant is tied to a
 * TallyDurationEnum and supplies its own count and display ID.
 */
package solvedex.domod;

import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.Timeframe;

/*
 * Chooses the unit (minutes, hours, days, months or years) used to break
 * a Timeframe into tally periods, and the number of such periods.
 */
public class TimeBreaks {
	public static enum TimeBreakEnum {
		m1(TallyDurationEnum.m1) {
			public @Override int count(Timeframe SR) {
				// The seconds are cast to int before the division, so a 150-second frame counts 2
				// minutes.
				return (int) SR.getDurationSeconds() / 60;
			}
			@Override
    		public String getID(ResourceMessages resources) {
    			return "min";
    		}		
		},
		hr(TallyDurationEnum.hr) {
			public @Override int count(Timeframe SR) {
				return (int)SR.getDurationHours();
			}			
		},
		dy(TallyDurationEnum.day) {
			public @Override int count(Timeframe SR) {
				return (int)SR.getDurationDays();
			}
		},
		mn(TallyDurationEnum.month) {
			public @Override int count(Timeframe SR) {
				return (int)SR.getDurationMonths();
			}
		},
		yr(TallyDurationEnum.year) {
			public @Override int count(Timeframe SR) {
				long months = SR.getDurationMonths();
				// A frame shorter than one month still gets one year period; longer frames count
				// whole years truncated, e.g. 30 months gives 2.
				if (months == 0)  return 1;
				return (int)(SR.getDurationMonths() / 12);
			}
		};

		public final TallyDurationEnum TD;
		TimeBreakEnum(TallyDurationEnum td) {
			TD = td;
		}

		/**
		 * Asks the Timeframe for an exact count in this constant's TallyDurationEnum; get treats
		 * any value above -1 as usable.
		 */
		public final long getDurations(Timeframe SR) {
			return SR.getPreciseDurations(TD);
		}
		public abstract int count(Timeframe SR);
		/**
		 * Returns the constant's name, e.g. hr; only m1 overrides this, with min.
		 */
		public String getID(ResourceMessages resources) {
			return this.name();
		}
	}

	public final TimeBreakEnum durationType;
	public final int count;

	public String getID(ResourceMessages resources) {
		return durationType.getID(resources);
	}
	public TimeBreaks(TimeBreakEnum dt, long count) {
		this.durationType = dt;
		this.count = (int) count;
	}
	
	/**
	 * Returns null for a frame that is not completely set, and a year request always yields yr.
	 * Frames up to 168 hours use an exact day count if there is one. Failing that, a frame under
	 * an hour but over one minute uses minutes (30 minutes gives m1 with 30), and any other uses
	 * hours (3 hours gives hr with 3). Frames up to 366 days use exact months, else days, and
	 * longer frames use years.
	 */
	public static TimeBreaks get(TallyDurationEnum TD, Timeframe SR) {		
		if (! SR.isCompletelySet())  return null;
		
		if (TD == TallyDurationEnum.year)
			return new TimeBreaks(TimeBreakEnum.yr, TimeBreakEnum.yr.count(SR));
		
		long minutes = SR.getDurationSeconds() / 60;
		long hours = SR.getDurationHours();
		long days = SR.getDurationDays();
		SR.getDurationMonths();
		
		// Up to one week, count days:
		if (hours <= 24 * 7) {		
			long durations = TimeBreakEnum.dy.getDurations(SR);
			if ( durations > -1)  return new TimeBreaks(TimeBreakEnum.dy, (int) durations);
			
			if (hours == 0 && minutes > 1)  return new TimeBreaks(TimeBreakEnum.m1, minutes);			
			return new TimeBreaks(TimeBreakEnum.hr, hours);  // don't bother with seconds		
		}
		
		// Up to a year, count months:
		if (days <= 366) {		
			long durations = TimeBreakEnum.mn.getDurations(SR);
			if (durations > -1) 
				return new TimeBreaks(TimeBreakEnum.mn, (int) durations);
			return new TimeBreaks(TimeBreakEnum.dy, days);  // no exact month count, count days																
		}
		
		return new TimeBreaks(TimeBreakEnum.yr, TimeBreakEnum.yr.count(SR));	
	}
}
