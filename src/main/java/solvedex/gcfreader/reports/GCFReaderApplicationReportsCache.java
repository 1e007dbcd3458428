package solvedex.gcfreader.reports;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.Properties;

/**
 * Caches numeric report data built from a raw file, keyed by raw file name and report key.
 */
public interface GCFReaderApplicationReportsCache
{
	/** CACHE FETCH.
	 * 
	 * @param reportKey the report to look up
	 * @param fileName the raw file the report was built from
	 * @return the cached NumericReportData object, or null if none could be found
	 */
	NumericReportData get(String reportKey, RawTrafficDataFilename fileName) throws Exception ;

	/** CACHE SAVE.
	 * 
	 * @param fileName
	 * @param reportKey
	 * @param opts
	 * @param data
	 */
	public File put(RawTrafficDataFilename fileName,
	                String reportKey,
	                Properties opts,
	                NumericReportData data) throws Exception ;

	/**
	 * Returns the number of cache entries removed for the file.
	 */
	public int clearFile(String fileName) ;

	public boolean clearFileReport(String fileName, String reportKey) ;

	public int clearStation(String stationNo) ;

	/**
	 * True when the report is known not to be available for the file, as opposed to simply not
	 * having been cached yet.
	 */
	public boolean isReportUnavailable(RawTrafficDataFilename fileName, String reportKey) ;
}
