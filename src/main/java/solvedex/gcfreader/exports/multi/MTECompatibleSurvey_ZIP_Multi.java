/*
 * Builds one ZIP that holds an MTE-compatible survey Excel file for each station data set, plus a
 * META.PROPERTIES delivery manifest. For each input it reports progress, runs a fresh single-file
 * Excel export into toDir, and records the produced file in one shared DeliveryMetaData using the
 * helpers on MTE_SpeedStatisticsReport_Multi. After the loop the manifest is stored and zipped
 * together with the reports, with the delete-after-complete flag set.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.single.MTECompatibleSurvey_Excel_Export;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;

import java.io.File;
import java.util.ArrayList;

public class MTECompatibleSurvey_ZIP_Multi extends MultiFileExport {

	@Override
	public String getId() {
		return "zip_mte_survey";
	}

	@Override
	public String getDescription() {
		return new MTECompatibleSurvey_Excel_Export().getDescription();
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
	public String getDefaultTemplateFilename() {
		return new MTECompatibleSurvey_Excel_Export().getDefaultTemplateFilename();
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback2) throws Exception {
		File result = newFile(toDir);

		 ArrayList<File> files = new  ArrayList<File>();

		 int done = 0;
		 
		 DeliveryMetaData meta = MTE_SpeedStatisticsReport_Multi.newDeliveryMetaData(context);

		for (MultiFileExportData dataPlusFile : data) {
			// Progress is the fraction finished before this file, so the fourth of ten inputs
			// reports 3/10 = 0.3.
			callback2.update(dataPlusFile.fileName.toString(), (double) done / (double) context.size());

			MTECompatibleSurvey_Excel_Export e = new MTECompatibleSurvey_Excel_Export();
			e.setContext(context);

			try {
				File f = e.doExport(dataPlusFile, dataPlusFile.imputedHeader, toDir);
				files.add(f);
				
				MTE_SpeedStatisticsReport_Multi.addToMeta(dataPlusFile, f, meta);
				
			} catch (Exception ex) {
			}

			// Checked after each file; an interruption returns null, so neither the manifest nor
			// the archive is written.
			if (callback2.getInterruptor().getAsBoolean()) {
				return null;
			}
			done++;
		}

		File METAFile = new File(toDir, "META.PROPERTIES");
		DeliveryMetaDataIO.store(meta, METAFile);
		files.add(METAFile);
			
		super.zip(files, result, true);
		return result;
	}
}
