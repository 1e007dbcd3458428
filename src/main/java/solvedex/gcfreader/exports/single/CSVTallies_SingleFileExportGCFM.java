/*
 * Fits the plain CSV tally export into GCFM_SingleFileExport and adds a "period" user parameter.
 * Identity, extension and file writing are delegated to a private instance of that export.
 * canExport reads the period from the export context and asks the wrapped exporter whether tallies
 * of that period are available. A negative answer becomes a cannot-export record with message 130.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CSVTallies_SingleFileExportGCFM extends GCFM_SingleFileExport {

	/**
	 * Calls into this instance can reach its protected doExport because both classes share a
	 * package.
	 */
	private CSVTallies_SingleFileExport original = new CSVTallies_SingleFileExport();
	
	@Override
	public String getId() {
		return original.getId();
	}

	@Override
	public String getDescription() {
		return original.getDescription();
	}

	@Override
	public String getOrigin() {
		return null;
	}
	
	@Override
	public String getExt() {
		return original.getExt();
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return original.getMainData();
	}
	
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
		// The parameter is offered with a default of 60 minutes.
		result.add(new FileExportContextUserParam.FileExportParam("period", 
				Integer.class, "Period of reporting in minutes: 60 or 15", Integer.valueOf(60)));
		return result;
	}


	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename file, RawTrafficDataHeader imputedHeader) {
		
		// With no context the period stays 0, which the wrapped canExport treats like any period
		// other than 15.
		int period = 0;
		if (super.getContext() != null)
			period = super.getContext().getUserParam().getNamedValue("period", 0);
		
		boolean didWork = original.canExport(file, period);

		if (!didWork) 
			return createCannotExportData(file, 130, file.data.header.VV );

		return null;
	}

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		return original.doExport(data, imputedHeader, toDir);
	}

}
