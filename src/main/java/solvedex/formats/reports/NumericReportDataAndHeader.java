/*
 * Pairs a built report with the name and header of the raw traffic file it came from; the second
 * constructor takes both from a loaded file.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

/**
 * A report with the file it was built from; the header may be null.
 */
public class NumericReportDataAndHeader {
	public final NumericReportData data;
	public final RawTrafficDataFilename fileName;
	public final RawTrafficDataHeader header;

	public NumericReportDataAndHeader(NumericReportData data, RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
		this.data = data;
		this.fileName = fileName;
		this.header = header;
	}

	public NumericReportDataAndHeader(NumericReportData data, RawTrafficDataPlusFilename file) {
		// A null file leaves both the name and the header null instead of failing.
		this(data, file != null ? file.fileName : null, file != null ? file.header() : null);
	}

	public RawTrafficDataHeader header() {
		return header;
	}
}
