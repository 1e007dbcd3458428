/*
 * Registers a raw data tags export with a txt extension. doExport names the output file after the
 * station ID, creates a GCConvertExec instance from a class loaded by name, and returns the output
 * file.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcconvert.GCConvertExec;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class RawDataTaggedTimeExport extends GCFM_SingleFileExport {

	public String getId() { return "rawdatatags"; }
	public String getDescription() { return "Raw Data Tags"; }
	public String getOrigin() { return null; }
	public String getExt() { return WKFileExportFormatEnum.txt.name(); }
	public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }
	
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		File result = newFile(toDir, this, data.getStationID(), null);

		// Class.forName throws if the class cannot be found, and in that case doExport throws
		// before it returns.
		GCConvertExec exec = (GCConvertExec) Class.forName("solvedex.gcconvert.GCConvertCommand").newInstance();

		return result;
	}


}
