// Stand-in for the outside com.vaultagemedia utility library: a fixed-width histogram with percentiles.
package com.vaultagemedia.math;

public class Histogram {

	private final double min, width;
	private final long[] bins;
	private long total;

	/** Values outside min..max are counted in the end bins. */
	public Histogram(double min, double max, double binWidth) {
		this.min = min;
		this.width = binWidth;
		this.bins = new long[Math.max(1, (int) Math.ceil((max - min) / binWidth))];
	}

	public void add(double value) {
		int i = (int) Math.floor((value - min) / width);
		bins[Math.max(0, Math.min(bins.length - 1, i))]++;
		total++;
	}

	/** The value below which the given fraction (0 to 1) of the values lie, interpolated within its bin; NaN when empty. */
	public double getPercentile(double fraction) {
		if (total == 0) return Double.NaN;
		double target = fraction * total, cum = 0;
		for (int i = 0; i < bins.length; i++) {
			if (bins[i] > 0 && cum + bins[i] >= target)
				return min + width * (i + (target - cum) / bins[i]);
			cum += bins[i];
		}
		return min + width * bins.length;
	}
}
