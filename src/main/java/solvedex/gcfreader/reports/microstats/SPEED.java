/*
 * Collects passed-speed vehicles into one speed distribution for all hours and one per hour of
 * day. Derived views read a percentile, mean, spread, range, pace or maximum from a chosen set of
 * hours. The distribution is built only when the context is set, in afterContextUpdated, so accept
 * and addSpeed need that to have run first. The max and max-time views are single shared instances
 * over all hours, while the other for... methods build a new view on each call.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.gcfreader.reports.microstats.SPEEDPACE.WhichPaceStatEnum;

public class SPEED extends MicroStat{

	/**
	 * Null until afterContextUpdated runs.
	 */
	protected SpeedDistributionByHour distribution;
	
	private final SPEEDMAX max = new SPEEDMAX(this,null);
	private final SPEEDMAXTIME maxTime = new SPEEDMAXTIME(this,null);
	
	public void addSpeed(int HOD, double speedKph) {
		distribution.addSpeed(HOD, speedKph);
	}

	@Override
	public double getAsDouble() {
		// Number of observations in the all-hours distribution.
		return distribution.all.getTotal();
	}

	@Override
	public boolean accept(MicroStatObservation vehicle) {
		if (!vehicle.passedSpeed)
			return false;
		addSpeed(vehicle.time.HOD(),vehicle.speedKph());
		
		if (vehicle.speedKph()>distribution.all.minmax.max)
			maxTime.time = vehicle.getTime();
		
		return true;
	}
	
	@Override
	protected void afterContextUpdated() {
		this.distribution = new SpeedDistributionByHour(this.context);
	}
	

	public SPEEDAVG forAVG(int hod[]) {
		return new SPEEDAVG(this,hod);
	}
	public SPEEDAVG forAVG() {
		return forAVG(null);
	}
	public SPEEDPERCENTILE for85Percentile() {
		return forPercentile(null,0.85);
	}
	public SPEEDPERCENTILE for95Percentile() {
		return forPercentile(null,0.95);
	}
	public SPEEDPERCENTILE forPercentile(int hod[], double fraction) {
		return new SPEEDPERCENTILE(this,hod,fraction);
	}
	public SPEEDSTDDEV forStdDev(int hod[]) {
		return new SPEEDSTDDEV(this,hod);
	}
	public SPEEDMAX forMax() {
		return max;
	}
	public SPEEDMAXTIME forMaxTime() {
		return maxTime;
	}
	
	public SPEEDRANGECOUNT forRange(int hod[],int startKph, int binWidthKph) {
		return new SPEEDRANGECOUNT(this,hod,startKph, binWidthKph);
	}
	public SPEEDRANGEPCT forRangePct(int hod[],int startKph, int binWidthKph) {
		return new SPEEDRANGEPCT(this,hod,startKph, binWidthKph);
	}
	
	public SPEEDPACE forPace(int hod[], int spreadKph, SPEEDPACE.WhichPaceStatEnum whichStat) {
		return new SPEEDPACE(this,hod,spreadKph,whichStat);
	}
	
	/**
	 * Base for views over a set of hours of day; a null or empty HOD means all hours.
	 */
	public static abstract class SPEEDDerived extends MicroStatDerived<SPEED> {

		public final int[] HOD;
		protected SPEEDDerived(SPEED p, int[] HOD) {
			super(p);
			this.HOD = HOD;
		}
		
		public FullSpeedDistribution getDistribution() {
			return parent.distribution.getCombined(HOD);
		}
		
	}
	
	public static class SPEEDMAXTIME extends SPEEDDerived {
		/**
		 * Written directly by SPEED.accept, and 0 until then.
		 */
		private long time;
		protected SPEEDMAXTIME(SPEED p, int[] HOD) {
			super(p, HOD);
		}

		@Override
		public double getAsDouble() {
			return time;
		}		
	}
	
	
	public static class SpeedDistributionByHour {
		protected FullSpeedDistribution all;
		private FullSpeedDistribution[] byHour;
		
		private final int speedLimitKph;
		private final int maxSpeedForStats;
		
		public SpeedDistributionByHour(MicroStatContext context) {
			this.speedLimitKph = context.getSpeedLimitKph();
			this.maxSpeedForStats = context.getMaxSpeedKphForStats();
			this.all = FullSpeedDistribution.createKph(speedLimitKph,maxSpeedForStats);
			this.byHour = new FullSpeedDistribution[24];
			for (int h=0; h<byHour.length; h++)
				this.byHour[h] = FullSpeedDistribution.createKph(speedLimitKph,maxSpeedForStats);
		}
		
		/**
		 * A negative hour selects the all-hours distribution.
		 */
		protected FullSpeedDistribution get(int HOD) {
			if (HOD>-1)
				return byHour[HOD];
			else
				return all;
		}
		
		/**
		 * A single hour returns that hour's live distribution. Several hours are merged into a new
		 * distribution on each call; e.g. {7,8} adds hours 7 and 8 into a freshly created
		 * distribution.
		 */
		protected FullSpeedDistribution getCombined(int[] HOD) {
			if (HOD == null)
				return all;
			if (HOD.length==0)
				return all;
			if (HOD.length==1)
				return byHour[HOD[0]];
			FullSpeedDistribution result = FullSpeedDistribution.createKph(speedLimitKph,maxSpeedForStats);
			for (int h:HOD)
				result.addDistribution(byHour[h]);
			return result;
		}
		
		/**
		 * An hour of -1 or less counts the speed only in the all-hours total. There are 24 hourly
		 * slots, so any other hour must be 0 to 23.
		 */
		public void addSpeed(int HOD, double speedKph) {
			all.addObservation(speedKph);
			if (HOD>-1)
				byHour[HOD].addObservation(speedKph);
		}

		/**
		 * Returns 0 when no observations have been counted.
		 */
		public double getMean(){
			int count = all.getTotal();
			if (count<=0)
				return 0f;
			return (double) all.getMean();
		}	
	}
	

	/**
	 * Maps a tag attribute to a view, reading any settings the view needs from the tag properties.
	 */
	public static enum SPEEDAttributeEnum
	{
		avg {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD, MicroStatTagProperties properties) {
				return parent.forAVG(HOD);
			}
		},

		stddev{
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				return parent.forStdDev(HOD);
			}
		},
		rangecount {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				// The "from" and "count" properties become the range views' start and width
				// arguments.
				int from = properties.getInt("from");
				int count = properties.getInt("count");
				return parent.forRange(HOD,from,count);
			}
		},
		rangepct {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				int from = properties.getInt("from");
				int count = properties.getInt("count");
				return parent.forRangePct(HOD,from,count);			
			}
		},
		pace {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				int spreadKph = properties.getInt("spread");
				// Defaults to min. A name not in WhichPaceStatEnum makes valueOf throw
				// IllegalArgumentException.
				String attribute = properties.getProperty("paceattribute", WhichPaceStatEnum.min.name() );
				WhichPaceStatEnum whichStat = WhichPaceStatEnum.valueOf(attribute);
				return parent.forPace(HOD, spreadKph,whichStat);
			}			
		},
		max {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				return parent.forMax();
			}			
		},
		maxtime {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				return parent.forMaxTime();
			}			
		},
		percentile {
			@Override
			public MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties) {
				// The integer value is a percentage; e.g. 85 becomes the fraction 0.85.
				double value = properties.getInt("value");
				return parent.forPercentile(HOD,value/100.0);
			}			
		}; 
		
		public abstract MicroStat createFrom(SPEED parent,int[]HOD,MicroStatTagProperties properties);
	}
}
