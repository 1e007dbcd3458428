/*
 * Supplies count-book report fragments from the current project's count files. Each merge first
 * collects matching file headers in a FileReceiver, which the project's counts iterator feeds with
 * metadata, or with full data for listing templates; the receiver keeps the files the selector
 * predicate accepts and is then sorted, by station ID when no sorter is given. The collected files
 * drive text listings, HTML or tabular listing templates (tabular ones optionally turned into
 * chart data), numeric fragments and scene images. Most failures go through handleError and make
 * the method return false, null or failed.
 */
package solvedex.filemanager.countbooks.plugin;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.ReportPage;
import solvedex.filemanager.countbooks.TOCListingTemplateElement;
import solvedex.filemanager.htmltemplates.HTMLTagLibraryDecoder;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.formats.reports.AxisDistanceData;
import solvedex.formats.reports.DimensionScale;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.TextReportData;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class GetFragmentDataImpl implements CountBooksPlugin.GetFragment {
	private final GCFileManagerPluginContext ctxt;
	private GCFileManagerCurrentProject currentProject;

	/**
	 * MAX_LISTING_TIME is 1000*60*3 = 180000 ms, three minutes, and is passed with the HTML
	 * template to the decoder.
	 */
	public class GetFragmentDataImplOptions {
		public boolean showErrorIfMergeFragmentFails;
		public long MAX_LISTING_TIME = 1000 * 60 * 3;
	}

	protected GetFragmentDataImpl(GCFileManagerPluginContext c, GCFileManagerCurrentProject cp) {
		this.ctxt = c;
		this.currentProject = cp;
	}

	private GCFileManagerCurrentProject getCurrentProject() {
		return this.currentProject;
	}

	public final GetFragmentDataImplOptions options = new GetFragmentDataImplOptions();

	/**
	 * Collects the headers the counts iterator hands it, keeping only those the selector accepts
	 * and recording their station IDs; through Iterable it also serves as the row source for
	 * listing templates.
	 */
	static class FileReceiver implements RawTrafficDataHeaderReceiver, Iterable<RawTrafficDataPlusFilenameAndTags> {
		private final Predicate<RawTrafficDataPlusFilenameAndTags> selector;
		public Set<String> stationIDs = new HashSet<>();
		private final List<RawTrafficDataPlusFilenameAndTags> file_headers = new ArrayList<>();
		public Map<File,Throwable> errors;

		public int numberOfFiles() {
			return this.file_headers.size();
		}

		public FileReceiver(Predicate<RawTrafficDataPlusFilenameAndTags> selector) {
			this.selector = selector;
		}

		protected List<RawTrafficDataFilename> fileNames() {
			ArrayList<RawTrafficDataFilename> result = new ArrayList<>();
			for (RawTrafficDataPlusFilename fh : file_headers) {
				result.add(fh.fileName);
			}
			return result;
		}

		@Override
		public boolean onStart(int numberOfFiles) {
			return true;
		}

		@Override
		public synchronized ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			if (selector.test(file)) {
				this.stationIDs.add(file.getStationID());
				file_headers.add(file);
			}
			return ReceiveResponse.normal;
		}

		@Override
		public Iterator<RawTrafficDataPlusFilenameAndTags> iterator() {
			return file_headers.iterator();
		}

		/**
		 * A null sorter keeps the order in which files arrived.
		 */
		public void sortBy(Comparator<RawTrafficDataPlusFilename> sorter) {
			if (sorter != null)
				Collections.sort(file_headers, sorter);

		}

	}

	@Override
	public Collection<RawTrafficDataPlusFilenameAndTags> getFileAndHeaders(
			Predicate<RawTrafficDataPlusFilenameAndTags> selector, Comparator<RawTrafficDataPlusFilename> sorter)
			throws Exception {

		// Reads metadata only, so no body data is loaded and testContinue goes unused; the
		// receiver's own list is returned, not a copy.
		final boolean GET_BODY_DATA_BE_CAREFUL = false;
		DoublePredicate testContinue = null;

		FileReceiver selectorReceiver = getFileReceiver(selector, sorter, GET_BODY_DATA_BE_CAREFUL, testContinue);

		return selectorReceiver.file_headers;

	}

	private GCFReaderApplicationReports _getReports() throws Exception {
		// Clears the progress callback on the project's reports object before it is used here.
		GCFReaderApplicationReports result = this.getCurrentProject().getReports();
		result.setAsyncProgressCallback(null);
		return result;
	}

	@Override
	public boolean mergeStationListing(Predicate<RawTrafficDataPlusFilenameAndTags> selector,
			Comparator<RawTrafficDataPlusFilename> sorter, ReportElement element) {

		try {
			GCFReaderApplicationReports reports = this._getReports();

			final boolean GET_BODY_DATA_BE_CAREFUL = false;
			DoublePredicate testContinue = null;
			FileReceiver selectorReceiver = getFileReceiver(selector, sorter, GET_BODY_DATA_BE_CAREFUL, testContinue);

			// Replaces any earlier text data; each matching file adds its text report for the
			// element's fragment ID, and files with a null report are skipped.
			element.textData = new ArrayList<>();
			for (RawTrafficDataFilename rtdfn : selectorReceiver.fileNames()) {

				FragmentComputationOptions opts = new FragmentComputationOptions(element.ruleBase.fragmentID);
				TextReportData trd = reports.getTextReport(rtdfn, element.ruleBase.fragmentID, opts);
				if (trd != null)
					element.textData.add(trd);
			}
			return true;
		} catch (Exception ex) {

			// Unlike handleError, this path always reports the exception, labelled with the
			// element's source file name or a fixed description.
			this.ctxt.handleException(ex,
					element.originalCountDataFile() != null ? element.originalCountDataFile().fileName
							: "get text listing");
			return false;
		}
	}

	/**
	 * The full-data path passes testContinue and reads bodies, while the metadata path ignores
	 * testContinue; both store the returned map of per-file errors on the receiver.
	 */
	private FileReceiver getFileReceiver(Predicate<RawTrafficDataPlusFilenameAndTags> selector,
			Comparator<RawTrafficDataPlusFilename> sorter, boolean GET_BODY_DATA_BE_CAREFUL,
			DoublePredicate testContinue) throws Exception {
		FileReceiver selectorReceiver = new FileReceiver(selector);
		selectorReceiver.errors = null;
		if (GET_BODY_DATA_BE_CAREFUL)
			selectorReceiver.errors = this.getCurrentProject().counts().iterateRawCountAllData(selectorReceiver, true,
					testContinue);
		else
			selectorReceiver.errors = this.getCurrentProject().counts().iterateRawCountMetaData(selectorReceiver);

		// Defaults to ordering by station ID.
		if (sorter == null) {
			CBOrderByFactory orderBy = new CBOrderByFactory();
			sorter = orderBy.byStationID();
		}

		selectorReceiver.sortBy(sorter);
		return selectorReceiver;
	}

	@Override
	public CountBooksPlugin.MergeListingResult mergeListingTemplate(Predicate<RawTrafficDataPlusFilenameAndTags> selector,
			Comparator<RawTrafficDataPlusFilename> sorter, ReportElement element, DoublePredicate testContinue) {
		// Listing templates need body data, so files are read in full and testContinue can stop
		// the iteration.
		final boolean GET_BODY_DATA_BE_CAREFUL = true;

		FileReceiver selectorReceiver = null;
		try {
			selectorReceiver = getFileReceiver(selector, sorter, GET_BODY_DATA_BE_CAREFUL, testContinue);

		} catch (Throwable ex) {
			handleError(ex, element, "get listing template");
			return CountBooksPlugin.MergeListingResult.failed;
		}

		// Clears earlier output before either branch fills it.
		element.htmlLiteral.clear();
		TOCListingTemplateElement tocLtl = (TOCListingTemplateElement) element.ruleBase;
		long startTime = System.currentTimeMillis();

		HTMLTagLibraryDecoder decoder = null;

		try {
			decoder = getCurrentProject().createHTMLTagLibraryDecoder();
		} catch (Throwable ex) {
			handleError(ex, element, "get tag library decoder");
			return CountBooksPlugin.MergeListingResult.failed;

		}

		CountBooksPlugin.MergeListingResult result = CountBooksPlugin.MergeListingResult.none;
		// HTML takes precedence over tabular data; when the template has neither, the result stays
		// none and htmlLiteral stays empty.
		if (tocLtl.hasHTML()) {
			decoder.options.addHTMLSpanToResult = true;
			boolean res = this.mergeListingTemplate_HTML(selectorReceiver, tocLtl, decoder, element.htmlLiteral,
					element);
			if (res)
				result = CountBooksPlugin.MergeListingResult.mergetext;
		} else if (tocLtl.hasTabularData()) {
			decoder.options.addHTMLSpanToResult = false;

			// Paging defaults keep items 1 to 10000000; with from=20 and to=40, the 21st through
			// 40th files become rows. A non-integer property throws NumberFormatException out of
			// this method.
			PagingControl pagingTabData = new PagingControl();
			pagingTabData.from = Integer
					.parseInt(tocLtl.reportComputationProperties.getProperty("page-item-from", "0"));
			pagingTabData.to = Integer
					.parseInt(tocLtl.reportComputationProperties.getProperty("page-item-to", "10000000"));

			TabularData table = this.toTabularData(selectorReceiver, tocLtl, decoder, pagingTabData, element,
					testContinue);

			// Chart fragments turn the table into numeric data, with the first column giving X
			// labels and each further column becoming a series.
			if (tocLtl.getFragmentTypeID() == TOCListingTemplateElement.FragmentTypeID.chart) {
				element.setNumericReportData(table.toNumericReportData());
				element.numericData().title = element.getTitle();
				result = CountBooksPlugin.MergeListingResult.mergenumeric;
			} else {
				mergeListingTemplate_TabularTable(table, element.htmlLiteral);
				result = CountBooksPlugin.MergeListingResult.mergetext;
			}
		}

		long totalTime = System.currentTimeMillis() - startTime;

		return result;
	}

	/**
	 * Rows are sized to the column count; addBody copies fields by index, so fewer fields leave
	 * trailing nulls and more fields than columns throw ArrayIndexOutOfBoundsException.
	 */
	static class TabularData {
		public List<String> cols;
		public final List<String[]> body = new ArrayList<>();

		public String[] addBody(List<String> fields) {
			String[] result = new String[cols.size()];
			body.add(result);
			for (int i = 0; i < fields.size(); i++)
				result[i] = fields.get(i);
			return result;
		}

		/**
		 * Example: cols [Station, Cars, Trucks] and a row [A, 12, x] give X label A at position 0,
		 * Cars=12 and Trucks=0, because any cell that fails to parse, null included, becomes 0.
		 */
		public NumericReportData toNumericReportData() {

			List<String> series = cols.subList(1, cols.size());

			String[] seriesIDs = new String[series.size()];

			series.toArray(seriesIDs);

			AxisDistanceData x = new AxisDistanceData(0, body.size(), "X", DimensionScale.Nominal);
			for (int xIntervalID = 0; xIntervalID < body.size(); xIntervalID++) {
				x.setValue(xIntervalID, xIntervalID);
				x.setLabel(xIntervalID, body.get(xIntervalID)[0]);
			}

			NumericReportData result = new NumericReportData("test_data", "DUMMY", x, DimensionScale.Interval,
					seriesIDs, seriesIDs);

			for (int seriesID = 1; seriesID < cols.size(); seriesID++) {

				for (int xIntervalID = 0; xIntervalID < body.size(); xIntervalID++) {
					try {
						String yValue = body.get(xIntervalID)[seriesID];
						result.setValue(seriesID - 1, xIntervalID, Double.parseDouble(yValue));
					} catch (Exception ex) {
						result.setValue(seriesID - 1, xIntervalID, 0);
					}
				}

			}

			return result;

		}
	}

	// includes only the items numbered from+1 .. to (1-based)
	static class PagingControl {
		public int from;
		public int to;
		private int currentElement = 0;

		/**
		 * Each call advances the counter, so it must be called exactly once per candidate item;
		 * with from=0 and to=2 the first two calls return true and the third false.
		 */
		public boolean checkInclude() {
			currentElement++;
			return (currentElement > from) && (currentElement <= to);
		}
	}

	/**
	 * Column headers are decoded once with no file. Each field is decoded separately for every
	 * file, so a field that yields no lines still takes its column as null.
	 */
	private TabularData toTabularData(final FileReceiver selectorReceiver, TOCListingTemplateElement tocLtl,
			HTMLTagLibraryDecoder decoder, PagingControl pagingTabData, ReportElement element,
			DoublePredicate callback) {

		int count = 0;
		ReportPage page = element.getParentAsPage();
		TabularData result = new TabularData();
		result.cols = decoder.parseLines(null, page, tocLtl.cols());
		for (final RawTrafficDataPlusFilename r : selectorReceiver) {
			count++;
			// Progress is the share of all collected files reached before paging, so the third of
			// four files reports 0.75; a false answer returns the rows built so far.
			boolean shouldContinue = callback.test((double) count / (double) selectorReceiver.numberOfFiles());
			if (!shouldContinue)
				return result;
			if (pagingTabData.checkInclude()) {
				ArrayList<String> row = new ArrayList<String>();

				for (String f : tocLtl.fields()) {
					ArrayList<String> fie = new ArrayList<>();
					fie.add(f);

					List<String> rowField = decoder.parseLines(r, page, fie);

					if (rowField.size() > 0) {
						row.add(rowField.get(0));
					} else {
						row.add(null);
					}

				}
				result.addBody(row);
			}
		}
		return result;
	}

	/**
	 * Renders the table as HTML lines: one header row of th cells, then one tr per body row, with
	 * null cells left empty and cell text appended unescaped.
	 */
	private void mergeListingTemplate_TabularTable(TabularData table, List<String> result) {

		StringBuilder headerLine = new StringBuilder("<tr>");
		for (String c : table.cols) {
			headerLine.append("<th>");
			if (c != null)
				headerLine.append(c);
			headerLine.append("</th>");
		}
		headerLine.append("</tr>");

		result.add("<table>");
		result.add(headerLine.toString());

		for (String[] cells : table.body) {
			StringBuilder bodyLine = new StringBuilder("<tr>");
			for (String c : cells) {
				bodyLine.append("<td>");
				if (c != null)
					bodyLine.append(c);
				bodyLine.append("</td>");
			}

			bodyLine.append("</tr>");
			result.add(bodyLine.toString());
		}
		result.add("</table>");
	}

	/**
	 * Output is the optional before-HTML, then the template decoded over all collected files, then
	 * the optional after-HTML; on a decoding error the before part stays in result and false is
	 * returned.
	 */
	private boolean mergeListingTemplate_HTML(final FileReceiver selectorReceiver, TOCListingTemplateElement tocLtl,
			HTMLTagLibraryDecoder decoder, List<String> result, ReportElement element) {

		if (tocLtl.getHTMLBefore() != null)
			result.add(tocLtl.getHTMLBefore());
		try {
			List<String> actualContent = decoder.parseLines(selectorReceiver, element.getParentAsPage(),
					tocLtl.getHTMLTemplate(), options.MAX_LISTING_TIME);
			result.addAll(actualContent);
		} catch (Throwable ex) {
			this.handleError(ex, element, "mergeListingTemplate_HTML");
			return false;
		}

		if (tocLtl.getHTMLAfter() != null)
			result.add(tocLtl.getHTMLAfter());

		return true;
	}

	/**
	 * Fetches the numeric report for the element's source file and key, replacing its title with
	 * the element's title when that is set; success means the element ends up holding numeric
	 * data.
	 */
	@Override
	public boolean mergeNumericFragment(ReportElement element) {
		try {
			GCFReaderApplicationReports reports = this._getReports();
			GCFReaderApplicationReports.NumericReportDataPlusOptions reportDataPlusOpts = reports
					.getNumericReport(element.originalCountDataFile().fileName, element.getKey(),
							element.numericDataOpts.getAllProperties());

			if (reportDataPlusOpts != null) {
				if (element.getTitle() != null)
					reportDataPlusOpts.data.title = element.getTitle();
			}

			element.setNumericReportData(reportDataPlusOpts.data);

			return element.numericData() != null;
		} catch (Exception ex) {
			this.handleError(ex, element, "get report fragment");
			return false;
		}

	}

	/**
	 * Labels the message with the element's source file name when one exists, else with the given
	 * title; unless showErrorIfMergeFragmentFails is set, the failure is only sent to the file
	 * manager's debug output.
	 */
	private void handleError(Throwable ex, ReportElement element, String title) {
		Object msg = element != null && element.originalCountDataFile() != null
				? element.originalCountDataFile().fileName : title;
		if (options.showErrorIfMergeFragmentFails) {
			this.ctxt.handleException(ex, msg);
		} else {

			this.ctxt.getFileManager().debug(msg);
		}
	}

	@Override
	public SolveDexProjectVideoFile getSceneImg(ReportElement element) {
		try {
			CounterIdentifiers ci = new CounterIdentifiers(element.originalCountDataFile().header().S);
			String cameraID = ci.getCameraID();
			return this.getCurrentProject().getPs().scenes().getCameraDefaultImage(element.stationID, cameraID);

		} catch (Exception ex) {
			this.handleError(ex, element, "getSceneImg");
			return null;
		}

	}

	@Override
	public boolean getSceneImgData(SolveDexProjectVideoFile f, File result) {
		try {
			return this.getCurrentProject().getPs().scenes().getCameraDefaultImageData(f.getStationID(),
					f.getCameraID(), result);

		} catch (Exception ex) {
			this.handleError(ex, null, "getSceneImg");
			return false;
		}

	}

}
