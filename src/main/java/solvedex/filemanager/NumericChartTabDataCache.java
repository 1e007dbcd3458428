/*
 * Caches numeric report data on disk, one file per report key and raw traffic file, laid out as
 * cacheDir/reportKey/FILENAME with the filename upper-cased. put writes an encoded report, or an
 * empty file when there is no report. get and isReportUnavailable read that back, telling "not
 * cached" (no file) apart from "unavailable" (zero-length file). The clear methods delete cached
 * files by raw filename, by report, by station prefix or all at once.
 */
package solvedex.filemanager;

import solvedex.domod.FileDeleter;
import solvedex.formats.reports.AxisNumericData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.NumericReportDataTXTDecoder;
import solvedex.formats.reports.NumericReportDataTXTEncoder;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.TagOptionsHelper;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.Properties;

public class NumericChartTabDataCache implements GCFReaderApplicationReportsCache {
	/**
	 * Empty placeholder report with a single nominal X axis, no points and empty label arrays.
	 */
	public static class NoData extends NumericReportData {
		public NoData(String reportID, String stationID) {
			super(reportID, stationID, new AxisNumericData("X", 0.0, 0, 0.0, DimensionScale.Nominal), DimensionScale.Nominal, new String[0], new String[0]);
		}
	}
	private final NumericReportDataTXTDecoder decoder = new NumericReportDataTXTDecoder();
	private final NumericReportDataTXTEncoder encoder = new NumericReportDataTXTEncoder();
	private final File cacheDir;
	public NumericChartTabDataCache(File dir) {
		cacheDir = dir;
	}
	private File getFile(String reportKey,RawTrafficDataFilename rawfile) {
		return getFile(reportKey,rawfile.toString());
	}
	private File getFile(String reportKey,  String filename) {
		// Only the filename is upper-cased, so "abc" and "ABC" share one file while the report key
		// keeps its case.
		return new File(new File(cacheDir, reportKey), filename.toUpperCase());
	}
	@Override
	public NumericReportData get(String reportKey, RawTrafficDataFilename filename) throws Exception {
		File cachedData = getFile(reportKey,filename);
		// A missing file gives null, which is distinct from the NoData result for a zero-length
		// file.
		if(!cachedData.exists())
			return null;
		// an empty cache file marks a report that could not be produced
		if(cachedData.length()==0)
			return new NoData(reportKey, filename.toString().toUpperCase());
		return decoder.decode(cachedData);
	}
	@Override
	public boolean isReportUnavailable(RawTrafficDataFilename filename, String headerkey) {
		// The key comes second here but first in getFile, so this checks the same file as
		// get(headerkey, filename).
		File cachedData = getFile(headerkey,filename);
		return cachedData.exists() && cachedData.length()==0;
	}

	@Override
	public File put(RawTrafficDataFilename filename, String reportKey, Properties opts, NumericReportData numericReport) throws Exception {
		File cachedData = getFile(reportKey,filename);
		cachedData.getParentFile().mkdirs();
		if (numericReport == null) {
			// Deleting first matters because createNewFile does nothing when the file exists, so
			// an old non-empty report would otherwise survive instead of becoming the zero-length
			// marker.
			cachedData.delete();
			cachedData.createNewFile();
		} else {
			// Display options are derived from the report's own attributes, and the header passed
			// to the encoder is null.
			ReportDisplayOptions displayOpts = TagOptionsHelper.setFromAttributes(null, numericReport);
			encoder.encode(new NumericReportDataAndHeader(numericReport, filename, (RawTrafficDataHeader) null), displayOpts, cachedData);
		}
		return cachedData;
	}
	@Override
	public int clearFile(String rawfilename) {
		if (!cacheDir.isDirectory())
			return 0;
		int result = 0;
		// Each entry in cacheDir is treated as a report key, so the count is how many report
		// folders held a file for this raw filename.
		for (File h : cacheDir.listFiles()) {
			if (getFile(h.getName(), rawfilename).delete())
				result++;
		}
		return result;
	}
	@Override
	public boolean clearFileReport(String rawfilename, String reportKey) {
		return getFile(reportKey, rawfilename).delete();
	}
	
	public void clearAll() {
		FileDeleter.clearDir(cacheDir);
	}

	@Override
	public int clearStation(String stationID) {
		if (!cacheDir.isDirectory())
			return 0;
		int result = 0;
		// Matching uses the upper-cased name, so station "ab12" removes "AB12_..." files in every
		// report folder but not "AB123_...".
		String compareStartsWith_UPPER = stationID.toUpperCase()+"_";
		for (File h : cacheDir.listFiles()) {
			if (h.isDirectory()) {
				for (File f : h.listFiles()) {
					if (f.getName().toUpperCase().startsWith(compareStartsWith_UPPER))
						if(f.delete())
							result++;
					
				}
			}
		}
		return result;
	} 
}
