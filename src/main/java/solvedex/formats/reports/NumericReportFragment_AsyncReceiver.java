package solvedex.formats.reports;

import solvedex.formats.io.RawTrafficDataFileDecoderCallback;
import solvedex.traffic.formats.RawTrafficDataHeader;

/**
 * Receives the records of a file as it is read and builds the report from them.
 */
public interface NumericReportFragment_AsyncReceiver extends RawTrafficDataFileDecoderCallback {
	/** A header known for the station, filling in what the file's own header lacks. */
	void setImputedHeader(RawTrafficDataHeader header);

	NumericReportData getResult();
}
