package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficDataFilename;

/**
 * A report built while its file is read, record by record, instead of from the loaded file.
 */
public interface NumericReportFragment_Async extends NumericReportFragment {
	/** The receiver the file is read into, or null when the report declines these options. */
	NumericReportFragment_AsyncReceiver newReceiver(RawTrafficDataFilename fileName, FragmentComputationOptions opts);
}
