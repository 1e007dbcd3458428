/*
 * Runs the single-file speed and gap statistics export on each input file, one row per file. It
 * gathers the rows into one tab-separated text file. A template exporter instance supplies the
 * id-independent metadata. Each input gets its own exporter, and the rows are sorted under a
 * single header.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.SpeedAndGapStatsAtIntersectionExport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeedAndGapStatsAtIntersection_Multi extends MultiFileExport {

	/**
	 * Only answers metadata queries; the real exports use new instances created inside doExport.
	 */
	private SpeedAndGapStatsAtIntersectionExport  dummy ;
	
	public SpeedAndGapStatsAtIntersection_Multi() {
		this.dummy =  new SpeedAndGapStatsAtIntersectionExport() ;
	}
	
	@Override
	public String getId() {
		return "multi_speed_gap_txt";
	}

	@Override
	public String getDescription() {
		return dummy.getDescription();
	}

	@Override
	public String getOrigin() {
		return dummy.getOrigin();
	}

	@Override
	public String getExt() {
		return dummy.getExt();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return dummy.getMainData();
	}
	

	@Override
	public String getDefaultTemplateFilename() {
		return dummy.getDefaultTemplateFilename();
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return super.getParamsOptions();
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		List<String> allLines = new ArrayList<>() ;
		final char DELIM = '\t' ;
		// Progress is weighted by bytes. The update is sent before the file is added, so with
		// sizes 100 and 300 out of a length of 400 the callback sees 0.0 and then 0.25.
		double count = 0.0 ;
		SpeedAndGapStatsAtIntersectionExport e = null ;
		for (MultiFileExportData mfe: data) {
			e = new SpeedAndGapStatsAtIntersectionExport() ;
			e.options.singleLine = true ;
			e.options.DELIM = DELIM ;
			e.setContext(context) ;
			callback.update(mfe.fileName.toString(), count / (double) context.getLength()) ;
			count += (double) mfe.fileSize ; 
			// A null result from canExport means the file can be exported. Other files are skipped
			// without a row.
			if (e.canExport(mfe, mfe.imputedHeader) == null) {
				// Each file is written to its own file in toDir, then read back and deleted, so
				// only the merged output remains.
				File f = e.export(context.getUserParam().toString(), useMetricOrUSC, mfe, mfe.imputedHeader, toDir) ;
				if (f != null) {
					List<String> lines = CopyUtils.loadStrings(f) ;
					f.delete();
					allLines.addAll(lines) ;
				}
			}
		}
		// Sorting runs before the header is added, so the header is never sorted in among the data
		// rows.
		Collections.sort(allLines) ;
		// With no rows the header becomes the only line; otherwise it is inserted first. Either
		// way it tops the file.
		if (allLines.size() == 0) {
			allLines.add(e.getSingleLineHeader()) ;
		} else {
			allLines.add(0, e.getSingleLineHeader()) ;
		}
		File result = newFile(toDir) ;
		CopyUtils.storeStrings(allLines, result) ;
		
		return result ;
	}

}
