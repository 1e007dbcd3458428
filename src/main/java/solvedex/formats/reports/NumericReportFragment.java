package solvedex.formats.reports;

import solvedex.formats.reports.numeric.NumericReportHelper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * A numeric report built from one raw traffic file: doInit says whether the data can give the
 * report, doCreate builds it.
 */
public interface NumericReportFragment {
	default String getKey() {
		return NumericReportHelper.getKey(this);
	}

	default NumericDataStatistics[] getAvailableFieldStats() {
		return null;
	}

	default NumericDataStatistics[] getAvailableSeriesStats() {
		return null;
	}

	default FragmentComputationOptions createComputationOptions() {
		return new FragmentComputationOptions(getKey());
	}

	boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions);

	NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;
}
