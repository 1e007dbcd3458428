package solvedex.gcfreader.exports.single;

import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.gcfreader.reports.microstats.MicroStatContext;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

/**
 * Gathers speed and gap statistics from consecutive vehicles.
 */

public class SpeedAndGapStatsAtIntersection implements Consumer<VehicleRec> {

	/**
	 * Statistics gathered from the accepted vehicles
	 */
	public final SpeedVsTime speedVsTimeResult;

	private final MicroStatContext context;

	public SpeedAndGapStatsAtIntersection(MicroStatContext context, long gap_msecs, long gap_ignoremsecs) {
		super();
		this.speedVsTimeResult = new SpeedVsTime(context.getSpeedLimitKph(), context.getMaxSpeedKphForStats(), gap_msecs, gap_ignoremsecs);
		this.context = context;
	}

	private boolean lastVehicleIsHV;

	/**
	 * A placeholder at time zero, so the first vehicle's gap is measured from zero, normally huge
	 * and counted as above the gap.
	 */
	private VehicleRec lastVehicle = VehicleRec.createNoTZ(0, 0);

	interface SpeedAndGapStatsAtIntersectionCallback {

		/**
		 * get notified when a vehicle is accepted and any comparison results
		 * 
		 * @param leading
		 * @param following
		 * @param rearIsHV
		 * @param gap_msecs
		 * @param result
		 */
		void accept(VehicleRec leading, VehicleRec following, boolean rearIsHV, long gap_msecs,
				SpeedAndGapStatsAtIntersectionIncResultEnum result);
	}

	public SpeedAndGapStatsAtIntersectionCallback onVehicle;

	@Override
	public void accept(VehicleRec t) {

		boolean isHV = context.isTruck(t.getTCValue());

		// Gap runs from the previous vehicle's last axle to this vehicle's first time, so a 1500
		// msec gap is rear bumper to front, not front to front.
		long gap_msecs = t.getTime() - lastVehicle.getLastAxleTime();

		SpeedAndGapStatsAtIntersectionIncResultEnum result = speedVsTimeResult.inc(t.getSpeedKph(), gap_msecs, isHV);
		if (onVehicle != null) {
			// The callback sees every vehicle, including rejected ones, with the leading vehicle
			// before it is replaced.
			onVehicle.accept(lastVehicle, t, isHV, gap_msecs, result);
		}

		// The previous vehicle advances even when this one was rejected, so the next gap is
		// measured from it.
		lastVehicle = t;
		lastVehicleIsHV = isHV;
	}

	enum SpeedAndGapStatsAtIntersectionIncResultEnum {

		// no speed
		nospeed,
		// gap at or below the ignore threshold
		nogap,

		// car is below the gap test
		okbelowgap,

		// heavy vehicle is below the gap test
		okbelowgaphv,

		// vehicle is above the gap test
		okabovegap,

	}

	// just gather the data at the computing stage
	public static class SpeedVsTime {

		private UnivariateFrequencyDistribution gaps;

		/**
		 * distribution of the speed data
		 */
		private FullSpeedDistribution speeds;

		private int hv;

		/**
		 * distribution of the speed data, for vehicles with gap less than threshold (ie a queue)
		 */
		private FullSpeedDistribution speedsBelowGap;

		private final long gap_msecs;

		private final long gap_ignoremsecs;

		/**
		 * count of heavy vehicles with gap less than threshold
		 */
		private int countHVBelowGap;

		public SpeedVsTime(int speedLimitKph, int maxSpeedKph, long gap_msecs, long gap_ignoremsecs) {
			super();

			this.speeds = FullSpeedDistribution.createKph(speedLimitKph, maxSpeedKph);
			this.speedsBelowGap = FullSpeedDistribution.createKph(speedLimitKph, maxSpeedKph);

			this.gaps = new UnivariateFrequencyDistribution(0, 500, 10, 10);

			this.gap_msecs = gap_msecs;
			this.gap_ignoremsecs = gap_ignoremsecs;
		}

		/**
		 * Returns how the vehicle was classed; only vehicles passing both checks enter the
		 * distributions.
		 */
		public SpeedAndGapStatsAtIntersectionIncResultEnum inc(double speedKph, long msecs, boolean isHV) {

			if (speedKph <= 0) {
				return SpeedAndGapStatsAtIntersectionIncResultEnum.nospeed;
			}

			// gaps this small are not counted
			if (msecs <= gap_ignoremsecs) {
				return SpeedAndGapStatsAtIntersectionIncResultEnum.nogap;
			}

			// vehicle analytics
			gaps.addObservation(msecs);
			speeds.addObservation(speedKph);
			if (isHV) {
				this.hv++;
			}

			// < not <=
			if (msecs < gap_msecs) {
				// VEHICLES within a queue
				speedsBelowGap.addObservation(speedKph);

				if (isHV) {
					countHVBelowGap++;
					return SpeedAndGapStatsAtIntersectionIncResultEnum.okbelowgaphv;
				}

				return SpeedAndGapStatsAtIntersectionIncResultEnum.okbelowgap;

			} else {
				return SpeedAndGapStatsAtIntersectionIncResultEnum.okabovegap;
			}

		}

		/**
		 * Number of counted vehicles
		 * 
		 * @return
		 */
		public int getTotal() {
			return this.speeds.getTotal();
		}

		/**
		 * Number of heavy vehicles
		 * 
		 * @return
		 */
		public int getHV() {
			return this.hv;
		}

		public double getMeanSpeedKph() {
			return this.speeds.getMean();
		}

		public double get85PercentileSpeedKph() {
			return this.speeds.get85thPercentile();
		}

		public double getStdDevSpeed() {
			return this.speeds.getStats().STDDEV;
		}

		public double getFractionVehiclesBelowSpeed(int kph) {
			return this.speeds.getFractionBelow(kph);
		}

		/**
		 * Share of counted vehicles in a queue; zero when nothing was counted, avoiding division
		 * by zero.
		 */
		public double getFractionVehiclesBelowGap() {
			double total = speeds.getTotal();
			double belowGap = speedsBelowGap.getTotal();
			if (total == 0) {
				return 0;
			} else {
				return belowGap / total;
			}
		}

		public double getMeanSpeedVehiclesBelowGap() {
			return this.speedsBelowGap.getMean();

		}

		/**
		 * HV share is relative to queued vehicles only, not to all vehicles.
		 */
		public double getFractionHVForVehiclesBelowGap() {
			double total = speedsBelowGap.getTotal();

			if (total == 0) {
				return 0;
			} else {
				return (double) countHVBelowGap / total;
			}

		}

		public double getStdDevSpeedVehiclesBelowGap() {
			return this.speedsBelowGap.getStats().STDDEV;

		}

	}

}
