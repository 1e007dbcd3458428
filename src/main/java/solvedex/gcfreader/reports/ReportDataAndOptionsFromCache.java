/*
 * Holds a report key with its option properties, plus the report data, cache file and chart
 * markers, which callers fill in later; createOpts turns the key and properties into computation
 * options.
 */
package solvedex.gcfreader.reports;

import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;

import java.io.File;
import java.util.Properties;

public class ReportDataAndOptionsFromCache {
	public final Properties opts;
	
	public final String reportKey;
	
	public NumericReportData reportData;
	public File cacheFile;
	
	public ChartMarkers markers;
	
	public ReportDataAndOptionsFromCache(String key, Properties p) {
		this.reportKey = key;
		this.opts = p;		
	}

	public FragmentComputationOptions createOpts() { return new FragmentComputationOptions(reportKey, opts); }
}
