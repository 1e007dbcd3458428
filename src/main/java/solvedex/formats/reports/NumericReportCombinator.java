package solvedex.formats.reports;

import java.util.List;

/**
 * Combines reports of one kind from several stations into one report, a series per input titled
 * by its station; values are placed by their X value on the axis of the first input.
 */
public class NumericReportCombinator {

	/** Only reports with a single series can be combined. */
	public boolean canCombine(NumericReportID id) {
		return !id.hasSeries();
	}

	/** Null when there is nothing to combine. */
	public NumericReportData combine(NumericReportCombinatorOptions options, List<NumericReportData> inputs) {
		if (inputs.isEmpty())
			return null;
		XAxisData X = inputs.get(0).X;
		String[] ids = new String[inputs.size()], titles = new String[inputs.size()];
		for (int i = 0; i < inputs.size(); i++) {
			ids[i] = inputs.get(i).getKey() + "_" + (i + 1);
			titles[i] = inputs.get(i).stationID;
		}
		NumericReportData result = new NumericReportData(options.key, options.stationID, X, inputs.get(0).seriesScale, ids, titles);
		result.Y.title = inputs.get(0).Y.title;
		for (int i = 0; i < inputs.size(); i++) {
			NumericReportData input = inputs.get(i);
			if (options.seriesID >= input.numberOfSeries())
				continue;
			for (int x = 0; x < input.X.numberOfIntervals(); x++) {
				Number v = input.getValue(options.seriesID, x);
				AxisInterval ai = v == null ? null : X.getAtValue(input.X.get(x).getValue());
				if (ai != null)
					result.getSeries(i).setValue(ai.intervalID, v);
			}
		}
		return result;
	}
}
