package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;

import java.util.function.Function;

/**
 * The amplitude spectrum of each series of a report: interval k holds the amplitude of the wave
 * of k cycles over the length of the series (discrete Fourier transform, missing values as 0),
 * for the first numberOfFrequencies frequencies.
 */
public class TransformToFrequencyDomain implements Function<NumericReportData, NumericReportData> {
	private final String key, stationID;
	private final int numberOfFrequencies;

	public TransformToFrequencyDomain(String key, String stationID, int numberOfFrequencies) {
		this.key = key;
		this.stationID = stationID;
		this.numberOfFrequencies = numberOfFrequencies;
	}

	@Override
	public NumericReportData apply(NumericReportData input) {
		int n = input.X.numberOfIntervals();
		int frequencies = Math.min(numberOfFrequencies, n / 2 + 1);
		String[] ids = new String[input.numberOfSeries()], titles = new String[ids.length];
		for (int s = 0; s < ids.length; s++) {
			ids[s] = input.getSeries(s).getKey();
			titles[s] = input.getSeries(s).getTitle();
		}
		NumericReportData result = new NumericReportData(key, stationID, new AxisNumericData("Cycles", 0, frequencies, 1, DimensionScale.Ratio),
				input.seriesScale, ids, titles);
		result.Y.title = "Amplitude";
		for (int s = 0; s < ids.length; s++) {
			Number[] y = input.getSeries(s).yValues;
			for (int k = 0; k < frequencies; k++) {
				double re = 0, im = 0;
				for (int t = 0; t < n; t++) {
					double v = y[t] == null ? 0 : y[t].doubleValue();
					double a = 2 * Math.PI * k * t / n;
					re += v * Math.cos(a);
					im -= v * Math.sin(a);
				}
				result.setValue(s, k, (k == 0 ? 1.0 : 2.0) * Math.hypot(re, im) / n);
			}
		}
		return result;
	}
}
