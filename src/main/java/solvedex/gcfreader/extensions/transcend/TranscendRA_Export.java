/*
 * Declares a multi-file export of raw counts with a txt extension, identified as "transcend_ra".
 * Its identity and format come from the getter overrides, while doExport writes its output through
 * CopyUtils.
 */
package solvedex.gcfreader.extensions.transcend;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;

import java.io.File;
import java.util.Arrays;

public class TranscendRA_Export extends MultiFileExport {
	
	@Override
	public String getId() {
		return "transcend_ra";
	}

	@Override
	public String getDescription() {
		return "Transcend Spatial Road Analyzer";
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.txt.name();
	}

	@Override
	public String getOrigin() {
		// No origin is reported; callers get null instead of a WKExportOriginEnum title.
		return null;
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir,
			MultiFileExportCallback callback) throws Exception {
		File result = new File("moo");
		CopyUtils.storeStrings(Arrays.asList("a","b"), result);
		return result;
	}
}
