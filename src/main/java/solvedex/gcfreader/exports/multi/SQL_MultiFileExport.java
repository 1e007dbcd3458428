/*
 * Merges many traffic files into one SQL file, named by the current time in milliseconds, by
 * handing each file to a single-file SQL exporter. Each file's SQL goes through one shared
 * encoder. The encoder is opened once before the loop and closed once at the end. The SQL format
 * is read from the user parameter.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.formats.io.RawTrafficDataFileSQLEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.SQL_SingleFileExport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQL_MultiFileExport extends MultiFileExport {

	@Override
	public String getId() {
		return "sql_multi";
	}

	@Override
	public String getDescription() {
		return "Database SQL" ;
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return "sql";
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	
	@Override
	public boolean getNeedsBodyData() {
		return true;
	}
	
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>() ;
		result.add(new FileExportContextUserParam.FileExportParam(SQL_SingleFileExport.SQLFormat.NSWWIM.name(), Boolean.class, "Turn on NSWWIM Format", false)) ;
		return result ;
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		File result = newFile(toDir, Long.toString(System.currentTimeMillis()) + "." + getExt());
		// Stays null when the user parameter's text, upper-cased, names no SQLFormat constant,
		// because valueOf throws and the empty catch swallows it; a null user parameter fails the
		// same way.
		SQL_SingleFileExport.SQLFormat f  = null ;
		try {
			f  = SQL_SingleFileExport.SQLFormat.valueOf(context.getUserParam().toString().toUpperCase()) ;
		} catch (Exception e) {}

		SQL_SingleFileExport export = new SQL_SingleFileExport() ;
		export.setContext(context);
		
		RawTrafficDataFileSQLEncoder enc = new RawTrafficDataFileSQLEncoder(result) ;
		int complete = 0 ;
		try {
			for (MultiFileExportData file: data) {
				// The third argument is true only for the first file in the loop, because complete
				// is still zero at that point.
				export.exportSQL(file, f, complete == 0, enc) ;
				complete++;
				// Progress counts files, not bytes: after the 2nd of 4 files the fraction is 2 / 4
				// = 0.5.
				double fractionComplete = (double) complete / (double) context.size() ;
				callback.update(file.fileName.toString(), fractionComplete);
			}
		} finally {
			// Runs even when a file's export throws, so the output file is closed before the
			// exception leaves this method.
			enc.close() ;
		}
		return result;
	}
}
