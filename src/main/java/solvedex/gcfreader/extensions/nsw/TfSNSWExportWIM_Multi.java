/*
 * Runs the single-file export once for each input item and bundles the files it produces into one
 * zip. The description and parameter options come from one shared TfSNSWExportWIM instance. That
 * instance gets its context before the loop and is reused for every item.
 */
package solvedex.gcfreader.extensions.nsw;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TfSNSWExportWIM_Multi extends MultiFileExport { 

	private final TfSNSWExportWIM defaultExport = new TfSNSWExportWIM();

	@Override
	public String getId() {
		return "zip_tfnsw_wimdb";
	}

	@Override
	public String getDescription() {
		return defaultExport.getDescription();
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.TfNSW.getTitle();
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
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return defaultExport.getParamsOptions();
	}
	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExport.MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		ArrayList<File> results = new ArrayList<File>();
		defaultExport.setContext(context);

		// Progress is count over context.size() as a fraction; the third of ten items reports 0.3.
		// It advances even when an item fails.
		double total = context.size();
		int count = 0;
		for (MultiFileExport.MultiFileExportData d : data) {
			try {
				File f = defaultExport.export(context.getUserParam().toString(), useMetricUnits(), d, d.imputedHeader, toDir);
				results.add(f);
			} catch(Exception e) {
					callback.error(d.fileName.toString(), e);
			}
			count++;
			callback.update(d.fileName.toString(), (double) count / total);
		}
		File outputZip = super.newFile(toDir);
		zip(results, outputZip, true);
		return outputZip;
	}
}
