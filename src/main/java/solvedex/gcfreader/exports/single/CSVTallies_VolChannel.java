/*
 * Exports per-channel volume counts to CSV by building a numeric report with dirto_motorized_time
 * and then writing it in one of two forms. canExport rejects only data whose tally duration gives
 * fewer than one period per hour. doExport builds the report, then options.useCountBooksFormat
 * chooses between the report CSV printer and flat records with one value per line. Each flat
 * record carries the first source file name, the station ID, the date, the hour, the series title
 * and the value.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportDataAndHeader;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.AttributeEnum;
import solvedex.formats.reports.compiler.NumericReportEncoderEnum;
import solvedex.formats.reports.numeric.dirto_motorized_time;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintWriter;

public class CSVTallies_VolChannel extends GCFM_SingleFileExport {

	/**
	 * Public, mutable settings; this class reads only useCountBooksFormat and addStationID.
	 */
	public final CSVTallies_VolChannelOptions
	options = new CSVTallies_VolChannelOptions();
	
	@Override
	public String getId() {
		return "csv_volchannel";
	}

	@Override
	public String getDescription() {
		return "CSV/Excel Volume by Channel";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader) {
		int periodsPerHour = data.header().T.TD.periodsPerHour();
		// A duration with 0 periods per hour is rejected with message 131, and that count is
		// passed as the message context.
		return periodsPerHour < 1
		   ? createCannotExportData(data,
				   131,
				   data.header().T.TD.periodsPerHour())
	      : null;
	}

	protected File doExport(RawTrafficDataPlusFilename dataPlusFilename, RawTrafficDataHeader imputedHeader, File toDir)
			throws Exception {
		
		String stationID = dataPlusFilename.getStationID();
		
		dirto_motorized_time reporter =
		   new dirto_motorized_time();
		// The reporter must be initialised with the file name, the data and its own default
		// computation options before create is called.
		reporter.doInit(dataPlusFilename.fileName, dataPlusFilename.data,
				reporter.createComputationOptions());
		NumericReportData
		   nrd = reporter.create(dataPlusFilename);

		// Named after the station ID with no suffix, so station "S1" gives "S1.csv".
		File toFile = newFile(toDir, this, stationID, null);
		if (options.useCountBooksFormat) {
			ReportDisplayOptions opts =
			    new ReportDisplayOptions(null);
			// The station ID column follows the option, and date and time always go into separate
			// columns.
			opts.attr.setAttribute(AttributeEnum.xaxis_addstationid, options.addStationID);
			opts.attr.setAttribute(AttributeEnum.xaxis_separatedatetime, true);
			NumericReportEncoderEnum.createPrinter("csv",
					nrd.getKey()).encode(new NumericReportDataAndHeader(
							nrd, dataPlusFilename), opts, toFile);

		} else {
			PrintWriter out = new PrintWriter(toFile);
			try {
				/*
				 * Note, this uses the first filename, even if there were many files,
				 * which is semantically confusing.
				 */
				String srcFileName =  null;
				// With no recorded source file names, srcFileName stays null and toLine drops that
				// column.
				if (dataPlusFilename.data.header.F.FV.sourceFilenames.size() > 0)
					srcFileName = dataPlusFilename.data.header.F.FV.sourceFilenames.get(0);
				toABFormat(srcFileName, dataPlusFilename.getStationID(), nrd, out);
			} finally {
				out.close();
			}
		}


		return toFile;
	}

	private void toABFormat(String originalFilename, String stationID, NumericReportData nrd, PrintWriter out) {

		// Output is series-major: every interval of series 0, then every interval of series 1, and
		// so on. Null values are skipped, so a missing interval produces no line.
		for (int seriesID = 0; seriesID < nrd.numberOfSeries(); seriesID ++) {
			String seriesLabel = nrd.getSeries(seriesID).getTitle();
			for (int xIntervalID = 0; xIntervalID < nrd.X.numberOfIntervals(); xIntervalID ++) {
				Number value = nrd.getValue(seriesID, xIntervalID);
				if (value != null) {
					// The X-axis value of the interval is used as the timestamp for the date and
					// the hour.
					long dateTime = nrd.X.get(xIntervalID).getValue().longValue();
					String line = toLine(originalFilename, stationID, dateTime, seriesLabel, value);
					out.println(line);
				}
			}
		}
	}

	private String toLine(String originalFilename, String stationID, long date, String fieldName, Number value) {
		StringBuilder result = new StringBuilder();
		
		// A null file name or station ID drops both the quoted field and its comma, so the number
		// of columns can differ between files.
		if (originalFilename != null) {
			result.append('\"');
			result.append(originalFilename);
			result.append('\"');
			result.append(',');
		}
		
		if (stationID != null) {
			result.append('\"');
			result.append(stationID);
			result.append('\"');
			result.append(',');
		}

		result.append('\"');
		result.append(RawFmtUtils.ISO8601_DATEONLY_format(date));
		result.append('\"');
		result.append(',');

		// Only the hour is printed, padded to two digits and always followed by ":00". Hour 7
		// gives "07:00" and hour 13 gives "13:00", so 15-minute intervals within one hour share a
		// time.
		int hour = RawFmtUtils.getHour(date);
		if (hour < 10)
			result.append('0');
		result.append(hour);
		result.append(":00");
		result.append(',');
		
		// A null series title leaves the field empty but keeps the comma, so the value stays in
		// the last column.
		if (fieldName != null) {
			result.append('\"');
			result.append(fieldName);
			result.append('\"');
		}
		result.append(',');

		// The Number is written through its toString.
		result.append(value);
		
		return result.toString();
	}
	
	
/**
 * Settings for this export, held in the public options field of the enclosing class.
 */
public static class CSVTallies_VolChannelOptions extends ExportOptions {

	/**
	 * If true, the results will look like the files coming out of a count book. 
	 */
	public boolean useCountBooksFormat = false;
	
	public boolean addHeader = true;
	

	public boolean addStationID = true;
	
	
	public boolean includeRecordsWithZero = false;
	
	public boolean hourlyOr15M = false;
	
}	
	
}
