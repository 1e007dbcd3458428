/*
 * Drives the quick-report screen: each export button records the chosen output type and starts the
 * blocking activity from the base controller, whose apply method then builds the report and opens
 * the result file. A plain QuickReportDefinition is handed to the main controller's report
 * builder. A microstats config is wrapped in MicrostatsReportDefinition, which receives each raw
 * count file of the current project, exports it to its own file and finally zips or merges the
 * results into one output. The optional file filter from the embedded filter controller narrows
 * the files used on either path. setQuickReportDefinition or setMicrostatsDefinition has to be
 * called first, because button enabling and apply both read qrDef.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.ZipOperator;
import solvedex.filemanager.countbooks.plugin.BuildTypes;
import solvedex.gcfreader.GCFReaderExporterContextImpl;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfreader.config.MicroStatsReportConfig;
import solvedex.gcfreader.config.QuickReportDefinition;
import solvedex.gcfreader.exports.single.MicroStatsSingleFileExport;
import solvedex.project.RawTrafficDataHeaderReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class GCFileManagerQuickReportController extends GCFileManagerBlockingActivityAbstractController {

	private QuickReportDefinition qrDef;
	private BuildTypes currentBuildType;

	@FXML
	private Button btnExportPDF;
	@FXML
	private Button btnExportExcel;
	@FXML
	private Button btnExportHTML;

	@FXML
	private FileFiltersController fileFiltersController;

	@FXML
	private void initialize() {
		fileFiltersController.lblInfoName.setText(null);
	}

	@FXML
	public void btnExportPDF(ActionEvent evt) {
		try {
			startUpReport(BuildTypes.pdf);
		} catch (Exception ex) {
			getGCFileManager().handleException(ex, this);
		}
	}

	@FXML
	public void btnExportExcel(ActionEvent evt) {
		try {
			startUpReport(BuildTypes.xlsx);
		} catch (Exception ex) {
			getGCFileManager().handleException(ex, this);
		}
	}

	@FXML
	public void btnExportHTML(ActionEvent evt) {
		try {
			startUpReport(BuildTypes.html);
		} catch (Exception ex) {
			getGCFileManager().handleException(ex, this);
		}

	}

	/**
	 * Synchronized so that two quick clicks cannot interleave the swap of the type. If start
	 * throws, the previous build type is restored, so the stored type still matches the last run
	 * that did start.
	 */
	private synchronized void startUpReport(BuildTypes bt) throws Exception {
		BuildTypes prev = this.currentBuildType;
		this.currentBuildType = bt;
		try {
			start("Please wait while your report builds ...");
		} catch (Exception e) {
			this.currentBuildType = prev;
			throw e;
		}
	}

	@Override
	protected void onDisableButtons() {
		btnExportPDF.setDisable(true);
		btnExportExcel.setDisable(true);
		btnExportHTML.setDisable(true);
		fileFiltersController.disable();
	}

	@Override
	protected void onEnableButtons() {
		// Each export button is enabled only when the definition allows that format; for
		// microstats the HTML button carries the config's own format label.
		btnExportPDF.setDisable(!qrDef.addPDF);
		btnExportExcel.setDisable(!qrDef.addXSLX);
		btnExportHTML.setDisable(!qrDef.addHTML);
		fileFiltersController.enable();
	}

	@Override
	protected Object getTargetObject() {
		return qrDef;
	}

	/**
	 * Set this to the algorithms you wish to generate reports for
	 * @param value 
	 */
	public void setQuickReportDefinition(QuickReportDefinition value) {
		this.qrDef = value;
		enableButtons();
		btnExportHTML.setText("HTML"); // Incase last time it was set as microstats report
		setTitle(qrDef.title);
		setText(true, null);
	}

	/**
	 * Set this to the microstats report you wish to generate reports for
	 * @param ID 
	 */
	public void setMicrostatsDefinition(MicroStatsReportConfig ID) {
		// The wrapper is rebuilt on every call, and its constructor deletes any output file left
		// from an earlier microstats run.
		this.qrDef = new MicrostatsReportDefinition(ID, super.getGCFileManager());
		enableButtons();
		if (ID.format != null) {
			btnExportHTML.setText(ID.format.name().toUpperCase());
		} else {
			btnExportHTML.setText("HTML");
		}
		setTitle(qrDef.title);
		setText(true, null);
	}

	/**
	 * Runs the report and returns any failure instead of throwing it. It returns null only when a
	 * result file was built and opened.
	 */
	@Override
	public Exception apply(DoublePredicate progress) {

		File result = null;
		try {
			// Perform time consuming operation.
			Predicate<RawTrafficDataPlusFilenameAndTags> filter = null;
			// Any failure while building the filter is swallowed, leaving filter null so that the
			// report covers every file.
			try {
				if (fileFiltersController.helper.getShouldApply()) {
					filter = GCFileManagerExportController.getMultiFileExportFilter(fileFiltersController.helper.getName(),
							fileFiltersController.helper.getValue());
				}
			} catch (Exception e) {
			}
			if (qrDef instanceof MicrostatsReportDefinition) {
				result = execMicrostatsReportDefinition((MicrostatsReportDefinition) qrDef, filter, progress);
			} else {
				result = execQuickReportDefinition(filter, progress);
			}
		} catch (Exception e) {
			return e;
		}
		// A null file means the chosen builder produced no output, which is reported as an error
		// together with the elapsed run time.
		if (result == null) {
			return new RuntimeException("No result file was produced after " + this.runRunnable.runtimeSeconds() + " seconds");
		}
		try {
			// Open the result file
			this.getGCFileManager().exec(result);
			return null;
		} catch (Exception e) {
			return e;
		}

	}

	private File execQuickReportDefinition(Predicate<RawTrafficDataPlusFilenameAndTags> filter, DoublePredicate progress) throws Exception {
		return GCFileManagerMainController.buildQuickReport(this.getGCFileManager(),
				this.qrDef.id,
				filter,
				this.currentBuildType,
				progress,
				getFeedback(),
				getCallback());
	}

	private File execMicrostatsReportDefinition(MicrostatsReportDefinition receiver,
			Predicate<RawTrafficDataPlusFilenameAndTags> filter,
			DoublePredicate progress) throws Exception {
		// The receiver's fields are set for this run, and reset clears the files from a previous
		// run, since the same definition object is reused each time a button is pressed.
		receiver.progress = progress;
		receiver.feedback = getFeedback();
		receiver.currentBuildType = this.currentBuildType;
		receiver.filter = filter;
		receiver.reset();
		// Errors for individual files come back in a map instead of stopping the iteration; each
		// one is reported and the remaining exported files are still packaged.
		Map<File, Throwable> errors = getCurrentProject().counts().iterateRawCountAllData(receiver, true, progress);
		for (Map.Entry<File, Throwable> e : errors.entrySet()) {
			super.handleError(e.getValue(), e.getKey());
		}
		// When zipOrMerge is true, the exported files plus any stylesheet and script are bundled
		// into a zip; when it is false, they are concatenated into one file of the configured
		// format.
		if (receiver.options.config.zipOrMerge()) {
			receiver.zip();
		} else {
			receiver.merge();
		}
		return receiver.output;
	}

	// Implements a tailored RawTrafficDataHeaderReceiver
	/**
	 * This tailors the microstats report to work with the QuickReportDefinition controller from it's own context
	 */
	static class MicrostatsReportDefinition extends QuickReportDefinition implements RawTrafficDataHeaderReceiver {

		private BuildTypes currentBuildType;

		final private GCFReaderExporterContextImpl context;

		public MicrostatsReportDefinition(MicroStatsReportConfig config, GCFileManager gcfm) {
			super(config.getID(), true, true, false);
			super.title = config.getName();
			options.config = config;
			KeyProjectFiles files = gcfm.getCurrentProject().getKeyFiles();
			this.toDir = files.getProjectTempDir().newDir(config.getID());
			if (config.zipOrMerge()) {
				// The output sits next to the working directory and is named after it: a directory
				// ms1 gives ms1_output.zip, or ms1_output.html for a format named html.
				output = new File(toDir.getParentFile(), toDir.getName() + "_output.zip");
			} else {
				output = new File(toDir.getParentFile(), toDir.getName() + "_output." + config.format.name());
			}
			output.delete(); // Overwrite if it exists
			final Predicate<Object> log = null;
			final DoublePredicate progress = null;
			final String usrParam = null;
			try {
				// If the timeframes can't be read, options.timeframes keeps whatever value the
				// options object started with.
				options.timeframes = gcfm.getCurrentProject().getPs().timeframes().getTimeframes();
			} catch (Exception e) {
			}
			// The export context gets no user parameter, log or progress of its own; receive
			// reports progress itself.
			this.context =
					new GCFReaderExporterContextImpl(gcfm.engine,
							gcfm.getCurrentProject().getPs(),
							files,
							options.timeframes,
							usrParam,
							log,
							progress);
		}

		/**
		 * Reset the container before use
		 */
		private void reset() {
			outputFiles.clear();
			numberOfFiles = 0;
		}
		final List<File> outputFiles = new ArrayList<>();
		/**
		 * Number of files to process
		 */

		private double numberOfFiles;
		/**
		 * The file that will hold the zipped or merged exports
		 */
		final File output;
		/**
		 * The directory were files will be placed
		 */
		final File toDir;
		final MicroStatsSingleFileExport.MicroStatsSingleFileExportOptions options = new MicroStatsSingleFileExport.MicroStatsSingleFileExportOptions();
		private DoublePredicate progress;
		private Predicate<Object> feedback;

		private Predicate<RawTrafficDataPlusFilenameAndTags> filter;

		@Override
		public boolean onStart(final int numberOfFiles) {
			// Stored as a double so that the progress ratio in receive divides in floating point.
			this.numberOfFiles = numberOfFiles;
			return true;
		}

		@Override
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags dataPlusFile) {
			// Files rejected by the filter, and files without observations, return normal so that
			// the iteration goes on. They are never exported and never counted toward progress.
			if (filter != null) {
				if (!filter.test(dataPlusFile)) {
					return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
				}
			}
			// feedback is given the file name first, and a false answer aborts the whole
			// iteration.
			boolean shouldContinue = this.feedback.test(dataPlusFile.fileName.toString());
			if (!shouldContinue) {
				return RawTrafficDataHeaderReceiver.ReceiveResponse.exit;
			}
			if (dataPlusFile.data.observations().size() == 0) {
				return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
			}
			File htmlFile = null;

			try {
				MicroStatsSingleFileExport export = new MicroStatsSingleFileExport();
				export.setContext(context);
				options.initFromUserParams(context.getUserParam());
				// The index passed to the export is one-based: the first exported file gets 1, the
				// next 2, and so on.
				htmlFile = export.doExport(dataPlusFile, options, outputFiles.size() + 1, toDir);

			} catch (Exception e) {
				// Export failures are rethrown unchecked, because receive declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}
			outputFiles.add(htmlFile);
			// Progress is the number of exported files over all files; for example, after the
			// third export out of 12 files it is 0.25. A false reply stops the iteration.
			shouldContinue = progress.test((double) outputFiles.size() / numberOfFiles);
			if (!shouldContinue) {
				return RawTrafficDataHeaderReceiver.ReceiveResponse.exit;
			}
			feedback.test(null);
			return RawTrafficDataHeaderReceiver.ReceiveResponse.normal;
		}

		private void zip() throws Exception {
			feedback.test(null);
			// Include the CSS and JS files when they are in the folder
			File css = new File(toDir, options.config.css.getName());
			if (css.exists()) {
				outputFiles.add(css);
			}
			File js = new File(toDir, options.config.js.getName());
			if (js.exists()) {
				outputFiles.add(js);
			}
			ZipOperator zipp = new ZipOperator(true);
			zipp.execute(outputFiles, output);
		}

		/**
		 * Merge all the html files together with a header and footer, note memory is expensive, this should be change
		 * if the file is too big
		 *
		 * @throws Exception
		 */
		public void merge() throws Exception {
			feedback.test(null);
			// The header comes first and the footer last, with the lines of the exported files
			// between them in the order the files were exported.
			ArrayList<String> mergedResult = new ArrayList<String>();
			if (options.config.getHeader() != null) {
				mergedResult.add(options.config.getHeader());
			}
			for (File f : this.outputFiles) {
				List<String> lines = CopyUtils.loadStrings(f);
				mergedResult.addAll(lines);
			}
			if (options.config.getFooter() != null) {
				mergedResult.add(options.config.getFooter());
			}
			CopyUtils.storeStrings(mergedResult, output);
		}

	}

}
