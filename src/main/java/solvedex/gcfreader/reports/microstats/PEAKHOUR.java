/*
 * Feeds each vehicle's time and direction into a PeakHourComputer and exposes its AM or PM peak
 * hour through derived views: count, peak hour factor, D-factor, time, per-direction counts and a
 * speed percentile. compute asks the computer to fill gaps in its data. Every view fetches the
 * peak afresh through getPeakHour and yields 0 when it is null.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.PeakPeriodEnum;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.operators.PeakHourComputer;
import solvedex.traffic.formats.operators.PeakHourComputer.PeakHourData2;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class PEAKHOUR extends MicroStat {

	private final PeakHourComputer computer;
	/**
	 * Count view kept here so that getAsDouble on this stat returns the peak hour's total.
	 */
	private final PH_StatDerived countTotal = new PH_StatDerived(this,PEAKHOURAttributeEnum.count);

	
	final PeakPeriodEnum AM_or_PM;
	
	public PEAKHOUR(PeakPeriodEnum AM_or_PM, TallyDurationEnum TD) {
		this.AM_or_PM = AM_or_PM;
		this.computer = new PeakHourComputer(TD);
	}
	
	@Override
	public double getAsDouble() {
		return countTotal.getAsDouble();
	}
	
	public PeakHourComputer.PeakHourData2 getPeakHour() {
		if (AM_or_PM==PeakPeriodEnum.AM)
			return computer.getAMPeak();
		if (AM_or_PM==PeakPeriodEnum.PM)
			return computer.getPMPeak();
		// Any period other than AM or PM has no peak, so every view then returns 0.
		return null;
	}
	
	@Override
	public boolean accept(MicroStatObservation vehicle) {
		accept(vehicle.getTime(),vehicle.isNE_or_SW());
		// Reports every vehicle as accepted.
		return true;
	}

	
	public void accept(long time, boolean isNE_or_SW) {
		computer.inc(time, isNE_or_SW);
	}
	
	@Override
	public void compute() {
		computer.fillGaps();
	}

	
	/**
	 * Each for... call builds a new view object, and all of them read the same computer.
	 */
	public PH_StatDerived forTime() {
		return new PH_StatDerived(this,PEAKHOURAttributeEnum.time);
	}
	public PH_StatDerived forPHF() {
		return new PH_StatDerived(this,PEAKHOURAttributeEnum.phf);
	}
	public PH_StatDerived forDFactor() {
		return new PH_StatDerived(this,PEAKHOURAttributeEnum.dfactor);
	}
	public PH_StatDerived forNorE() {
		return new PH_StatDerived(this,PEAKHOURAttributeEnum.NorE);
	}
	public PH_StatDerived forSorW() {
		return new PH_StatDerived(this,PEAKHOURAttributeEnum.SorW);
	}
	
	public PH_SPEEDPERCENTILE forSpeedPerentile(double fraction) {
		return new PH_SPEEDPERCENTILE(this,fraction);
	}
	

	/**
	 * Pairs each attribute with the view that reports it and with the PeakHourData2 value it
	 * reads; count maps back to the parent itself.
	 */
	public static enum PEAKHOURAttributeEnum
	{
		count {
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent;
			}

			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.getTotal();
			}			
		},
		phf{
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent.forPHF();
			}

			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.getPHF();
			}
		},
		dfactor{
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent.forDFactor();
			}
			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.getDFactor();
			}
		},
		
		time {
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent.forTime();
			}

			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.getTimeInDOWMinutes();
			}
				
		},
		NorE {
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent.forNorE();
			}

			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.N_E;
			}
		},
		SorW {
			@Override
			public MicroStat createFrom(PEAKHOUR parent) {
				return parent.forSorW();
			}

			@Override
			public double getValue(PeakHourData2 ph) {
				return ph.S_W;
			}
		}
		
		;
		
		public abstract MicroStat createFrom(PEAKHOUR parent);
		public abstract double getValue(PeakHourComputer.PeakHourData2 ph);
	}

	
	public static class PH_StatDerived extends MicroStatDerived<PEAKHOUR> {

		private PEAKHOURAttributeEnum stat;
		PH_StatDerived(PEAKHOUR p, PEAKHOURAttributeEnum s) {
			super(p);
			this.stat = s;
		}
		
		@Override
		public double getAsDouble() {
			PeakHourComputer.PeakHourData2 ph = parent.getPeakHour();
			if (ph==null)
				return 0f;
			return stat.getValue(ph);
		}
	}
	
	
	public static class PH_SPEEDPERCENTILE extends MicroStatDerived<PEAKHOUR> {

		public final double fraction;
		
		final TallyDurationEnum PERIOD = TallyDurationEnum.m15;
		private final Map<Long,FullSpeedDistribution> speeds = new HashMap<Long,FullSpeedDistribution>();
		
		protected PH_SPEEDPERCENTILE(PEAKHOUR p, double fraction) {
			super(p);
			this.fraction = fraction;
		}
		
		@Override
		public boolean accept(MicroStatObservation vehicle) {
			// Vehicles without a passed speed are skipped and reported as not accepted.
			if (!vehicle.passedSpeed)
				return false;
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(vehicle.getTime());
			// Trims the time to the start of its PERIOD slot. The loop then adds the speed to that
			// slot and the following ones, periodsPerHour() buckets in all, so each bucket holds
			// speeds from its own slot and the earlier slots within an hour of it; e.g. with four
			// slots per hour, a vehicle at 8:07 lands in the buckets keyed 8:00, 8:15, 8:30 and
			// 8:45.
			PERIOD.trim(gc);
			for (int s=0; s<PERIOD.periodsPerHour(); s++) {
				FullSpeedDistribution dist = speeds.get(gc.getTimeInMillis());
				if (dist==null) {
					// Buckets are created lazily, using the context's speed limit and maximum
					// speed for stats.
					dist = FullSpeedDistribution.createKph(context.getSpeedLimitKph(),context.getMaxSpeedKphForStats());
					speeds.put(gc.getTimeInMillis(), dist);
				}
				dist.addObservation(vehicle.speedKph());
				PERIOD.inc(gc);
			}
			return true;
		}		
		
		@Override
		public double getAsDouble() {
			PeakHourData2 ph = parent.getPeakHour();
			if (ph==null)
				return 0f;
			// Looks up the bucket keyed by the peak hour's getTime; the result is 0 when there is
			// no peak or no bucket for that key.
			FullSpeedDistribution dist = speeds.get(ph.getTime());
			if (dist==null)
				return 0f;
			return dist.getPercentile(fraction);
		}
		
	}
	
}
