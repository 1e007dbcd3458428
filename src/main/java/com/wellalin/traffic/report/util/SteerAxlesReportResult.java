package com.wellalin.traffic.report.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Steer axle masses by bin; one line per bin, in bin order: <code>count,sum</code>.
 */
public class SteerAxlesReportResult {

	private final List<double[]> bins = new ArrayList<>();

	public void readFile(String filename) throws Exception {
		bins.clear();
		for (String[] f : ReportResultLines.read(filename))
			bins.add(new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]) });
	}

	public int size() {
		return bins.size();
	}

	/** Sum over count of the bin; NaN for an empty bin. */
	public double getAverage(int bin) {
		double[] b = bins.get(bin);
		return b[0] > 0 ? b[1] / b[0] : Double.NaN;
	}
}
