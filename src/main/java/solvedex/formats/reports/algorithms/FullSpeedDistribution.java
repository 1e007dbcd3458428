package solvedex.formats.reports.algorithms;

/**
 * Speeds in 1 km/h bins from 0 up to a maximum, with the vehicles over a speed limit.
 */
public class FullSpeedDistribution extends UnivariateFrequencyDistribution {
	public final OverLimits overLimitsKph;

	protected FullSpeedDistribution(double speedLimit, int maxSpeed) {
		super(0, maxSpeed + 1, 1, 1);
		this.overLimitsKph = new OverLimits(speedLimit);
	}

	/** Bins 0 to maxKph km/h; a limit of 0 or less counts no vehicle over it. */
	public static FullSpeedDistribution createKph(int speedLimitKph, int maxKph) {
		return new FullSpeedDistribution(speedLimitKph, maxKph);
	}

	/**
	 * The vehicles faster than the speed limit.
	 */
	public class OverLimits {
		public final double limit;
		private int count;
		private double sumOver;

		OverLimits(double limit) {
			this.limit = limit;
		}

		void add(double speed) {
			if (limit > 0 && speed > limit) {
				count++;
				sumOver += speed;
			}
		}

		public int getTotalOverLimit() {
			return count;
		}

		public double getFractionOverLimit() {
			int total = getTotal();
			return total == 0 ? 0 : (double) count / total;
		}

		/** Average speed of the vehicles over the limit. */
		public double getAverageOverLimit() {
			return count == 0 ? 0 : sumOver / count;
		}
	}

	/**
	 * The pace: the window of numBins bins holding the most observations.
	 */
	public class PaceDataPoint extends DataPoint {
		public final int numBins;

		PaceDataPoint(int binID, int numBins, double observations) {
			super(binID, observations);
			this.numBins = numBins;
		}

		@Override
		public double max() {
			return getBinMin(binID) + numBins * binWidth;
		}

		public int getCount() {
			return (int) observations;
		}

		public double getFraction() {
			double total = numberOfObservations();
			return total == 0 ? 0 : observations / total;
		}
	}

	@Override
	public void addObservation(double speed) {
		super.addObservation(speed);
		overLimitsKph.add(speed);
	}

	@Override
	public void addDistribution(UnivariateFrequencyDistribution other) {
		super.addDistribution(other);
		if (other instanceof FullSpeedDistribution) {
			OverLimits o = ((FullSpeedDistribution) other).overLimitsKph;
			overLimitsKph.count += o.count;
			overLimitsKph.sumOver += o.sumOver;
		}
	}

	/** The spreadKph wide speed range holding the most vehicles; the lowest one on a tie. */
	public PaceDataPoint getPaceKph(int spreadKph) {
		int width = Math.max(1, Math.min(spreadKph, bins.length));
		int best = 0;
		double bestCount = -1;
		for (int start = 0; start + width <= bins.length; start++) {
			double c = getObservationsBetween(start, width);
			if (c > bestCount) {
				bestCount = c;
				best = start;
			}
		}
		return new PaceDataPoint(best, width, Math.max(0, bestCount));
	}

	/** Share of the vehicles more than kphOverLimit above the limit. */
	public double getFractionOverLimitKph(int kphOverLimit) {
		double total = numberOfObservations();
		if (total == 0 || overLimitsKph.limit <= 0)
			return 0;
		double threshold = overLimitsKph.limit + kphOverLimit;
		double over = 0;
		for (int i = 0; i < bins.length; i++)
			if (getBinMin(i) >= threshold)
				over += bins[i];
		return over / total;
	}
}
