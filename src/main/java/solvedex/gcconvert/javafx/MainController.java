/*
 * A JavaFX controller for a file-conversion window. It takes input from a text field, a file
 * chooser or drag-and-drop, runs conversions through OnClickConvertFileFXAction, and reports
 * results, errors and progress in an editor pane, a preview web view and a progress bar. When a
 * single dropped file fails to convert, it tries to find a tabular station converter for that
 * file. If one matches, it fills the schema table so the user can map columns to header IDs, then
 * convert with that mapping or save it. Editor, preview and progress updates go through
 * Platform.runLater, so worker threads can call them, and a shared stopped flag lets the progress
 * callback halt work.
 */
package solvedex.gcconvert.javafx;

import com.wellalin.solvedex.fileconverters.ConverterException;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.SolveDexRawFileConverterInfo;
import solvedex.filemanager.GCFileManagerPluginController;
import solvedex.filemanager.plugins.gcconvert.GCConvertContext;
import solvedex.filemanager.plugins.gcconvert.GCConvertMainController;
import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.GCConvertCommand;
import solvedex.gcconvert.GCConvertCommandCallback;
import solvedex.gcconvert.GCConvertUIParams;
import solvedex.gcconvert.GCFileExporter;
import solvedex.gcconvert.HeaderLineLoader;
import solvedex.gcconvert.InternalFormatExec;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcfuri.browser.pagewriters.GCFReportHelper;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ChoiceBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.web.WebView;
import javafx.stage.Window;
import javafx.util.Callback;

public class MainController extends GCFileManagerPluginController implements GCConvertMainController {
	@FXML protected MenuBar menus;

	@FXML protected	TextField inputFile;
	@FXML protected	TextField outputFile;
	@FXML private Button btnOutput;
	@FXML private Button btnConvertWithSchema;
	@FXML private Button btnSaveSchema;
	@FXML private Label lblOutput;
	@FXML private TextArea editorPane;
	@FXML private WebView viewPreview;
	@FXML private ProgressBar progressBar;
	@FXML private TabPane tabPane;
	@FXML private TableView<SchemaColumnInfo> tbSchema;
	@FXML private TableColumn<SchemaColumnInfo, String> colName;
	@FXML private TableColumn<SchemaColumnInfo, String> colField;
	@FXML private TableColumn<SchemaColumnInfo, String> colExample;

	/**
	 * Set by tryUsingUserDefinedStationConverter and cleared by setContext; doSaveSchema and
	 * doConvertWithSchema return at once while it is null.
	 */
	private InternalFormatExec tabularStationConverter;	// if not null we will show Schema button FOR CREATING SCHEMA
	/**
	 * Set by stop(); once true, GCConvertCommandCallbackImpl.test and completed return false, and
	 * nothing in this class sets it back.
	 */
	private boolean stopped = false;
	
	protected GCConvert gcConvert;			// if the GUI is started
	protected Runnable onAfterConvert;
	public boolean directoryShouldFailFast = false;
	public String linkToAPISite = "https://converter-vendor.example/api/format/";
	/**
	 * Starts as a context with no output directory; init and setContext replace it, and it
	 * supplies the project name, schema directory and temp files used elsewhere.
	 */
	public GCConvertContext cpInterface = new _CurrentProjectInterfaceImpl(null, this);
	/**
	 * The file whose columns fill the schema table; its name becomes the saved schema's source
	 * filename and the base of the .json file name.
	 */
	private File currentUserDefinedSchemaFile;

	/**
	 * Null until init attaches a GCConvert, so the choosers then open with no owner window.
	 */
	@Override
	public Window getWindow() {
		if (gcConvert != null) {
			return gcConvert.getWindow();
		}
		return null;
	}

	/**
	 * Seeds the input field and output directory from the saved configuration's "input" and
	 * "output" properties, shows the output controls and sets no after-convert callback.
	 */
	public void init(GCConvert gc) {
		menus.setVisible(true);
		gcConvert = gc;

		final Properties props = gcConvert.config.toProps();
		inputFile.setText(props.getProperty("input"));
		setContext(true, new _CurrentProjectInterfaceImpl(props.getProperty("output"), this), null);
	}
	
	@Override
	public void setContext(boolean visibility, GCConvertContext context, Runnable onConvert) {
		lblOutput.setVisible(visibility);
		btnOutput.setVisible(visibility);
		outputFile.setVisible(visibility);
		if (context.getOutputDir() != null) {
			outputFile.setText(context.getOutputDir().getAbsolutePath());
		}
		tabularStationConverter = null;
		btnConvertWithSchema.setDisable(true);
		btnSaveSchema.setDisable(true);
		tbSchema.getItems().clear();
		onAfterConvert = onConvert;
		cpInterface = context;
	}
	@Override public void stop() {
		stopped = true;
	}
	
	@FXML public final void initialize() {
		// Define rendering of the schema table columns
		colName.setCellValueFactory(new PropertyValueFactory<>("fieldname"));
		colField.setCellValueFactory(new PropertyValueFactory<>("typename"));
		colField.setCellFactory(new ColumnInfoCellFactory_Callback());
		colExample.setCellValueFactory(new PropertyValueFactory<>("description"));
	}
 
	/**
	 * Builds the option array once per factory: a leading null, which leaves a row unmapped, then
	 * every header ID including the exotic ones; each cell gets the same array.
	 */
	static class ColumnInfoCellFactory_Callback implements Callback<TableColumn<SchemaColumnInfo, String>, TableCell<SchemaColumnInfo, String>> {
		final String[] headerIDs;
		ColumnInfoCellFactory_Callback() {
			final List<String> IDs = new ArrayList<String>();
			IDs.add(null);
			IDs.addAll(getHeaderIDs(true));
			headerIDs = new String[IDs.size()];
			IDs.toArray(headerIDs);
		}
		@Override public TableCell<SchemaColumnInfo, String> call(TableColumn<SchemaColumnInfo, String> param) {
			return new ChoiceBoxTableCell<SchemaColumnInfo, String>(headerIDs);
		}
	}
	/**
	 * Order is SI, then SL_ plus the name of each StationLabelElementField without multiple
	 * fields, the two othersystemid variants, latitude and longitude, and only with addExotic the
	 * two projected coordinates.
	 */
	static public List<String> getHeaderIDs(boolean addExotic) {
		final ArrayList<String> result = new ArrayList<String>();

		result.add("SI");
		for (StationLabelElementField f : StationLabelElementField.values()) {
			if (!f.hasMultipleFields()) {
				result.add("SL_" + f.name());
			}
		}
		// specific othersystemid entries
		result.add("SL_" + StationLabelElementField.othersystemid.name() + "_tsproc_clientsurveyid");
		result.add("SL_" + StationLabelElementField.othersystemid.name() + "_tsproc_loggersiteid");

		result.add("SG_latitude");
		result.add("SG_longitude");
		// projected easting/northing coordinates only when exotic fields are requested
		if (addExotic) {
			result.add("SG_EPSG28356_easting");
			result.add("SG_EPSG28356_northing");
		}
		return result;
	}
 
	static class ColumnInfoValueFactory_Callback implements Callback<TableColumn.CellDataFeatures<SchemaColumnInfo, String>, ObservableValue<String>> {
		 @Override public ObservableValue<String> call(TableColumn.CellDataFeatures<SchemaColumnInfo, String> param) {
			 SchemaColumnInfo result = param.getValue();
			 return new SimpleStringProperty(result.getTypename());
		 }
		
	}

	// when User selects a file of our known Station TABULAR files formats we display all fields for the user to define.
	protected void tryUsingUserDefinedStationConverter(File f) throws Exception {
		// Directories return before any state changes; a file clears the remembered schema file
		// first, and if no converter recognises it the method returns with the converter field
		// left null.
		if (f.isDirectory()) {
			return;
		}
		currentUserDefinedSchemaFile = null;

	// FIND a converter
		tabularStationConverter = InternalFormatExec.findConverter(f);
		if (tabularStationConverter == null) {
			return;	// not a good file
		}
		tbSchema.getItems().clear();
		btnConvertWithSchema.setDisable(true);
		btnSaveSchema.setDisable(true);

		// Null slots in the schema column array are skipped, so table rows need not line up with
		// array indexes; each SchemaColumnInfo keeps its own column ID for later binding.
		for (int colID = 0; colID < tabularStationConverter.c.schema.cols.length; colID++) {
			if (tabularStationConverter.c.schema.cols[colID] == null) {
				continue;
			}
			SchemaColumnInfo col = new SchemaColumnInfo(tabularStationConverter.c.schema.cols[colID]);
			tbSchema.getItems().add(col);
		}
		currentUserDefinedSchemaFile = f;
		btnConvertWithSchema.setText("Convert " + tabularStationConverter.getID().toUpperCase() + " With Schema");
		btnConvertWithSchema.setDisable(false);
		btnSaveSchema.setDisable(false);
		tabPane.getSelectionModel().select(2);	// show schema table
	}

	/**
	 * Selects the first tab so the user sees the message just written to the editor.
	 */
	private void showEditorMessagePane() {
		tabPane.getSelectionModel().select(0);
	}

	@Override
	public List<FileExportInfo> getExports(boolean singleOrMulti) throws Exception {
		return GCFileExporter.getAll(singleOrMulti);
	}
	
	@FXML private void doCloseApp(ActionEvent evt) throws Exception { 
		if (gcConvert != null) {
			gcConvert.quit();
		}
	}

    @FXML
    public void doShowGCWebsite(ActionEvent evt) {
    	try {
            if (gcConvert != null) {
            	gcConvert.openWebsite(linkToAPISite);
            }
    	} catch (Exception ex) {
			// Failures to open the site appear as editor text instead of propagating.
			setEditorMessage(ex.getMessage());
    	}
    }

	/**
	 * Catches Throwable, since getVersion declares it, and turns it into readable text, so
	 * doSaveSchema always gets a version string.
	 */
	@Override
	public String getConverterEngineVersion() {
		try {
			// overridable decoders version
			return getVersion();
		} catch (Throwable ex) {
			return "Decoders - [" + ex.getClass() + "] : " + ex.getMessage();
		}
	}

    /**
     * Pairs each table row with its chosen header ID in SchemaFileIO and writes it as the source
     * file name plus .json into the context's schema directory, creating that directory first.
     * Nothing is written when the context gives no directory; write failures appear in the editor.
     */
    @FXML private void doSaveSchema(ActionEvent evt) {
    	if (tabularStationConverter == null) {return;}
    	final SchemaFileIO io = new SchemaFileIO();
    	io.version = getConverterEngineVersion();
    	io.title = cpInterface.getProjectName();
    	io.formatID = tabularStationConverter.getID();
    	io.sourceFilename = currentUserDefinedSchemaFile.getName();
    	for (SchemaColumnInfo schemaCol : tbSchema.getItems()) {
    		// Reads the value bound to the row's cell, which the choice box edits; null means the
    		// row was left unmapped.
    		final String fieldNameAndParam = (String)(colField.getCellObservableValue(schemaCol).getValue());

    		io.pushCol(schemaCol, fieldNameAndParam);
    	}
    	final File dir = cpInterface.getImportFileSchemaDir();
    	if (dir == null) {return;}
    	dir.mkdirs();
    	final File f = new File(dir, currentUserDefinedSchemaFile.getName() + ".json");
    	try {
			io.store(f);
		} catch (Exception eIgnore) {
			setEditorMessage(eIgnore.getMessage());
		}
    }

    /**
     * Binds each mapped row's column ID to its chosen header ID on the converter's schema. It then
     * stops with an editor message unless at least one row is mapped and the converter reports a
     * station ID.
     */
    @FXML private void doConvertWithSchema(ActionEvent evt) {
    	if (tabularStationConverter == null) {return;}
    	
    	// User changed the schema settings, lets rebind with their updates
    	int values = 0;
    	for (SchemaColumnInfo schemaCol : tbSchema.getItems()) {
    		final String fieldNameAndParam = (String)(colField.getCellObservableValue(schemaCol).getValue());
    		if (fieldNameAndParam == null) {
    			continue;
    		}
    		values++;
    		tabularStationConverter.c.schema.bindTo(schemaCol.getColID(), fieldNameAndParam);
    	}
    	if (values == 0) {
    		setEditorMessage("Your schema must have at least one Matched Field");
    		showEditorMessagePane();
    		return;	// at least one bind
    	}
    	if (!tabularStationConverter.c.hasStationID()) {
    		setEditorMessage("Your schema must define a Station ID (SI)");
    		showEditorMessagePane();
    		return;	// must have a STATION ID of some sort
    	}

		final OnClickConvertFileFXAction action = new OnClickConvertFileFXAction(this);
		try {
			// Runs on the FX thread; the returned count is shown, or the exception with its stack
			// trace, and either way the editor tab is selected.
			int numberConverted = action.execTabularStationConverter(tabularStationConverter.c);
			setEditorMessage("Completed " + numberConverted);
		} catch (Exception ex) {
			showError(ex);
		}
		showEditorMessagePane();
    }

    /**
     * Files may be moved, copied or linked, while plain text is accepted only as a copy, which
     * handleDropped turns into a temp file.
     */
    @FXML private void handleDragOver(DragEvent evt) {
		if (evt.getDragboard().hasFiles()) {
			evt.acceptTransferModes(TransferMode.ANY);
		} else if (evt.getDragboard().hasString()) {
			evt.acceptTransferModes(TransferMode.COPY);
		}
	}

    /**
     * Context holding only an optional output directory; a null path gives a null directory, and
     * temp file, project name and schema directory all return null, so doSaveSchema returns
     * without writing under it.
     */
    static class _CurrentProjectInterfaceImpl implements GCConvertContext {
    	protected File outputDir;
    	private final MainController parent;
    	private _CurrentProjectInterfaceImpl(String out, MainController p) {
    		setOutputDir(out);
    		parent = p;
    	}
    	private void setOutputDir(String out) {
    		outputDir = out != null ? new File(out) : null;
    	}
    	@Override public File getTempFile(String name) {
    		return null;
    	}
    	@Override public String getProjectName() {
    		return null;
    	}
    	@Override public File getImportFileSchemaDir() {
    		return null;
    	}
    	@Override public File getOutputDir() {
    		return outputDir;
    	}
    }

    /**
     * Worker thread that queues one conversion instruction per dropped file, each targeting the
     * current output field text, then activates them together. An AlreadyRunningException ends the
     * run at once, without counting an error or activating. If exactly one file was dropped and it
     * failed, schema detection for that file is queued on the FX thread.
     */
    static class RunDragWasDropped extends Thread {
    	final List<File> files = new ArrayList<File>();
    	private final MainController mc;
    	RunDragWasDropped(MainController mc) {
			super("RunDragWasDropped");
			this.mc = mc;
		}
    	private void addStringAsFile(File tempFile, String input) throws IOException {
    		CopyUtils.copyStringToFile(input, tempFile);
    		files.add(tempFile);
    	}
    	/**
    	 * Counts files whose instruction threw, or after which action.fatalError was non-null.
    	 */
    	int errors = 0;
    	@Override public void run() {
    		errors = 0;
    		if (files.size() == 0) {return;}
			final OnClickConvertFileFXAction action = new OnClickConvertFileFXAction(mc);
    		for (File f : files) {
				try {
		    		action.addInstructions(f.getAbsolutePath(), mc.outputFile.getText());
					if (action.fatalError != null) {
						errors++;
					}
	    		} catch (Throwable ex) {
	    			mc.showError(ex);
	    			if (ex instanceof OnClickConvertFileFXAction.AlreadyRunningException) {
	    				return;	// do not mark as an error
	    			}
	    			errors++;
	    		}
    		}
			action.activate(false);
			if (files.size() == 1) {
				// With one file, fatalError is checked again after activate, so a failure reported
				// only then still leads to schema detection.
				if (errors == 1 || action.fatalError != null) {		// then show tabular schema
					final RunIfOneFileOnly riofo = new RunIfOneFileOnly(files, mc);
					Platform.runLater(riofo);
				}
			}
    	}
    }
    /**
     * Runs on the FX thread because it edits the table and buttons; only the first file is used
     * and any exception is dropped.
     */
    static class RunIfOneFileOnly implements Runnable {
    	private final List<File> files;
    	private final MainController mc;
    	RunIfOneFileOnly(List<File> files, MainController mc) {
    		this.files = files;
    		this.mc = mc;
    	}
    	@Override public void run() {
    		if (files.size() == 0) {
    			return;
    		}
    		try {
    			mc.tryUsingUserDefinedStationConverter(files.get(0));
    		} catch (Throwable ex) {
    	    	/* ignore */
    	    }
    	}
    }
	/**
	 * Files take priority over text. Dropped text is written to a temp file named with the current
	 * time in milliseconds, and the drop is abandoned silently if that write fails. The dragboard
	 * is cleared only after its content is captured, and conversion runs on a new thread so the FX
	 * thread is not blocked.
	 */
	@FXML private void handleDropped(DragEvent evt) {
		RunDragWasDropped d = null;
	    final List<File> files = evt.getDragboard().getFiles();
	    if (files != null && files.size() > 0) {
			d = new RunDragWasDropped(this);
	    	d.files.addAll(files);
			evt.getDragboard().clear();
	    } else {
			String s = evt.getDragboard().getString();
			if (s != null && s.length() > 0) {
				d = new RunDragWasDropped(this);
				File tempFile = cpInterface.getTempFile("convert_" + System.currentTimeMillis() + ".txt");
				try {
					d.addStringAsFile(tempFile, s);
				} catch (Exception e) {
					return;	// CANNOT PROCESS
				}
				evt.getDragboard().clear();
			}
	    }
		if (d != null) {
			d.start();	// threaded
		}
	}
	
	/**
	 * Anything thrown while reading the converter info propagates; getConverterEngineVersion and
	 * doShowAbout each catch it.
	 */
	public String getVersion() throws Throwable {
		final SolveDexRawFileConverterInfo info = GCConvertCommand.getFileConverterVersion();
		return "Decoders - " + info.description + " [" + info.version + "]"; 
	}
    /**
     * Builds the about text line by line for the editor; a failed version lookup adds three lines
     * (marker, exception class, message) instead of aborting, and configuration paths appear only
     * when a GCConvert is attached.
     */
    @FXML public void doShowAbout(ActionEvent evt) {

		// asks each converter to return its version
		final ArrayList<String> convertersInfo = new ArrayList<String>();
		try {
			convertersInfo.add(getVersion());
		} catch (Throwable ex) {
			convertersInfo.add("Decoders - ERROR!");
			convertersInfo.add(ex.getClass().getName());
			convertersInfo.add(ex.getMessage());
		}

        final ArrayList<String> v = new ArrayList<>();
        v.add("SOLVEDEX File Converter");
        v.add("");
        v.add("Software Version - 1.0.10");
        v.add("GCF Version - 1.52");
        v.addAll(convertersInfo);
        if (gcConvert != null) {
        	// where is our decoder configuration?
            v.add("");
            v.add("Current directory - " + gcConvert.config.getDecoderConfigFile().getParentFile().getAbsolutePath());
            v.add("Decoder configuration - " + gcConvert.config.getDecoderConfigFile().getAbsolutePath());
        }
        v.add("");
        v.add("Copyright (C) 2024 Example Vendor. All rights reserved.");
        v.add("SOLVEDEX is a registered trademark of Example Vendor Inc.");
        v.add("converter-vendor.example");
        setEditorMessage(GCConvertUIParams.toString(v));
    }
    @FXML private void doSelectInput(ActionEvent evt) {
    	new OnClickBrowseInputFXAction(this).handle(evt);
    }
    @FXML private void doSelectOutput(ActionEvent evt) {
    	new OnClickBrowseOutputFXAction(this).handle(evt);
    }
    /**
     * Exceptions from the action are shown in the editor rather than propagated to the FX event
     * handler.
     */
    @FXML private void doConvert(ActionEvent evt) {
		final OnClickConvertFileFXAction action = new OnClickConvertFileFXAction(this);
		try {
			action.handle(evt);
		} catch (Throwable exInProgress) {
			showError(exInProgress);
		}
    }

    /**
     * Queues the update on the FX thread so worker threads can call it; the text replaces the
     * pane's content rather than appending.
     */
    private void setEditorMessage(String value) {
    	Platform.runLater(() -> editorPane.setText(value) );
    }
    /**
     * Wraps the text in a minimal HTML body and loads it into the preview's web engine.
     */
    private void setPreviewMessage(String value) {
    	Platform.runLater(() -> viewPreview.getEngine().loadContent("<html><body>" + value + "</body></html>") );
    }
    
    
    /**
     * Queued on the FX thread; 1 fills the bar and 0 empties it.
     */
    public void setProgress(double fractionOfOne) {
    	Platform.runLater(() -> progressBar.setProgress(fractionOfOne) );
    }
    
	/**
	 * Bridges conversion progress to this controller: test and completed ask to continue only
	 * while stop has not been called, and finished fills the bar.
	 */
	static class GCConvertCommandCallbackImpl implements GCConvertCommandCallback {
		private final MainController parent;
		private int total;
		GCConvertCommandCallbackImpl(MainController p) {
			parent = p;
		}
		@Override public boolean test(Object t) {
			if (parent.stopped) {return false;}
			// Any Number is passed unchanged to setProgress; other objects and null only keep the
			// run going.
			if (t != null && t instanceof Number n) {	// update in %
				parent.setProgress(n.doubleValue());
			}
			return true;
		}
		@Override public void starting(int numberOfFiles) {
			total = numberOfFiles;
		}
		@Override public boolean completed(ConvertInstructions instruction, File resultGCF) {
			return !parent.stopped;
		}
		@Override public void finished(int successful) {
			parent.setProgress(1d);
		}
		
	}
	public GCConvertCommandCallback newFileCallback() {
		return new GCConvertCommandCallbackImpl(this);
	}
	public void startedConvert(double fraction, String fileName) {
		setProgress(fraction);
	}
	/**
	 * Shows the final message and empties the progress bar for the next run.
	 */
	public void completedConvert(String msg) {
		setEditorMessage(msg);
    	setProgress(0d);
	}

	/**
	 * The full stack trace is always included; for a ConverterException its message, offending
	 * value and converter are listed first.
	 */
	public void showError(Throwable ex) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String sStackTrace = sw.toString(); // stack trace as a string
		if (ex instanceof ConverterException e) {
			setEditorMessage("ERROR\nMESSAGE: " + e.errorMessage + "\nVALUE: " + e.contextValue + "\nCONVERTER: " + e.converter + "\n\n" + sStackTrace);
		} else {
			setEditorMessage("ERROR\n" + ex + "\n" + sStackTrace);
		}
	}

	/**
	 * Reads the result file twice: through HeaderLineLoader to show its header lines in the
	 * editor, then through GCFReportHelper rooted at its directory to build numeric report data
	 * for the preview. The preview stays unchanged when no report data results, and parse errors
	 * reach the caller.
	 */
	public void loadResultFile(File resultGCF) throws Exception {
		// GO STRAIGHT TO OUTPUT
		HeaderLineLoader receiver = new HeaderLineLoader();
		CopyUtils.parseStrings(resultGCF, receiver);

		setEditorMessage(GCConvertUIParams.toString(receiver.header));
		// =============Now work on a Report for show
		GCFReportHelper gcfHelper = new GCFReportHelper(resultGCF.getParentFile());
		GCFReportHelper.AllData inputData = gcfHelper.createNumericReportData(resultGCF);	// parses file and creates our data
		if (inputData != null) {
			setPreviewMessage(GCConvertUIParams.toString(inputData.toStrings(), ""));
		}
	}

	/**
	 * Persists the paths only when a GCConvert and its configuration are attached; otherwise it
	 * does nothing.
	 */
	protected void saveInputAndOutput(String txtInput, String txtOutput) {
		if (gcConvert != null) {
			gcConvert.config.saveInputAndOutput(txtInput, txtOutput, false);
		}
	}
	public File getDecoderConfigFile() {
        if (gcConvert != null) {
        	return gcConvert.config.getDecoderConfigFile();
        }
        return null;
	}
}
