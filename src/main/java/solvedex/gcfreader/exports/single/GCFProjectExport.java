/*
 * Writes the raw traffic data back out in the TXT raw-data format. When init applied an operator,
 * the output is named after the input with its fileID raised by one, so the result does not reuse
 * the source's name. Otherwise the original file name is kept unchanged.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class GCFProjectExport extends GCFM_SingleFileExport {

	@Override
	public String getId() {
		return "gcf";
	}

	@Override
	public String getDescription() {
		return "EXAMPLECO Format";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.txt.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}


	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

		String
		fname = null;
		if (didOperate()) {
			/*
			 * Simply increases the version number.
			 */
			RawTrafficDataFilename
			rawFilename = new RawTrafficDataFilename(data.fileName.toString());
			// A fileID of 3 becomes 4 before toString rebuilds the name.
			rawFilename.fileID ++;
			fname = rawFilename.toString();
		} else
			fname = data.fileName.toString();
		// The name comes entirely from the raw file name; no extension from getExt is added.
		File file = new File(toDir, fname);
		RawTrafficDataFileTXTEncoder.writeData(file, data.data);


		return file;
	}

}
