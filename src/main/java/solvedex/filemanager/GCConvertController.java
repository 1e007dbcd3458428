/*
 * Lists files chosen for import, converts them to SolveDex format on a background thread and shows
 * the outcome of each one. setFiles keeps files that are in a supported local format or that some
 * external converter accepts, wraps each in a LoadableFile row and shows the rows in the table.
 * The Import button starts a RunImportThreaded worker. The worker walks the rows in order,
 * converts each row that has no recorded outcome, and stores the result on the row, where the
 * column getters read it back. One ImportFileOperationProgress object, changed by the worker, is
 * handed to the Refreshtable, which is passed to GCFileManager.runLater after each file to redraw
 * the labels and bar. Cancel interrupts the worker and trips the stop flag that the converters get
 * as their continue test.
 */
package solvedex.filemanager;

import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterOptions;
import solvedex.domod.AsciiIcons;
import solvedex.domod.FileSizeLabel;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.importdata.ImportableFiles;
import solvedex.filemanager.importdata.SupportedImportFormat;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.ImportFileResult.Status;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**Controller Page for importing files, and converting external formats to SolveDex format.
 */
public class GCConvertController extends GCFileManagerAbstractController {

	@FXML TableView<LoadableFile> tbFiles;

	@FXML TableColumn<LoadableFile,String> colFilename;
	@FXML TableColumn<LoadableFile,String> colStationID;
	@FXML TableColumn<LoadableFile,String> colFiletype;
	@FXML TableColumn<LoadableFile,Long> colFilelength;
	@FXML TableColumn<LoadableFile,String> colLoaded;
	@FXML TableColumn<LoadableFile,String> colMessage;

	@FXML Label lbProgress;

	@FXML ProgressBar pbConvert;

	@FXML Button bnImport;
	@FXML Button bnCancel;
	@FXML Button bnRemoveFile;

	@FXML Label lbFilesTotal;
	@FXML Label lbFilesCurrent;
	@FXML Label lbSizeTotal;
	@FXML Label lbSizeCurrent;

	/**
	 * One instance serves as both the Runnable and the Consumer of every worker, so the progress
	 * stored by accept is the one that run later displays.
	 */
	private final Refreshtable refreshT = new Refreshtable(this);

	@FXML
	private void initialize() throws Exception {
		tbFiles.getSelectionModel().selectedItemProperty().addListener( new ChangedSelectedLoadableFileListener(this));

		// PropertyValueFactory finds each getter by bean naming, e.g. "loadstatusstr" reads
		// getLoadstatusstr() and "stationid" reads getStationid(); renaming a getter leaves its
		// column blank instead of failing.
		colLoaded.setCellValueFactory(new PropertyValueFactory<LoadableFile,String>("loadstatusstr"));
		colFilename.setCellValueFactory(new PropertyValueFactory<LoadableFile,String>("name"));
		colStationID.setCellValueFactory(new PropertyValueFactory<LoadableFile,String>("stationid"));
		colFiletype.setCellValueFactory(new PropertyValueFactory<LoadableFile,String>("filetype"));
		colFilelength.setCellValueFactory(new PropertyValueFactory<LoadableFile,Long>("length"));
		colMessage.setCellValueFactory(new PropertyValueFactory<LoadableFile,String>("message"));
	}

	/**
	 * Replaces the table with the importable subset of fs. A file that is neither in a supported
	 * format nor accepted by any converter gets no row.
	 */
	public void setFiles(List<File> fs) {
		FileImportHelper fih = super.getGCFileManager().createFileImportHelper();
		ImportableFiles importableFiles = fih.createImportableFiles.apply(fs);
		List<LoadableFile> files = new ArrayList<LoadableFile>();
		for(Entry<SupportedImportFormat, List<File>> fv: importableFiles) {
			for(File file: fv.getValue()) {
				files.add(new LoadableFile(fv.getKey(), file));
			}
		}
		// The converter found for the previous unrecognized file is tried first, so a run of files
		// of one external kind asks fih only once; exceptions from canConvert or getConverter are
		// swallowed and the file simply falls through.
		SolveDexRawFileConverter lastConverter = null;
		for(File f: importableFiles.unrecognizedFiles) {
			SolveDexRawFileConverter converter = null;
			if( lastConverter != null) {
				try {
					if( lastConverter.canConvert(f)) {
						converter = lastConverter;
					}
				} catch (Exception e) { }
			}
			try {
				if( converter == null) {
					converter = fih.getConverter(f);
				}
			} catch (Exception e) { }
			if( converter != null) {
				files.add(new LoadableFile(converter, f));
				lastConverter = converter;
			}
		}
		// setAll replaces the rows, so results recorded on earlier rows are discarded.
		tbFiles.getItems().setAll(files);

		// New rows have isLoaded false, so filesCurrent stays -1 and updateProgressUI takes the
		// resetStats branch, which enables Import when any row is left.
		ImportFileOperationProgress progress = getProgress(files);
		updateProgressUI(progress);
	}
	private ImportFileOperationProgress getProgress(List<LoadableFile> files) {
		//the constructor already sums the total size of the files
		ImportFileOperationProgress result = new ImportFileOperationProgress(files);
		return result;
	}


	/**
	 * The current or last worker; btnImportClick will not start a second one while this one is
	 * alive.
	 */
	RunImportThreaded thread;
	@FXML
	public void btnImportClick(ActionEvent event) {
		if( thread != null && thread.isAlive()) {
			return;
		}
		// Passes the live table list, so the worker reads the same rows the table shows;
		// updateProgressUI disables Remove while a run is in progress.
		thread = new RunImportThreaded(this
								, tbFiles.getItems()
								, refreshT
								, refreshT
								);
		thread.start();
	}
	@FXML
	public void btnCancelClick(ActionEvent event) {
		// RunImportThreaded overrides interrupt to also stop the file being converted; the loop
		// itself notices the interrupt only between files.
		if( thread != null) {
			thread.interrupt();
		}
	}

	@FXML
	public void btnRemoveFileClick(ActionEvent event) {
		LoadableFile selected = tbFiles.getSelectionModel().getSelectedItem(); 
		if( selected == null) {
			return;
		}
		tbFiles.getItems().remove(selected);
	}

	static class ChangedSelectedLoadableFileListener implements ChangeListener<LoadableFile> {
		final GCConvertController parent;
		public ChangedSelectedLoadableFileListener(GCConvertController parent) {
			this.parent = parent;
		}
		@Override
		public void changed(ObservableValue<? extends LoadableFile> observable, LoadableFile oldValue,
							LoadableFile newValue) {
		}
	}

	/**
	 * Puts the controls back to idle; Import and Remove are enabled only when at least one row has
	 * isLoaded false, so an empty table disables both.
	 */
	private void resetStats() {
		pbConvert.setVisible(false);
		lbProgress.setText(null);
		bnImport.setDisable(false);
		boolean canImport = getNumberAvailableToImport() > 0;
		bnRemoveFile.setDisable(! canImport);
		bnImport.setDisable(! canImport);
		bnCancel.setDisable(true);
	}

	private int getNumberAvailableToImport() {
		int result = 0;
		for(LoadableFile f: tbFiles.getItems()) {
			if( !f.isLoaded) {
				result ++;
			}
		}
		return result;
	}

	/**Update progress bars.
	 * 
	 * @param lastAction
	 */
	private void updateProgressUI(ImportFileOperationProgress lastAction) {
		FileSizeLabel mb = new FileSizeLabel();
		// The rows expose plain getters, not observable properties, so the table redraws new
		// results only when refresh makes it read them again.
		tbFiles.refresh();
		lbProgress.setText(lastAction.message);
		lbFilesTotal.setText(Integer.toString(lastAction.filesTotal));
		// A zero size or a filesCurrent of -1 leaves the label empty instead of showing 0 or -1.
		lbSizeTotal.setText(lastAction.sizeTotal > 0? mb.getMb(lastAction.sizeTotal): null);
		lbFilesCurrent.setText( (lastAction.filesCurrent > -1)? Integer.toString(lastAction.filesCurrent): null);
		lbSizeCurrent.setText( (lastAction.sizeCurrent > 0)? mb.getMb(lastAction.sizeCurrent): null);
		// Running means filesCurrent >= 0: the worker's start() sets 0, and clearCurrent at the
		// end of the run sets -1, so the final refresh falls into resetStats.
		if( lastAction.isRunning()) {
			bnImport.setDisable(true);
			bnRemoveFile.setDisable(true);
			bnCancel.setDisable(false);
			pbConvert.setVisible(true);
			// Files are counted when they begin, so on the first of 4 files the bar shows 1/4 =
			// 0.25.
			pbConvert.setProgress(lastAction.fractionComplete());
		} else {
			resetStats();
		}
	}
	private void setOverallStatus(String text) {
	}

	/**
	 * DTO to store progress and status of an import run.
	 */
	static class ImportFileOperationProgress {
		//Sending multiple calls to the UI thread via Platform.runLater
		//  can cause issues with concurrency.  To allow logging, 
		//  make each DTO unique for checking ordering and concatenation.
		static long countID = 0;
		/**
		 * Each instance takes the next countID value, so logged progress objects can be put in
		 * order.
		 */
		private final long ID;
		/**
		 * -1 means idle; start() sets 0 and each accept adds one for the file being begun.
		 */
		public int filesCurrent;
		public final int filesTotal;
		public long sizeCurrent, sizeTotal;
		public int errors;
		public String message;

		/**
		 * Base constructor: assigns the ID and the file count; the public constructors then set
		 * sizes and the idle state.
		 */
		private ImportFileOperationProgress(int totalF) {
			ID = countID++;
			filesTotal = totalF;
		}
		/**
		 * Used for the Refreshtable placeholder, with 0 files, 0 bytes and the idle state.
		 */
		public ImportFileOperationProgress(int totalF, long sizeF) {
			this(totalF);
			sizeTotal = sizeF;
			clearCurrent();
		}
		/**
		 * Starts from the idle state of clearCurrent and sums every row's length; each row flagged
		 * isLoaded also adds its length to sizeCurrent and one to filesCurrent.
		 */
		public ImportFileOperationProgress(List<LoadableFile> files) {
			this(files.size());
			clearCurrent();
			for(LoadableFile f: files) {
				sizeTotal += f.getLength();
				if( f.isLoaded) {
					sizeCurrent += f.getLength();
					filesCurrent ++;
				}
			}
		}
		/**
		 * Called before a file is processed, so the counts include the file in progress and the
		 * label shows its name.
		 */
		private void accept(LoadableFile nextFile) {
			filesCurrent ++;
			sizeCurrent += nextFile.getLength();
			message = nextFile.input.getName();
		}
		public double fractionComplete() {
			// An empty run returns 0 rather than dividing by zero.
			if( filesTotal == 0) {
				return 0;
			}
			return ( (double) filesCurrent) / filesTotal;
		}
		public int remaining() {
			return filesTotal - filesCurrent;
		}
		public boolean isRunning() {
			return filesCurrent >= 0;
		}
		public void start() {
			filesCurrent = 0;
		}
		/**
		 * Resets to idle; the -1 is the marker that isRunning and the label code check for.
		 */
		private void clearCurrent() {
			filesCurrent = -1;
			sizeCurrent = 0;
			errors = 0;
			message = null;
		}
		public String toString() {
			return ID + " " + filesCurrent + " " + filesTotal + (isRunning()? " [running]": "") + " " + message;
		}
	}

	/**Callback from the import thread, which stores the latest progress and then
	 * updates the progress display when run.
	 * Any optional message from that progress is used to set the overall status.
	 */
	static class Refreshtable implements Runnable, Consumer<ImportFileOperationProgress> {
		private final GCConvertController parent;
		/**
		 * Placeholder, so a run() before any accept draws an idle, empty display.
		 */
		public ImportFileOperationProgress lastAction = new ImportFileOperationProgress(0, 0L);
		Refreshtable(GCConvertController parent) { this.parent = parent; }
		@Override
		public void run() { parent.updateProgressUI(lastAction); }
		@Override
		public void accept(ImportFileOperationProgress m) {
			// The worker passes the same object every time, so lastAction also reflects changes
			// made after it was accepted.
			this.lastAction = m;
			parent.setOverallStatus(m.message);
		}
	}
	/**
	 * Continue test for converters: it ignores its argument and answers true until stop(), with no
	 * way back, so each worker makes its own.
	 */
	static class TestIfOneFileShouldContinueLoading implements Predicate<Object> {
		private boolean shouldContinue = true;
		@Override
		public boolean test(Object t) {
			return shouldContinue;
		}
		public void stop() {
			shouldContinue = false;
		}
	}
	static class RunImportThreaded extends Thread {
		final List<LoadableFile> files;
		private final GCConvertController parent;
		private final Runnable afterCompleteEach;
		private final Consumer<ImportFileOperationProgress>  message;
		/**
		 * Built from the row list when the worker is created and changed throughout the run; the
		 * same object goes to the Consumer on every call.
		 */
		private final ImportFileOperationProgress progress;
		private final TestIfOneFileShouldContinueLoading currentFileShouldContinueConverting = new TestIfOneFileShouldContinueLoading();

		RunImportThreaded(GCConvertController parent
				, List<LoadableFile> fileList
				, Runnable afterCompleteEach
				, Consumer<ImportFileOperationProgress> message) {
			super.setName("import_files");
			this.parent = parent;
			this.files = fileList;
			this.afterCompleteEach = afterCompleteEach;
			this.message = message;
			progress = new ImportFileOperationProgress(files);
		}
		@Override
		public void run() {
			// Per-file exceptions are handled in doAll; only one that escapes the loop reaches
			// handleException, with this thread as its context.
			parent.setOverallStatus("Started");
			try {
				doAll();
			} catch(Exception e) {
				parent.getGCFileManager().handleException(e, this);
			} finally{
				parent.setOverallStatus(null);
			}			
		}
		private void doAll() throws Exception {
			// Marks the run as started and queues a redraw before the first file, so Import is
			// disabled and Cancel enabled straight away.
			progress.start();
			message.accept(progress);
			GCFileManager.runLater.accept(afterCompleteEach);
			int converted = 0;
			// Output directory for external converters, read once per run.
			File boundDir = parent.getGCFileManager().getCurrentProject().getKeyFiles().getBoundDir();
			for( LoadableFile lf: files) {
				if( this.isInterrupted()) {
					break;
				}
				//update the progress display
				progress.accept(lf);
				message.accept(progress);
				String name = null;
				// A row with any recorded outcome, success or error, is skipped; only rows with no
				// outcome are converted.
				if( lf.getLoadstatus()==null) {
					// Counts attempts, not successes, so a run where every file failed still
					// reloads the workbench.
					converted ++;
					try {
						name = doOneFile(lf, boundDir);
					} catch (Exception e) {
						// A failure is recorded on its row and counted, and the loop goes on with
						// the next file.
						progress.errors++;
						parent.getGCFileManager().handleException(e, lf);
						lf.completedError = e;
					}
					GCFileManager.runLater.accept(afterCompleteEach);
				}
			}
			//after converting all, reload them in the workbench
			progress.clearCurrent();
			progress.message = "Updating workbench";
			GCFileManager.runLater.accept(afterCompleteEach);
			if( converted > 0) {
				// The reload happens on this worker thread, after the final redraw has been
				// queued.
				parent.getGCFileManager().reloadFiles(true, false);
			}
		}
		public void interrupt() {
			//also stop the conversion of the current file
			super.interrupt();
			currentFileShouldContinueConverting.stop();
		}
		/**
		 * The constructor used for the row decides the path: an external converter returns the
		 * name it reports, a local format returns the text of its first ImportFileResult, and a
		 * row with neither returns null.
		 */
		private String doOneFile(LoadableFile lf, File boundDir) throws Exception {
			if( lf.externalConverter != null) {
				SolveDexRawFileConverterOptions options = lf.externalConverter.createOptions();
				//threaded conversion, so just wait for the boolean to stop the thread
				lf.completedName = lf.externalConverter.convert(lf.input
						, boundDir, options
						, currentFileShouldContinueConverting );
				return lf.completedName;
			} else if( lf.localFileType != null) {
				// Gives the helper the same stop flag, so this import also receives the Cancel
				// stop.
				FileImportHelper imp = parent.getGCFileManager().createFileImportHelper(currentFileShouldContinueConverting);
				//call the non-threaded variant, since already threaded
				lf.completed = imp.importExec(lf.localFileType.newHelper(), lf.input);
				//infer the completed name from the completed[0]
				return (lf.completed.length > 0)? lf.completed[0].toString(): null;
			} else {
				return null;
			}
		}
	}


	static class RunDragDropImportThreaded extends Thread {
		final List<File> files;
		private final GCFileManagerWorkbenchFiles parent;

		public RunDragDropImportThreaded(GCFileManagerWorkbenchFiles parent
									, List<File> fileList) {
			super.setName("drop_import_files");
			this.parent = parent;
			// Copies the list, so later changes to the caller's list do not affect this import.
			this.files = new ArrayList<>();
			files.addAll(fileList);
		}
		@Override
		public void run() {
			// With no files, it returns before setting isImporting and before calling
			// completedImporting.
			if( files.size()==0) {
				return;
			}
			parent.isImporting = true;
			Throwable err = null;
			try {
				ImportableFiles imported = parent.getGCFileManager()
						.createFileImportHelper()
						.importSelected(files);
				// When the import reports a last source directory, it becomes the starting
				// directory for the next file choice.
				File f = imported.getLastFileSourceDirectory();
				if( f != null) {
					parent.initDir = f;
				}
			} catch (Throwable th) {
				// Catching Throwable means completedImporting is reached after any failure, and
				// err is null on success.
				err = th;
			}
			parent.completedImporting(err);
		}
	}

	/**
	 * One table row; its status, message and station ID are derived on each call from
	 * completedName, completed and completedError.
	 */
	public static class LoadableFile {
		public final File input;		
		public ImportFileResult[] completed;
		public Throwable completedError;
		public String completedName;
		public String otherInfo;
		boolean isSelected, isLoaded;
		SupportedImportFormat localFileType;
		SolveDexRawFileConverter externalConverter;
		/**
		 * Each public constructor sets one of localFileType or externalConverter, which doOneFile
		 * and getFiletype then branch on.
		 */
		private LoadableFile(File f) {
			this.input = f;
		}
		public LoadableFile(SolveDexRawFileConverter c, File f) {
			this(f);
			externalConverter = c;
		}
		public LoadableFile(SupportedImportFormat fmt, File f) {
			this(f);
			localFileType = fmt;
			// Reads the TXT header while the row is built, so the SZ value shows in the message
			// column before conversion; a failed read is ignored and the row is still made.
			if(localFileType == SupportedImportFormat.txt) {
				//also store the SZ value of the TXT file
				initInfoForGCF();
			}
		}
		private void initInfoForGCF() {
			try {
				RawTrafficDataHeader header = RawTrafficDataFileTXTDecoder
						.loadFromFile(input, false)
						.header;
				if( header.S.SZ.isSet()) {
					otherInfo = "SZ " + header.S.SZ.toString();
				}
			} catch(Exception e) {
				//ignore
			}
		}
		/**
		 * Order of precedence: a completed name means success, then the first result's status,
		 * then errordecoding for a recorded exception. For example, an external conversion that
		 * threw leaves completedName and completed null and gives errordecoding; null means not
		 * yet processed.
		 */
		public Status getLoadstatus() {
			if( completedName != null) {
				return Status.success;
			} else if (completed != null && completed.length > 0 && completed[0] != null) {
				return completed[0].status;
			} else if (completedError != null) {
				return Status.errordecoding;
			}
			return null;
		}
		/**
		 * Success shows the checked icon, errordecoding the failed icon, any other status the
		 * unknown icon, and null an empty cell.
		 */
		public String getLoadstatusstr() {
			Status sts = getLoadstatus();
			if( sts == null) {
				return null;
			} else if (sts == Status.success) {
				return AsciiIcons.process.checked.toString();
			} else if( sts == Status.errordecoding) {
				return AsciiIcons.process.failed.toString();
			} else {
				return AsciiIcons.process.unknownload.toString();
			}
		}
		/**
		 * An error message comes first, then the converted name, then otherInfo, so before
		 * conversion a TXT row shows its SZ value.
		 */
		public String getMessage() {
			Throwable t = getError();
			if( t != null) {
				return t.getMessage();
			} else if (completedName != null) {
				return completedName;
			} else if (otherInfo != null) {
				return otherInfo;
			} else {
				return null;
			}
		}
		private Throwable getError() {
			if( completedError != null) {
				return completedError;
			} else if (completed != null && completed.length > 0 && completed[0] != null) {
				return completed[0].ex;
			} else {
				return null;
			}
		}
		public String getName() {
			return this.input.getName();
		}
		/**
		 * Answers null, not false, when there are no results or the first result can't be read.
		 */
		public Boolean getHasCoordinate() {
			if( completed != null) {
				try {
					return completed[0].coordinate.isSet();
				} catch (Exception e) {
					return null;
				}
			} else {
				return null;
			}
		}
		/**
		 * Tries three sources in order: parse completedName as a filename, then the first result's
		 * filename, then read the input file through its format or converter. Each failure falls
		 * through, and the last one returns null.
		 */
		public String getStationid() {
			if( completedName != null) {
				try {
					RawTrafficDataFilename fn = new RawTrafficDataFilename(completedName);
					return fn.getStationID();
				} catch (Exception e) {
					//drop down to next attempt
				}
			}
			if (completed != null) {
				try {
					return completed[0].gcFilename.getStationID();
				} catch (Exception e) {
					//ignore
				}
			}
			try {
				if( localFileType != null) {
					return localFileType.getStationID(input);
				} else {
					return externalConverter.convertHeader(input).S.SI.getValue();
				}
			} catch (Exception e) {
				return null;
			}
		}
		public String getFiletype() {
			// Shows the format's description for local formats and the converter's class simple
			// name for external ones.
			return (localFileType != null)? localFileType.getDescription(): externalConverter.getClass().getSimpleName();
		}
		/**
		 * Read from the file system on each call; File.length gives 0 for a missing file.
		 */
		public long getLength() {
			return this.input.length();
		}
		public String toString() {
			return getFiletype() + " " + getName();
		}
	}


}
