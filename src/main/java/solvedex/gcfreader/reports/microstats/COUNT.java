/*
 * Tallies accepted observations per hour of day, split into major and micro mobility, and exposes
 * the overall total, hour-range sums and hour-range averages. The derived views (ADT, period
 * totals, period averages) read this tally each time they are queried, so they reflect whatever
 * has been accepted so far. The attribute enum picks which view a tag gets from its properties.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.function.LongPredicate;

public class COUNT extends MicroStat {
	/**
	 * Indexed by the observation's HOD(), so the hour must fall in 0..23; the constructor fills
	 * every slot.
	 */
	protected final MobilityCount[] countPerHour=new MobilityCount[24];
	final boolean addMajor;
	final boolean addMicro;
	private final ADT adt=new ADT(this);

	public COUNT(boolean addMajorMobility,boolean addMicroMobility) {
		this.addMajor=addMajorMobility;
		this.addMicro=addMicroMobility;
		for (int h=0; h<24; h++) this.countPerHour[h]=new MobilityCount();
	}

	// duration covered by the day filter
	protected double getDurationHours() {
		return this.dayFilter.getDurationMinutes(this.context.timeKeeper)/60.0;
	}

	@Override
	public boolean accept(MicroStatObservation vehicle) {
		// A vehicle is counted only if its mobility kind is enabled. A major vehicle with major
		// counting off returns false without trying the micro branch.
		if (vehicle.isMajorMobility) {
			if (this.addMajor) {
				this.countPerHour[vehicle.time.HOD()].major++;
				return true;
			}
		}
		else if (this.addMicro) {
			this.countPerHour[vehicle.time.HOD()].micro++;
			return true;
		}
		return false;
	}

	@Override
	public double getAsDouble() {
		double result=0;
		for (final MobilityCount h: this.countPerHour) result+=h.total();
		return result;
	}

	/**
	 * The range is half-open: 7 to 9 sums hours 7 and 8, and a from value at or above the to value
	 * gives 0.
	 */
	public double getHourPeriodTotal(int fromHour,int toHourExcl) {
		double result=0;
		for (int hour=fromHour; hour<toHourExcl; hour++) result+=getHourTotal(hour);
		return result;
	}
	public double getHourTotal(int hour) {
		return this.countPerHour[hour].total();
	}

	/**
	 * Hands the timekeeper a predicate that matches hours whose hour-of-day equals fromHour and
	 * that pass the day filter. Only the start hour is matched, even for multi-hour periods.
	 */
	private double countNumberOfHOD(int fromHour) {
		CountHoursForHOD cH=new CountHoursForHOD(this,fromHour);
		// count the hours with this hour-of-day accepted by the day filter
		return this.context.timeKeeper.countHours(cH);
	}
	static class CountHoursForHOD implements LongPredicate {
		private final MicroStat owner;
		private final int HOD;

		private CountHoursForHOD(MicroStat ms,int hod) {
			this.owner=ms;
			this.HOD=hod;
		}

		@Override
		public boolean test(long value) {
			if (RawFmtUtils.getHour(value)!=this.HOD) return false;
			return owner.dayFilter.isWithin(this.owner.context.timeKeeper,value);
		}
		
	}

	public ADT forADT() {
		return this.adt;
	}
	public COUNTPERIOD forHourPeriod(int fromHour,int toHourExcl) {
		return new COUNTPERIOD(this,fromHour,toHourExcl);
	}
	public COUNTPERIODAVG forHourAverage(int fromHour,int toHourExcl) {
		return new COUNTPERIODAVG(this,fromHour,toHourExcl);
	}

	public static class COUNTPERIODAVG extends MicroStatDerived<COUNT> {
		public final int fromHour;
		public final int toHourExcl;

		protected COUNTPERIODAVG(COUNT parent,int fromHour,int toHour) {
			super(parent);
			this.fromHour=fromHour;
			this.toHourExcl=toHour;
		}

		@Override
		public double getAsDouble() {
			// Both zero checks return 0 before dividing. For example, 120 vehicles over 4 matching
			// hours gives 30.
			double total=this.parent.getHourPeriodTotal(this.fromHour,this.toHourExcl);
			if (total==0) return 0;
			double hours=((COUNT)this.parent).countNumberOfHOD(this.fromHour);
			if (hours==0) return 0;
			return total/hours;
		}
		
	}
	public static enum COUNTAttributeEnum {
		count {
			@Override
			public MicroStat createFrom(COUNT parent,MicroStatTagProperties p) {
				return parent;
			}
		}
		,hourperiod {
			@Override
			public MicroStat createFrom(COUNT parent,MicroStatTagProperties p) {
				// A missing "from" gives -1, and a missing "to" defaults to from+1, which selects
				// a single hour.
				int fromHour=p.getInt("from",-1);
				int toHourExcl=p.getInt("to",fromHour+1);
				return parent.forHourPeriod(fromHour,toHourExcl);
			}
		}
		,houravg {
			@Override
			public MicroStat createFrom(COUNT parent,MicroStatTagProperties p) {
				int fromHour=p.getInt("from",-1);
				int toHourExcl=p.getInt("to",fromHour+1);
				return parent.forHourAverage(fromHour,toHourExcl);
			}
		}
		;

		public abstract MicroStat createFrom(COUNT parent,MicroStatTagProperties p);
	}
}
