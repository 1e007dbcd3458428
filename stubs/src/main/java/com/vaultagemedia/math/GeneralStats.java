// Stand-in for the outside com.vaultagemedia utility library: basic statistics of a sample.
package com.vaultagemedia.math;

public class GeneralStats {

	/** Positions in the array generalStats returns. */
	public enum INDEX {
		AVG, STDDEV
	}

	public static double average(double[] values) {
		double sum = 0;
		for (double v : values) sum += v;
		return sum / values.length;
	}

	/** Mean and sample standard deviation (n - 1), indexed by INDEX. */
	public static double[] generalStats(double[] values) {
		double avg = average(values), ss = 0;
		for (double v : values) ss += (v - avg) * (v - avg);
		double[] result = new double[INDEX.values().length];
		result[INDEX.AVG.ordinal()] = avg;
		result[INDEX.STDDEV.ordinal()] = Math.sqrt(ss / (values.length - 1));
		return result;
	}
}
