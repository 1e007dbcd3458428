/*
 * Describes the SOLVEDEX text export format. It is not single-or-multi, its id and origin are
 * SOLVEDEX, its extension is the txt format name, and its main data is raw counts.
 */
package solvedex.filemanager;

import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.WKExportOriginEnum;

public class GCFileExportInfo implements FileExportInfo {
	@Override
	public boolean isSingleOrMulti() {
		return false;
	}

	@Override
	public String getId() {
		return "SOLVEDEX";
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.txt.name();
	}

	@Override
	public String getDescription() {
		return "SOLVEDEX Format";
	}

	@Override
	public String getOrigin() {
		return WKExportOriginEnum.SOLVEDEX.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	
	@Override
	public String toString() {
		// Shows the description, so lists of formats display "SOLVEDEX Format".
		return getDescription();
	}

}
