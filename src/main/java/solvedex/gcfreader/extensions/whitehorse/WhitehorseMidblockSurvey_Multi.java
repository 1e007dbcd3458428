/*
 * Runs the single-file Whitehorse printer over several files and merges the results into one CSV
 * named after the client project ID. Each per-file output contributes its header once and its
 * second line as a row. The per-file output is deleted once it has been read. Rows are sorted
 * before the merged file is written.
 */
package solvedex.gcfreader.extensions.whitehorse;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WhitehorseMidblockSurvey_Multi extends MultiFileExport {
	private final WhitehorseMidblockSurveyPrinter defaultExport = new WhitehorseMidblockSurveyPrinter();
	@Override
	public String getId() { return "whitehorse_csv_multi"; }

	@Override
	public String getDescription() { return defaultExport.getDescription(); }
	@Override
	public String getOrigin() {
		return WKExportOriginEnum.CityOfWhitehorse.getTitle();
	}

	@Override
	public String getExt() { return defaultExport.getExt(); }
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return defaultExport.getMainData();
	}

	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return defaultExport.getParamsOptions();
	}

	@Override
	protected File doExport(
			final FileExportContext context, 
			final Iterable<MultiFileExport.MultiFileExportData> data, 
			final File toDir, 
			final MultiFileExportCallback callback) throws Exception {
		final WhitehorseMidblockSurveyPrinter delegate = new WhitehorseMidblockSurveyPrinter();
		delegate.setContext(context);
		
		// The project ID is checked before any file is exported, because it becomes the merged
		// file's name.
		final String orderID = context.getProject().client.projectID;
		if (orderID == null) throw new Exception("Client Project ID must be set");
		
		double done = 0;
		final MergedResults merged = new MergedResults();
		
		for (final MultiFileExport.MultiFileExportData d : data) {
			// Progress is reported before each file as done divided by context.size(). With three
			// files this gives 0, 0.333 and 0.667.
			callback.update(d.fileName.toString(), (done / (double)context.size()));
			
			File outputFile = null;
			// Any exception from one file is swallowed, so that file adds no row and the loop goes
			// on with the rest.
			try { outputFile = delegate.export(context.getUserParam().toString(), useMetricUnits(), d, d.imputedHeader, toDir); }
			catch (final Exception e) {}
			
			if (outputFile != null) {
				merged.add(outputFile);
				// The file is deleted only after its lines are copied, so toDir keeps just the
				// merged result.
				outputFile.delete();
			}
			
			done++;
		}
		
		final File result = super.newFile(toDir, orderID + "." + getExt());
		CopyUtils.storeStrings(merged, result);
		
		return result;
	}
	
	/**
	 * Keeps the first header line seen and one body row per file, which is the file's second line.
	 * Files with fewer than two lines, or that no longer exist, add nothing, and any lines after
	 * the second are dropped.
	 */
	static class MergedResults implements Iterable<String> {
		String header;
		final List<String> body = new ArrayList<>();
		
		public void add(final File f) throws IOException {
			if (!f.exists()) return;
			final List<String> lines = CopyUtils.loadStrings(f);
			if (lines.size() > 1) {
				if (header == null) header = lines.get(0);
				body.add(lines.get(1));
			}
		}

		@Override
		public Iterator<String> iterator() {
			final List<String> result = new ArrayList<>();
			if (header != null) result.add(header);
			// The body is sorted in place as text on every iteration, and the header always stays
			// first.
			Collections.sort(body);
			result.addAll(body);
			return result.iterator();
		}
		
	}

}
