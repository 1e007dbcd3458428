/*
 * Accumulates per-pixel hit counts from many tracks on a screen grid and derives one average track
 * from them. compute first takes the count-weighted mean y of each x column. It then smooths each
 * column over the neighbouring columns within 30 on either side. Finally it keeps only the columns
 * whose smoothed count falls inside a range pulled toward the mean count. The grid is sized once
 * at construction and is shared by addTrack and compute.
 */
package solvedex.tupiai.trackmatching;

import solvedex.formats.reports.algorithms.MinMaxDouble;
import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYPointList;

import java.util.function.Function;

/**
 * Take pixel counts of various tracks attached to this screen bucket number
 */
public class AverageTrackComputer {

	private final double[][] screenCounts;
	private int countLists;

	public XYPoint getScreenDimensions() {
		return new XYPoint(screenCounts.length, screenCounts[0].length);
	}

	public AverageTrackComputer(XYPoint screenDimensions) {
		this.screenCounts = new double[screenDimensions.getXAsInt()][screenDimensions.getYAsInt()];
	}

	public void addTrack(XYPointList points) {
		countLists++;
		for (XYPoint p : points) {
			// Each point must lie inside the grid dimensions or the array index throws; a point
			// repeated within one track is counted again each time.
			screenCounts[p.getXAsInt()][p.getYAsInt()]++;
		}
	}

	static class AggregatedValue {
		int x;
		int y;
		double value;

		public double Yweighted() {
			return y * value;
		}

		private AggregatedValue(int x, int y, double val) {
			this.x = x;
			this.y = y;
			this.value = val;
		}
	}

	public KinematicXYPointList compute() {

		int inc = 30;

		final int XMax = screenCounts.length;
		final int YMax = screenCounts[0].length;
		// per X: the count-weighted average Y and the total count
		AggregatedValue[] average = new AggregatedValue[XMax];

		// Step 1
		for (int x = 0; x < XMax; x++) {

			double[] yValuesAtX = new double[YMax];
			// this countListValue has a count value for each value of Y
			for (int y = 0; y < YMax; y++) {
				yValuesAtX[y] += screenCounts[x][y];
			}
			double avg = getAverage(yValuesAtX);
			// Example: counts of 1 at y=2 and 3 at y=4 give the mean (2+12)/4 = 3.5, stored as y 3
			// with value 4; a mean of 0, as for an empty column, leaves the slot null.
			if (avg > 0)
				average[x] = new AggregatedValue(x, (int) avg, getCount(yValuesAtX));
		}

		// Step 2
		AggregatedValue[] weightedAverage = new AggregatedValue[XMax];

		for (int x = 0; x < XMax; x++) {

			int Xa = (x - inc);
			int Xb = (x + inc);
			if (Xa < 0)
				Xa = 0;
			// Xb is exclusive, so the window runs from x-30 to x+29 clipped to the grid; for x=5
			// it covers columns 0 to 34.
			if (Xb >= XMax)
				Xb = XMax;

			double count = 0;
			double sum = 0;

			for (int i = Xa; i < Xb; i++) {

				int relativeDistance = Math.abs(x - i);
				// go only if non-null
				if (average[i] != null) {

					double factor = 1.0 / (relativeDistance + 1);

					count += average[i].value;
					// Sums y times count over the window, so dividing by the summed counts gives a
					// count-weighted mean of the truncated column means.
					sum += average[i].Yweighted();
				}
			}
			if (count > 0) {
				double weightedAvg = sum / count;
				weightedAverage[x] = new AggregatedValue(x, (int) weightedAvg, count);
			}
		}

		for (int x = 0; x < XMax; x++) {
			StringBuilder line = new StringBuilder();
			line.append(x);

			if (weightedAverage[x] != null) {
				line.append(' ');
				line.append(
						weightedAverage[x].y + "=" + weightedAverage[x].value);
			}
		}

		// Step 3
		// Contract the range of counts around their mean
		Function<AggregatedValue[], MinMaxDouble> computeFilteredValues = new ComputeFilteredValues();

		MinMaxDouble mmd = computeFilteredValues.apply(weightedAverage);

		// Step 4
		KinematicXYPointList result = new KinematicXYPointList();
		for (int x = 0; x < XMax; x++) {
			if (weightedAverage[x] != null) {
				// Drops columns whose smoothed count is unusually low or high, that is, outside
				// the contracted range.
				if (mmd.test(weightedAverage[x].value)) {
					result.add(x, weightedAverage[x].y);
				}
			}
		}

		return result;
	}

	/**
	 * Range of accepted values: min and max pulled towards the mean by FRACTION
	 */
	public static class ComputeFilteredValues implements Function<AggregatedValue[], MinMaxDouble> {

		double FRACTION = 0.7;

		@Override
		public MinMaxDouble apply(AggregatedValue[] weightedAverage) {

			double sum = 0;
			double count = 0;

			MinMaxDouble mmd = new MinMaxDouble(Double.MAX_VALUE, -Double.MAX_VALUE);
			for (int x = 0; x < weightedAverage.length; x++) {
				if (weightedAverage[x] != null) {
					// min and max
					mmd.expand(weightedAverage[x].value);
					// sum and count
					sum += weightedAverage[x].value;
					count++;
				}
			}
			// With no non-null entries, the initial inverted bounds are returned unchanged.
			if (count == 0)
				return mmd;

			// contract min and max
			double avg = sum / count;

			// Example with values 10, 20 and 60: the mean is 30, min becomes 30-0.7*20 = 16 and
			// max becomes 30+0.7*30 = 51, so only 20 stays inside.
			double spreadToMin = FRACTION * (avg - mmd.min);
			double spreadToMax = FRACTION * (mmd.max - avg);

			mmd.min = avg - spreadToMin;
			mmd.max = avg + spreadToMax;

			return mmd;
		}
	}

	private double getAverage(double[] values) {
		double sum = 0;
		double count = 0;
		for (int i = 0; i < values.length; i++) {
			// Weights each index by its count, giving the mean y of a column; an all-zero column
			// yields 0.
			sum += (values[i] * i);
			count += values[i];
		}
		if (count == 0)
			return 0;
		return sum / count;
	}

	private double getCount(double[] values) {
		double count = 0;
		for (int i = 0; i < values.length; i++) {
			count += values[i];
		}
		return count;
	}

}
