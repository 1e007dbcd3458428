/*
 * Runs the micro-statistics single-file export for every input and zips the resulting HTML files.
 * Metadata, description and parameter options are delegated to a separate
 * MicroStatsSingleFileExport that serves only those getters. doExport uses one export object with
 * the context set, passing it the user parameter text and the unit flag stored by export(). After
 * the loop, that object's configuration decides whether a run-macro script is also generated.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.MicroStatTextFileParser;
import solvedex.gcfreader.exports.single.MicroStatsSingleFileExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MicroStats_Multi extends MultiFileExport {

	private MicroStatsSingleFileExport dummy = new MicroStatsSingleFileExport();

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.zip.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return dummy.getMainData();
	}

	@Override
	public String getOrigin() {
		return dummy.getOrigin();
	}

	@Override
	public String getId() {
		return "zip_microstats";
	}

	@Override
	public String getDescription() {
		return dummy.getDescription();
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return dummy.getParamsOptions();
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, 
			MultiFileExportCallback callback2) throws Exception {
		List<File> htmlFiles = new ArrayList<File>();
		MicroStatsSingleFileExport export = new MicroStatsSingleFileExport();
		export.setContext(context);

		int done = 0;
		for (MultiFileExportData dataPlusFile : data) {
			// Reported before the file is processed, so the value is the fraction already done,
			// e.g. 3/10 = 0.3 for the fourth of ten.
			callback2.update(dataPlusFile.fileName.toString(), (double) done / (double) context.size());

			File htmlFile = export.export(
					context.getUserParam().toString(), 
					useMetricUnits(), 
					dataPlusFile,
					dataPlusFile.imputedHeader, 
					toDir);
			htmlFiles.add(htmlFile);
			done++;
		}
		// Read after the loop from the same export object that produced the reports.
		MicroStatsReportConfig config = export.getConfig().config;
		if (config.runmacro_vbs.exists()) {
			MicroStatTextFileParser parseText = new MicroStatTextFileParser(context.getProject());
			
			// The processed script goes into toDir under the source file's name. It is not added
			// to htmlFiles, so it stays outside the archive.
			File runmacro_vbs_output = new File(toDir, config.runmacro_vbs.getName());
			parseText.parseNoData(
					config.contextVariables,
					config.getVersion(),
					config.runmacro_vbs,
					runmacro_vbs_output
					);
		}
		File outputZip = super.newFile(toDir);
		// Removes any existing file at the archive path before zipping.
		outputZip.delete();
		zip(htmlFiles, outputZip, true);
		return outputZip;
	}
}
