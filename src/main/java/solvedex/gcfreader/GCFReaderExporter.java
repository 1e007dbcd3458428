package solvedex.gcfreader;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.gcfreader.exports.multi.MultiFileExportFromProjectData;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * wraps up all the resources required to perform an export in one neat bundle
 *
 */
public class GCFReaderExporter {
	private final GCFReaderApplication engine;
	
	private final long projectID;
	/** context for this exporter to find data */
	private final GCFReaderExporterContextImpl context;
	/** the type of export (and GUI options) requested by the user */
	public final FileExportInfo exp;
	
	/** used to compute filenames for this project */
	private final KeyProjectFiles files;

	/** receives the overall progress of a multi-file export; returns true to continue */
	private final DoublePredicate fractionAllFilesComplete;

	/** folder the exported files are written to */
	private final File outputFolder;

	/** this method allows us to load from an external source or a cache. */
	private GCFReaderHeaderLoader headerLoader;

	/** supplies the canvas object used by single-file exports */
	private Supplier<Object> webviewAccessor;
	
	/**
	 * @param application
	 * @param projectID
	 * @param exportKey
	 * @param userParam
	 * @param timeframes
	 * @param preferDestFolder 
	 * @param fractionAllFilesComplete overall progress of a multi-file export
	 * @param log receives log messages and errors
	 * @param progressOneFile progress of the current file; true = continue.
	 * @throws Exception 
	 */
	protected GCFReaderExporter(
			GCFReaderApplication application,
			
			/** project to export from; 0 or less for none */
			long projectID,
			
			/** Export extension identifier */
			String exportKey,
			
			/** export-dependent option passed for specific exports. */
			String userParam,
			
			/** project timeframes */
			List<Timeframe> timeframes,
			
			/** typically null unless a custom destination folder is required */
			File preferDestFolder,
			
			DoublePredicate fractionAllFilesComplete,
			
			/** this is provided by the user-interface layer to log special information */
			Predicate<Object> log,
			
			DoublePredicate progressOneFile
			
			) throws Exception {
		
		this.engine = application;
		
		this.projectID = projectID;
		
		// Created before the project is resolved, so an unknown export key fails here before any
		// project state is touched.
		exp = engine.getExportTypes().newExporter(
				exportKey
				);
		this.fractionAllFilesComplete = fractionAllFilesComplete;
		
		PsSingleProject proj;
		// A project ID of 0 or less means no project: files, proj, counts and tags stay null, and
		// outputFolder is then only preferDestFolder, which may itself be null.
		if (this.projectID > 0) {
			proj = engine.project(this.projectID);

			this.headerLoader = engine.getHeaderLoader(proj);
			
			this.files = new KeyProjectFiles(proj);

			// use the preferred destination when one is passed
			if (preferDestFolder == null) {
				outputFolder = files.getExportFileDir();
			} else {
				outputFolder = preferDestFolder;
			}
		} else {
			proj = null;
			files = null;
			outputFolder = preferDestFolder;
		}

		// The context receives the same nullable proj and files, so its own lookups fall back to
		// defaults when there is no project.
		this.context = new GCFReaderExporterContextImpl(engine, proj, files, timeframes, userParam, log, progressOneFile);
	}

	/**
	 * Must be called before exportBoundFile for single-file exports, because only here does a
	 * GCFM_SingleFileExport receive its context.
	 */
	public void setExternalConnections(
			Supplier<Object> supplier, BiFunction<File, Boolean, File> html_2_pdf) {
		this.webviewAccessor = supplier;

		if (exp instanceof GCFM_SingleFileExport) {
			// A failing canvas supplier is ignored and leaves the canvas null, so the export still
			// gets its context.
			try {
				context.node = this.webviewAccessor.get();
			} catch (Exception e) {
			}

			GCFM_SingleFileExport sfpc = (GCFM_SingleFileExport) exp;
			sfpc.setContext(context);
		}

		// A null converter makes convertHTMLToPDF return null rather than fail.
		context.setHTML2PDF(html_2_pdf);
	}

	/**
	 * @param rawFileName
	 * @return the exported file
	 * @throws Exception
	 */
	public File exportBoundFile(String rawFileName) throws Exception {
		
		Exception fail = null;
		String errMsg = "";

		File result = null;
		try {
			
			// Checked first, so an export that also implements SingleFileExport or MultiFileExport
			// is handled by exec alone.
			if (exp instanceof HackToWorkAroundExportEmail) {
				HackToWorkAroundExportEmail e = (HackToWorkAroundExportEmail) exp;
				result = e.exec(GCFReaderApplication.VERSION.getLongProductName(), context.proj, rawFileName, result);
			} else if (exp instanceof SingleFileExport) {
								
				RawTrafficDataFilename gcRawFilename = new RawTrafficDataFilename(rawFileName);
				// Needs a project: with no project context.proj is null and this throws.
				RawTrafficDataPlusFilename data = context.proj.counts().getRawCountData(gcRawFilename, true);

				result = exportSingle(data);

			} else if (exp instanceof MultiFileExport) {
				result = exportAllFilesInProject();
			}
			
		} catch (Exception ex) {
			fail = ex;
			// Errors are only logged when there is a project; the exception is rethrown either
			// way.
			if (files != null) {
				engine.logError(files, "Export data", ex);
			}
			throw fail;
			
		}
		
		
		// Reached only without an exception, so fail is always null here and errMsg is empty.
		if (result == null) {
			engine.throwException(new NoExportResult(exp, errMsg, fail));
		}

		return result;
	}
	
	public static interface HackToWorkAroundExportEmail {

		public File exec(String productName, PsSingleProject proj, String fileName, File existingFile) throws Exception;
	}

	public static class NoExportResult extends Exception {
		private static final long serialVersionUID = 1L;
		public final FileExportInfo exp;
		NoExportResult(FileExportInfo exp, String errMsg, Exception fail) {
			super(errMsg, fail);
			this.exp = exp;
		}
	}

	/**
	 * The export type must be a SingleFileExport, or the cast throws ClassCastException.
	 */
	public File exportSingle(RawTrafficDataPlusFilename data) throws Exception {
		
	    SingleFileExport sfe = (SingleFileExport) exp;
	    // Never null: an empty header is used when no loader is set or no header exists for the
	    // station.
	    RawTrafficDataHeader imputedHeader = loadHeader(data.getStationID());
	    
	    if (sfe instanceof GCFM_SingleFileExport) {
	    }
	    File result = sfe.export(context.getUserParam().toString(), engine.config.nationalConventions.unitsPreferMetric, data, imputedHeader, outputFolder);

	    return result;
	}

	/**
	 * export all files in the project, unfiltered, in the exporter's default order.
	 * @return the exported file
	 * @throws Exception
	 */
	public File exportAllFilesInProject() throws Exception {

		return exportAllFilesInProject(null, null);
	}

	/**
	 * do the export.
	 * @param filter limits which files are exported; may be null
	 * @param sorter order of the exported files; null uses the exporter's default order
	 * @return the exported file
	 * @throws Exception
	 */
	public File exportAllFilesInProject(
			Predicate<RawTrafficDataPlusFilenameAndTags> filter,
			Comparator<RawTrafficDataHeader> sorter
			) throws Exception {
		
		MultiFileExport mexp = ((MultiFileExport) exp);
		if (sorter == null)
			sorter = mexp.getDefaultSortOrder();
		
		MultiFileExportCallbackImpl mfeCallback = new MultiFileExportCallbackImpl(
				this, 
				fractionAllFilesComplete, 
				this.projectID,
				filter,
				sorter
				);
		
		File result = null;
		
		// The sync path uses the callback's filter and sorter; the async path receives only the
		// raw filter and no sorter.
		if (mexp.isSyncOrAsync()) {
			
			MultiFileExportFromProjectData.RawTrafficDataPlusFilenameIterable iterable = new MultiFileExportFromProjectData.RawTrafficDataPlusFilenameIterable(
				context.counts(),
				context.tags,
				mexp.getNeedsBodyData(),
				mfeCallback.getInterruptor(),
				mfeCallback.getFilter(),
				mfeCallback.getSorter()
				);

			// Counts are stored before exporting so the export can read size() and getLength()
			// from the context.
			context.numberOfFiles = iterable.size();
			context.lengthOfFiles = iterable.fileLengths();
			
			result = mexp.export(context, engine.config.nationalConventions.unitsPreferMetric,
					iterable, outputFolder,
					mfeCallback);
		} else {
			
			MultiFileExportFromProjectData.RawTrafficDataPlusFilename_AsyncReceiver headerReceiver 
				= new MultiFileExportFromProjectData.RawTrafficDataPlusFilename_AsyncReceiver(context.counts(), context.tags,
						filter);
			// Fills the receiver with metadata before the counts below are taken from it.
			context.counts().iterateRawCountMetaData(headerReceiver);

			context.numberOfFiles = headerReceiver.size();
			context.lengthOfFiles = headerReceiver.fileLengths();
			
			result = mexp.exportAsync(context, engine.config.nationalConventions.unitsPreferMetric,
					headerReceiver.iterable(),
					outputFolder,
					mfeCallback);
		}

		// final progress update complete
		fractionAllFilesComplete.test(-1.0);
		context.getCurrentFileProgress().test(-1.0);
		
		return result;
		
	}

	public void setDocTitle(String value) {
		context.docTitle = value;
	}

	private RawTrafficDataHeader loadHeader(String stationID) {
		RawTrafficDataHeader header = headerLoader != null?headerLoader.apply(stationID):null;

		if (header != null) {
			return header;
		}
		
		return new RawTrafficDataHeader( );
	}

	/**
	 * Adapts the user's progress predicate into an interruptor: a false from the predicate makes
	 * getAsBoolean true, which asks the export to stop.
	 */
	public static class MultiFileExportCallbackImpl implements MultiFileExportCallback, BooleanSupplier {

		private final DoublePredicate complete;
		private final AND filter;
		private final Comparator<RawTrafficDataHeader> sorter;

		private final GCFReaderExporter owner;

		private boolean shouldContinue;

		private MultiFileExportCallbackImpl(
				GCFReaderExporter exporter,
				DoublePredicate complete, 
				long projectID,
				
				/** limit which files remain in a list of files */
				Predicate<RawTrafficDataPlusFilenameAndTags> filterPredicate, 
				Comparator<RawTrafficDataHeader> sortOrder
				) {
			filter = new AND();

			this.owner = exporter;
			this.complete = complete;
			if (filterPredicate != null)
				this.filter.operands.add(filterPredicate);
			this.sorter = sortOrder;
			shouldContinue = true;
		}

		
		@Override
		public void update(String fileName, double fractionComplete) {
			// Only the latest answer counts; a false followed by a true resumes the export.
			shouldContinue = complete.test(fractionComplete);
		}

		@Override
		public BooleanSupplier getInterruptor() {
			return this;
		}
		
		@Override
		public boolean getAsBoolean() {
			return !shouldContinue;
		}

		@Override
		public Predicate<RawTrafficDataPlusFilenameAndTags> getFilter() {
			return filter;
		}

		@Override
		public Comparator<RawTrafficDataHeader> getSorter() {
			return sorter;
		}

		@Override
		public boolean error(String fileName, Throwable throwable) {
			// Throws NullPointerException when no log was given, because the raw field is used
			// rather than context.log(); the result decides whether to continue.
			return owner.context.log.test(throwable);
		}

	}

	/**
	 * Conjunction of its operands, stopping at the first that rejects; an empty list accepts
	 * everything.
	 */
	static class AND implements Predicate<RawTrafficDataPlusFilenameAndTags> {

		private final ArrayList<Predicate<RawTrafficDataPlusFilenameAndTags>> operands = new ArrayList<>();

		@Override
		public boolean test(RawTrafficDataPlusFilenameAndTags item) {
			for (Predicate<RawTrafficDataPlusFilenameAndTags> operand: operands) {
				if ( ! operand.test(item) )
					return false;
			}
			return true;
		}
	}

}
