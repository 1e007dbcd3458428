/*
 * Offers the multi-file daily screenline CSV export as a single-file export by delegating to a
 * DailyScreenline_CSV_Multi instance. canExport asks the delegate's canRun whether the data
 * qualifies. doExport names a file after the station ID and this export's id. It then has the
 * delegate print that one data set into the file using the current export context.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.multi.DailyScreenline_CSV_Multi;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class DailyScreenline_CSV_Single extends GCFM_SingleFileExport {

	private final DailyScreenline_CSV_Multi
	delegate = 
	new DailyScreenline_CSV_Multi();
	
	@Override
	public String getId() {
		return "csv_dailyscreenlinesingle";
	}
	
	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public String getExt() {
		return delegate.getExt();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader) {
		// On refusal the record carries neither a message nor a context.
		return delegate.canRun(data)
				? null
			    : createCannotExportData(null, null);
	}

	protected File doExport(RawTrafficDataPlusFilename data,
			RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		// Station "S1" gives "S1_csv_dailyscreenlinesingle" plus a dot and the delegate's
		// extension.
		File toFile = newFile(toDir, this, data.getStationID(), getId());
		delegate.printOne(super.getContext(), data.data,
				data.fileName, toFile);
		return toFile;
	}

}
