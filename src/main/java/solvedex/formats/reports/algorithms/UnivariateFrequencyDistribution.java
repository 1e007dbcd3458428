package solvedex.formats.reports.algorithms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Frequency distribution of one variable in bins: the first bin is [min, min + firstBinWidth), each
 * later bin binWidth wide. Values below the first bin count in it, values past the last bin in the
 * last. The mean, spread and extremes are kept from the values themselves.
 */
public class UnivariateFrequencyDistribution implements Iterable<UnivariateFrequencyDistribution.DataPoint> {
	protected final double min;
	protected final double firstBinWidth, binWidth;
	protected final double[] bins;
	public final MinMax minmax = new MinMax();
	private int n;
	private double sum, sumOfSquares;

	public UnivariateFrequencyDistribution(double min, int numberOfBins, double firstBinWidth, double binWidth) {
		this.min = min;
		this.bins = new double[numberOfBins];
		this.firstBinWidth = firstBinWidth;
		this.binWidth = binWidth;
	}

	/** The statistics of the values added. */
	public static class Stats {
		public final int COUNT;
		public final double MEAN, STDDEV;

		Stats(int count, double mean, double stddev) {
			COUNT = count;
			MEAN = mean;
			STDDEV = stddev;
		}
	}

	/** One bin: its bounds and the observations in it. */
	public class DataPoint {
		public final int binID;
		public final double observations;

		DataPoint(int binID, double observations) {
			this.binID = binID;
			this.observations = observations;
		}

		public double min() {
			return getBinMin(binID);
		}

		public double max() {
			return getBinMin(binID) + getBinWidth(binID);
		}

		public double mid() {
			return (min() + max()) / 2;
		}
	}

	public double min() {
		return min;
	}

	public int numberOfBins() {
		return bins.length;
	}

	public double getFirstBinWidth() {
		return firstBinWidth;
	}

	public double getBinWidth(int binID) {
		return binID == 0 ? firstBinWidth : binWidth;
	}

	public double getBinMin(int binID) {
		return binID == 0 ? min : min + firstBinWidth + (binID - 1) * binWidth;
	}

	public int getBinID(double value) {
		if (value < min + firstBinWidth)
			return 0;
		int result = 1 + (int) Math.floor((value - min - firstBinWidth) / binWidth);
		return Math.min(result, bins.length - 1);
	}

	public void addObservation(double value) {
		bins[getBinID(value)]++;
		minmax.add(value);
		n++;
		sum += value;
		sumOfSquares += value * value;
	}

	/** Sets the value of a bin directly, for distributions of other values than counts. */
	public void set(int binID, double value) {
		bins[binID] = value;
	}

	public void addDistribution(UnivariateFrequencyDistribution other) {
		for (int i = 0; i < Math.min(bins.length, other.bins.length); i++)
			bins[i] += other.bins[i];
		if (!other.minmax.isEmpty()) {
			minmax.add(other.minmax.min);
			minmax.add(other.minmax.max);
		}
		n += other.n;
		sum += other.sum;
		sumOfSquares += other.sumOfSquares;
	}

	/** The total of all bins. */
	public double numberOfObservations() {
		double result = 0;
		for (double b : bins)
			result += b;
		return result;
	}

	public int getTotal() {
		return (int) numberOfObservations();
	}

	public double getSum() {
		return sum;
	}

	/** Mean of the values added, 0 when none. */
	public double getMean() {
		return n == 0 ? 0 : sum / n;
	}

	public Stats getStats() {
		double mean = getMean();
		double variance = n > 1 ? (sumOfSquares - n * mean * mean) / (n - 1) : 0;
		return new Stats(n, mean, Math.sqrt(Math.max(0, variance)));
	}

	public double getObservationsBetween(int startBin, int numBins) {
		double result = 0;
		for (int i = Math.max(0, startBin); i < Math.min(bins.length, startBin + numBins); i++)
			result += bins[i];
		return result;
	}

	/** Share of the observations in bins wholly below the value. */
	public double getFractionBelow(double value) {
		double total = numberOfObservations();
		if (total == 0)
			return 0;
		double below = 0;
		for (int i = 0; i < bins.length && getBinMin(i) + getBinWidth(i) <= value; i++)
			below += bins[i];
		return below / total;
	}

	/**
	 * The value below which the fraction of observations lies, interpolated inside its bin; 0 when
	 * there are none.
	 */
	public double getPercentile(double fraction) {
		double target = fraction * numberOfObservations();
		double cumulative = 0;
		for (int i = 0; i < bins.length; i++) {
			if (bins[i] > 0 && cumulative + bins[i] >= target)
				return getBinMin(i) + getBinWidth(i) * (target - cumulative) / bins[i];
			cumulative += bins[i];
		}
		return 0;
	}

	public double getMedian() {
		return getPercentile(0.5);
	}

	public double get85thPercentile() {
		return getPercentile(0.85);
	}

	public double get95thPercentile() {
		return getPercentile(0.95);
	}

	@Override
	public Iterator<DataPoint> iterator() {
		List<DataPoint> result = new ArrayList<>(bins.length);
		for (int i = 0; i < bins.length; i++)
			result.add(new DataPoint(i, bins[i]));
		return result.iterator();
	}
}
