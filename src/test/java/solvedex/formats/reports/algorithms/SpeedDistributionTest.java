/*
 * Checks the statistics a full speed distribution gives for a fixed set of speeds: percentiles,
 * median, pace, over-limit counts and fractions, min and max. It also checks merging two
 * distributions into a mean and standard deviation, empty and zero-limit cases, and the bin
 * arithmetic of a frequency distribution whose first and last bins differ in width.
 */
package solvedex.formats.reports.algorithms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The speed distribution the speed reports and value fields rest on: percentiles, pace, speeding. */
class SpeedDistributionTest {

	/**
	 * The first argument is the speed limit in kph; each speed is added as one observation.
	 */
	static FullSpeedDistribution speeds(int limitKph, double... kph) {
		FullSpeedDistribution d = FullSpeedDistribution.createKph(limitKph, 200);
		for (double s : kph)
			d.addObservation(s);
		return d;
	}

	@Test
	void percentilesPaceAndSpeedingOfAFullSpeedDistribution() {
		// Fourteen speeds, of which four (65, 70, 90, 250) are above the 60 limit.
		FullSpeedDistribution d = speeds(60, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 65, 70, 90, 250);

		assertEquals(201, d.numberOfBins());
		assertEquals(14, d.getTotal());
		assertEquals(70.9, d.get85thPercentile(), 1e-9);
		assertEquals(57.0, d.getMedian(), 1e-9);
		// The analysis gives the 85th percentile minus the limit, 70.9 - 60 = 10.9, and null when
		// the limit is 0.
		assertEquals(10.9, Speed85Analysis.compute(d.get85thPercentile(), 60).doubleValue(), 1e-9);
		assertNull(Speed85Analysis.compute(d.get85thPercentile(), 0));

		// The 10 kph window from 50 to 60 holds 10 of the 14 speeds.
		FullSpeedDistribution.PaceDataPoint pace = d.getPaceKph(10);
		assertEquals(50, pace.min(), 1e-9);
		assertEquals(60, pace.max(), 1e-9);
		assertEquals(10, pace.getCount());
		assertEquals(10 / 14d, pace.getFraction(), 1e-9);

		assertEquals(4, d.overLimitsKph.getTotalOverLimit());
		assertEquals(4 / 14d, d.overLimitsKph.getFractionOverLimit(), 1e-9);
		// This is the mean speed of the vehicles over the limit, not their excess: (65 + 70 + 90 +
		// 250) / 4 = 118.75.
		assertEquals(118.75, d.overLimitsKph.getAverageOverLimit(), 1e-9);
		// More than 25 over the limit of 60 means above 85: only 90 and 250.
		assertEquals(2 / 14d, d.getFractionOverLimitKph(25), 1e-9);
		assertEquals(50, d.minmax.min());
		assertEquals(250, d.minmax.max());
		assertEquals(1, d.getObservationsBetween(200, 5), 1e-9);
	}

	@Test
	void combiningEmptyAndUnevenDistributions() {
		FullSpeedDistribution a = speeds(60, 40, 80);
		FullSpeedDistribution b = speeds(60, 100);
		a.addDistribution(b);
		assertEquals(3, a.getTotal());
		assertEquals(2, a.overLimitsKph.getTotalOverLimit());
		// Mean (40 + 80 + 100) / 3 = 220 / 3. The squared deviations sum to 5600 / 3, and dividing
		// by n - 1 = 2 gives the variance 2800 / 3.
		assertEquals(220 / 3d, a.getStats().MEAN, 1e-9);
		assertEquals(Math.sqrt(2800 / 3d), a.getStats().STDDEV, 1e-9);
		assertEquals(100, a.minmax.max());

		// With a limit of 0 no speed counts as over the limit.
		FullSpeedDistribution empty = speeds(0, 80, 90);
		assertEquals(0, empty.overLimitsKph.getTotalOverLimit());
		assertEquals(0, empty.getFractionOverLimitKph(10));
		// An empty distribution gives 0 for its 85th percentile.
		assertEquals(0, FullSpeedDistribution.createKph(60, 200).get85thPercentile());
		assertTrue(new MinMax().isEmpty());

		// first bin [0,10), then 5 wide up to an open last bin from 25
		UnivariateFrequencyDistribution u = new UnivariateFrequencyDistribution(0, 5, 10, 5);
		assertEquals(0, u.getBinID(-3));
		// 12 falls in [10, 15), 24.9 in [20, 25), and 100 in the open last bin.
		assertEquals(1, u.getBinID(12));
		assertEquals(3, u.getBinID(24.9));
		assertEquals(4, u.getBinID(100));
		assertEquals(15, u.getBinMin(2));
		for (double v : new double[] { 2, 8, 12, 17, 30 })
			u.addObservation(v);
		// 2, 8 and 12 lie below 15: 3 of 5.
		assertEquals(3 / 5d, u.getFractionBelow(15), 1e-9);
		// The first bin holds 2 of the 5 values, exactly 0.4, so the percentile is that bin's
		// upper edge, 10.
		assertEquals(10, u.getPercentile(0.4), 1e-9);
		// Negative values set both ends.
		MinMax m = new MinMax();
		m.add(-5);
		m.add(-1);
		assertEquals(-5, m.min());
		assertEquals(-1, m.max());
	}
}
