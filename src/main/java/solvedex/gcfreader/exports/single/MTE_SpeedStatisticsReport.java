/*
 * Builds an HTML speed statistics report for one traffic data set. doExport copies station fields
 * from the data header and passes them, with default filter options, to buildSpeedStatsFile. That
 * method fills an MCSpeedStatisticsReport by streaming the observations into it, then renders the
 * report to HTML with MCSpeedStatisticsReportFormat. canExport allows this only when the header
 * carries the vehicle class field. The static build methods can also be called directly, with
 * either a data file or data that is already loaded.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper;
import solvedex.gcfreader.extensions.metrocount.MCSpeedStatisticsReport;
import solvedex.gcfreader.extensions.metrocount.MCSpeedStatisticsReportFormat;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;

public class MTE_SpeedStatisticsReport extends GCFM_SingleFileExport {

	public String getId() {
		return "html_mte_speedstatistics";
	}

	public String getDescription() {
		return "MTE Compatible Speed Statistics"; 
	}

	public String getOrigin() {
		return null;
	}

	public String getExt() {
		return WKFileExportFormatEnum.html.name();
	}

	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}
	
	/**
	 * Returns null, meaning the data can be exported, only when the header's vehicle fields
	 * include vclass; otherwise it returns a cannot-export result naming vclass.
	 */
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		return data.header().VV.contains(VehicleFieldsEnum.vclass) ? null
				: headerDoesNotContainRequiredData(VehicleFieldsEnum.vclass.name());
	}
	
	protected File doExport(RawTrafficDataPlusFilename rtd, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		File saveTo = newFile(toDir, this, rtd.getStationID(), null);
		
		MTEReportHelper.MTEReportStationFields fields = new MTEReportHelper.MTEReportStationFields();
		fields.copyFrom(rtd.header());

		buildSpeedStatsFile(fields, createDefaultOptions(super.getContext().getWebLocalFiles()), rtd.data, saveTo);
		return saveTo;
	}
	
	/**
	 * When wl is null, cssTemplate is left null and is passed to toHTML as null.
	 */
	public static SpeedStatsFileFilterOptions createDefaultOptions(WebLocalFiles wl) {
		SpeedStatsFileFilterOptions result = new SpeedStatsFileFilterOptions();
		if (wl != null) {
			result.cssTemplate = wl.getCBIncludes("export-html_mte_speedstatistics.css");
		}
		return result;
	}
	
	/**
	 * These are the filter options handed to report.filter.init. The constructor is private and
	 * fixes the superclass arguments, so instances come only from createDefaultOptions.
	 */
	public static class SpeedStatsFileFilterOptions extends VehicleFilterFactory.SpeedAndClassFilter {
		File cssTemplate;
		long separationMSecs = 0;

		private SpeedStatsFileFilterOptions() {
			super(10, 160, 12);
		}
	}
	
	/**
	 * Loads the data file with RawTrafficDataFileTXTDecoder, then hands the loaded data to the
	 * overload below.
	 */
	public static void buildSpeedStatsFile(MTEReportHelper.MTEReportStationFields fields, SpeedStatsFileFilterOptions options, File inputGCF, File saveTo) throws Exception {
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(inputGCF, true); 
		buildSpeedStatsFile(fields, options, rtd, saveTo);
	}
	
	public static void buildSpeedStatsFile(MTEReportHelper.MTEReportStationFields fields, SpeedStatsFileFilterOptions options, RawTrafficData rtd, File saveTo) throws Exception {
		MCSpeedStatisticsReport report = new MCSpeedStatisticsReport();
		// Station fields are copied first. Then the direction of the first channel, the header's
		// S.SR and T.TC.WKID are set from the loaded data.
		report.header.copyFrom(fields);
		report.header.set(
				rtd.header.S.getChannelFromIndex(0).to1.getDir(), 
				rtd.header.S.SR, 
				rtd.header.T.TC.WKID);
		
		// The filter is initialised before any observations are streamed into the report. No
		// predicate is passed to observations, so every record is sent to the report.
		report.filter.init(options, rtd.header, 0);
		rtd.observations(null, report);

		MCSpeedStatisticsReportFormat fmt = new MCSpeedStatisticsReportFormat();
		fmt.toHTML(report, options.cssTemplate, saveTo);
	}
	


}
