/*
 * Exports one raw-count file as a City of Whitehorse CSV by driving a Whitehorse2024Export. The
 * export is built from the file header, and its speed and class QC options are filled from a speed
 * limit taken from that header. canExport only checks whether that export accepts the file.
 * doExport reads the filled options back, joins them with other settings into one '|' delimited
 * string, and passes that string to init before export. The returned file sits in toDir under the
 * name the export reports.
 */
package solvedex.gcfreader.extensions.whitehorse;

import solvedex.domod.ArrayToStringFunction;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.gcfreader.exports.single.mainsurvey.MainSurvey_CommonContext;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.SpeedLimit;

import java.io.File;

public class WhitehorseMidblockSurveyPrinter extends GCFM_SingleFileExport {
	@Override
	public String getId() {
		return "whitehorse_csv";
	}

	@Override
	public String getDescription() {
		return "City of Whitehorse Survey";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.CityOfWhitehorse.getTitle();
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	/**
	 * A fresh export is built on every call, so canExport and doExport never share options. The
	 * speed limit comes from header.S and the speed of header.F.FU, and
	 * standardSpeedAndClassQCValues writes into result.options.
	 */
	private Whitehorse2024Export create(final RawTrafficDataHeader header) throws Exception {
		final Whitehorse2024Export result = new Whitehorse2024Export();
		
		final SpeedLimit speedLimit = new SpeedLimit(header.S, header.F.FU.getSpeed());
		MainSurvey_CommonContext.standardSpeedAndClassQCValues(speedLimit, result.options);
		
		return result;
	}
	
	@Override
	public SingleFileExport.CannotExportData canExport(
			final RawTrafficDataPlusFilename data, 
			final RawTrafficDataHeader imputedHeader) {
		final Whitehorse2024Export f;
		// Any failure while building the export, such as a header missing these fields, becomes a
		// CannotExportData that carries the exception message instead of propagating.
		try { f = create(data.data.header); }
		catch (final Exception e) { return createCannotExportData(e.getMessage(), e); }
		
		// A null result means the file can be exported; otherwise the header is reported as
		// lacking "VV".
		if (f.canExport(data.fileName, data.header())) return null;
		return headerDoesNotContainRequiredData("VV");
	}

	protected File doExport(
			final RawTrafficDataPlusFilename data, 
			final RawTrafficDataHeader imputedHeader, 
			final File toDir) throws Exception {
		final Whitehorse2024Export f = create(data.data.header);
		
		
		final String template = null;
		
		// These values are read from f.options only after create has applied the QC defaults, so
		// they reflect the header's speed limit.
		final boolean includePartialDays = f.options.includePartialDays;
		final double minSpeedKph = f.options.SpeedAndClass.speed.min;
		final double maxSpeedKph = f.options.SpeedAndClass.speed.max;
		final int SPEED_BIN = f.options.SPEED_BIN;
		final long MIN_HEADWAY_MSECS = f.options.MIN_HEADWAY_MSECS;
		final String ClientName = f.options.clientName();
		
		final String treatUnknownChannelDir = "none";
		final String speedFilter = "qcpass";
		
		final String clientProjectID = super.getContext().getProject().client.projectID;
		
		// The elements are joined with '|' in exactly this order, and the null template is the
		// first element.
		final String params = toString('|', 
				template,
				includePartialDays,
				minSpeedKph, 
				maxSpeedKph,
				SPEED_BIN,
				MIN_HEADWAY_MSECS,
				ClientName,
				treatUnknownChannelDir, 
				speedFilter,
				clientProjectID
				);
		f.init(params);
		final boolean metricOrUSCustomary = true;//always metric
		final String result = f.export(data.fileName, data.data, toDir, metricOrUSCustomary);
		// A null name from export means no file was produced, and that null is passed on to the
		// caller.
		if (result == null) return null;
		
		return new File(toDir, result);
	}
	
	/**
	 * Joins every element with DELIM through ArrayToStringFunction, whose toString gives the
	 * joined text.
	 */
	private String toString(final char DELIM, final Object...elements) {
		final ArrayToStringFunction result = new ArrayToStringFunction(DELIM);
		result.apply(elements);
		return result.toString();
	}
}
