/*
 * Exports one HTML speed-statistics report per station data set and bundles them with a
 * META.PROPERTIES delivery manifest into a single ZIP. Each input's header fields feed
 * MTE_SpeedStatisticsReport.buildSpeedStatsFile. The output is listed for zipping and registered
 * in a DeliveryMetaData that starts from the project's ID and title. The static manifest and URI
 * helpers are also called by the survey ZIP export, so both archives get manifests built the same
 * way.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.single.MTE_SpeedStatisticsReport;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class MTE_SpeedStatisticsReport_Multi extends MultiFileExport {

	@Override
	public String getId() {
		return "zip_mte_speedstatistics";
	}

	@Override
	public String getDescription() {
		return "MTE Compatible Speed Statistics";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.zip.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir,
			MultiFileExportCallback callback2) throws Exception {
		File result = newFile(toDir);
		// Removes any existing file at the target path before the archive is written.
		result.delete();

		ArrayList<File> files = new ArrayList<File>();
		
		DeliveryMetaData meta = newDeliveryMetaData(context);

		for (MultiFileExportData rtd : data) {
			
			MTEReportHelper.MTEReportStationFields fields = new MTEReportHelper.MTEReportStationFields();
			fields.copyFrom(rtd.header());

			// The report name is the station ID plus this export's ID, so station S1 gives
			// S1_zip_mte_speedstatistics.html.
			File saveTo = SingleFileExport.newFile(toDir, rtd.getStationID() + "_" + getId() + ".html");

			MTE_SpeedStatisticsReport.buildSpeedStatsFile(
					fields, 
					MTE_SpeedStatisticsReport.createDefaultOptions(context.getWebLocalFiles()), rtd.data, saveTo);
			
			files.add(saveTo);
			
			addToMeta(rtd, saveTo, meta);
		}

		File METAFile = new File(toDir, "META.PROPERTIES");
		DeliveryMetaDataIO.store(meta, METAFile);
		files.add(METAFile);

		super.zip(files, result, true);
		return result;
	}

	protected static DeliveryMetaData newDeliveryMetaData(FileExportContext context) {
		DeliveryMetaData meta = new DeliveryMetaData();
		meta.refID.set(context.getProject().client.projectID);
		meta.title = context.getProjectTitle();
		return meta;
	}

	/**
	 * Builds /station/<id>/<year>/<month>/<day>. Calendar months are zero-based, so one is added,
	 * and no part is zero-padded: the seventh day of February gives .../2/7.
	 */
	protected static String getURI(String stationID, long time) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
		int[] ymd = new int[] {
				gc.get(GregorianCalendar.YEAR),
				gc.get(GregorianCalendar.MONTH) + 1, 
				gc.get(GregorianCalendar.DATE)
				};
		String gcuri = "/station/"+stationID+"/"+ymd[0]+"/"+ymd[1]+"/"+ymd[2];
		return gcuri;
	}

	protected static void addToMeta(RawTrafficDataPlusFilename rtd, File saveTo, DeliveryMetaData meta) {
			
			// Filenames without a time fall back to the header's start time. When a
			// MultiFileExportData is passed, header() returns its imputed header if one is set.
			long time = rtd.fileName.isTimeless() ? rtd.header().S.SR.getStartTime() : rtd.fileName.getTime();
			
			GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(time);
			int[] ymd = new int[] {
					gc.get(GregorianCalendar.YEAR),
					gc.get(GregorianCalendar.MONTH) + 1, 
					gc.get(GregorianCalendar.DATE)
					};
			String gcuri = getURI(rtd.getStationID(), time);
			
			// Each entry pairs the report's file name with the station ID, geo type, position as
			// latitude/longitude/height, the date array and the URI. The date and the URI both
			// come from the same time value.
			meta.addEntry(
					saveTo.getName(),
					rtd.getStationID(),
					rtd.header().S.SI.geoType.name(),
					rtd.header().S.SG.point.toLatLngHeight(),
					ymd,
					gcuri
					);
	}
}
