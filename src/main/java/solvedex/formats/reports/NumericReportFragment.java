package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * A numeric report built from one raw traffic file: doInit says whether the data can give the
 * report, doCreate builds it.
 */
public interface NumericReportFragment {
	String getKey();

	NumericDataStatistics[] getAvailableFieldStats();

	NumericDataStatistics[] getAvailableSeriesStats();

	FragmentComputationOptions createComputationOptions();

	boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions);

	NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;
}
