package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * A text report built from one raw traffic file.
 */
public interface TextReportFragment {
	String getKey();

	boolean doInit(RawTrafficDataFilename fileName, RawTrafficData data, FragmentComputationOptions computationOptions);

	TextReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception;
}
