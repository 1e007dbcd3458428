/*
 * Shows the available exports in two tables, one for exports that work on a single file and one
 * for exports that work on many files. From there the user can run an export, save it as a project
 * toolbar button, or double-click a row to see its attributes. setData splits the given exports by
 * isSingleOrMulti, adds a built-in copy entry to the multi list, sorts both lists and applies any
 * preselection. Single exports run in RunExportSingleThread on the bound file named in the
 * selectedFilename label. Multi exports run in RunExportMultiThread over the project's files,
 * filtered by the where panel, except the built-in entry, which copies raw files on the calling
 * thread through ReceiveRawFilesAndCopy. At most one thread of each kind runs at a time, and
 * thread failures come back to handleExportError through HandleExportErrorRunnable.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.Zipper;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.GCFReaderExporter;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.config.ExportToolbarButtonConfigurableItem;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.gcfselectors.OperandTypeID;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class GCFileManagerExportController extends GCFileManagerAbstractController {

	/**
	 * Rows are exports that act on one chosen file; btnExportSingleOnClick and
	 * clickedSaveExportSingle both read its current selection.
	 */
	@FXML
	private TableView<FileExportInfoPlusUsage> tbSingle;
	
	@FXML
	private TableColumn<FileExportInfoPlusUsage, String> colSingleOrigin;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colSingleDescription;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colSingleExt;
    
    @FXML
    private TableColumn<FileExportInfoPlusUsage, Integer> colSingleCount;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, FileExportMainDataEnum> colSingleDataType;
    
    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colSingleCanExport;

    
	/**
	 * Rows are multi-file exports, including the built-in gcf entry that setData always adds,
	 * wherever sorting places it.
	 */
	@FXML
	private TableView<FileExportInfoPlusUsage> tbMulti;
	
	@FXML
	private TableColumn<FileExportInfoPlusUsage, String> colMultiOrigin;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colMultiDescription;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colMultiExt;
    
    @FXML
    private TableColumn<FileExportInfoPlusUsage, Integer> colMultiCount;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, FileExportMainDataEnum> colMultiDataType;

    @FXML
    private TableColumn<FileExportInfoPlusUsage, String> colMultiCanExport;
    
    /**
     * Destination folder for multi exports; when blank, btnExportMultiOnClick uses a per-export
     * folder under the project temp dir instead.
     */
    @FXML
	private TextField textFolder;
    
    /**
     * Holds the bound file name that single exports run on; setData sets it to null when no file
     * is selected, which makes doExportSingle do nothing.
     */
    @FXML
    private Label selectedFilename;

    @FXML
    private Tab tabSingle;
    
    @FXML
    private Tab tabMulti;
    
    @FXML
    private TextField txtUserInputSingle;
    
    @FXML
    private TextField txtUserInputMulti;
    
    
    
    /**
     * Nested controller for an included filter panel; its helper's name/value pair serves as the
     * where-filter for multi exports and is saved with multi toolbar buttons.
     */
    @FXML
    private FileFiltersController fileFiltersController;

    /**
     * The most recently started thread of each kind, kept only so a second export of the same kind
     * is refused while it isAlive.
     */
    private RunExportSingleThread runExportSingle = null;
    private RunExportMultiThread runExportMulti = null;

	/**
	 * Passed to single exporters only; multi exports get null in its place.
	 */
	private final Supplier<Object> webviewAccessor() {
	    return getGCFileManager().displayTabsController().webviewAccessor();
	}

    
    /**
     * Binds columns by property name: PropertyValueFactory looks up getOrigin, getDescription,
     * getExt, getCount, getMainData and getCanExport on FileExportInfoPlusUsage, so renaming one
     * of those getters leaves its column empty without any error.
     */
    @FXML
    public void initialize() {
    	// Reuses the filter panel as a "where" panel and hides its own filter button.
    	fileFiltersController.lblInfoName.setText(super.getResourceMessage("GCFileManagerExport.where"));
    	fileFiltersController.bnFileFilter.setVisible(false);
    	
    	colSingleOrigin.setCellValueFactory(new PropertyValueFactory<>("origin"));
    	colSingleDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
    	colSingleExt.setCellValueFactory(new PropertyValueFactory<>("ext"));
    	colSingleCount.setCellValueFactory(new PropertyValueFactory<>("count"));
    	colSingleDataType.setCellValueFactory(new PropertyValueFactory<>("mainData"));
    	colSingleCanExport.setCellValueFactory(new PropertyValueFactory<>("canExport"));
		    	
    	colMultiOrigin.setCellValueFactory(new PropertyValueFactory<>("origin"));
    	colMultiDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
    	colMultiExt.setCellValueFactory(new PropertyValueFactory<>("ext"));
    	colMultiCount.setCellValueFactory(new PropertyValueFactory<>("count"));
    	colMultiDataType.setCellValueFactory(new PropertyValueFactory<>("mainData"));
    	colMultiCanExport.setCellValueFactory(new PropertyValueFactory<>("canExport"));
    			
		// Each row created gets its own DoubleClickExport bound to that row, so a double-click
		// shows the attributes of whichever item the row currently holds.
		tbSingle.setRowFactory(tv -> {
		    final TableRow<FileExportInfoPlusUsage> row = new TableRow<>();
		    row.setOnMouseClicked(new DoubleClickExport(this, row));
		    return row;
		});
		tbMulti.setRowFactory(tv -> {
		    final TableRow<FileExportInfoPlusUsage> row = new TableRow<>();
		    row.setOnMouseClicked(new DoubleClickExport(this, row));
		    return row;
		});
		
		
		btnSaveExportSingle.setVisible(false);
		btnSaveExportMulti.setDisable(false);
    }
    
    
    @FXML
    private Button btnSaveExportSingle;

    /**
     * The filter code the user typed, passed through Nullifier.nullify before it reaches the
     * exporter or a saved button.
     */
    private String getUserParam(TextField txt) {
		return Nullifier.nullify(txt.getText());
	}

    

    /**
     * Saves the selected single export and its filter code as a project toolbar button; the true
     * flag marks it as single, and the where attributes are null because single exports take no
     * file filter. The buttons are rebuilt at once so the new one appears.
     */
    @FXML
    protected void clickedSaveExportSingle(ActionEvent evt) {
    	FileExportInfoPlusUsage selected = tbSingle.getSelectionModel().getSelectedItem();
	    if(selected==null) {
	    	return;
	    }
	    
    	ExportToolbarButtonConfigurableItem info = new ExportToolbarButtonConfigurableItem(-1, true);
    	info.text = selected.getDescription();
    	info.setAttributes(selected.getId(), getUserParam(txtUserInputSingle), null, null);
		try {
	    	super.getEngine().config.getWorkbenchConfig().getProjectToolbarButtons().add(
	    			info.getId(), info.getText(), info.getAttributes());
	    	super.getGCFileManager().filesController().rebuildProjectButtons();
		}
		catch(Exception e) {
			super.handleError(e);
		}
    }
    
    /**
     * Catches Throwable so that even errors raised while setting up the export reach
     * handleExportError; failures inside the running thread go through its onError instead.
     */
    @FXML
    protected void btnExportSingleOnClick(ActionEvent evt) {
    	FileExportInfoPlusUsage selected = tbSingle.getSelectionModel().getSelectedItem();
    	try {
    		doExportSingle(selected);
    	}
    	catch(Throwable ex) {
    		handleExportError(selected, null, ex);
    	}
	}
   
	/**
	 * Needs both a selected row and a selected file name, otherwise it returns quietly;
	 * preferDestFolder stays null, which leaves the destination to the exporter.
	 */
	private void doExportSingle(FileExportInfoPlusUsage selected) throws Exception {
	    if(selected==null) {
	        return;
	    }
	    if(selectedFilename.getText()==null) {
	    	return;
	    }
	    
        
	    
	    String userParam = getUserParam(txtUserInputSingle);
	    
    	File preferDestFolder = null;

    	// Only one single export may run at a time; the alert names the description of the export
    	// still running.
    	if(runExportSingle!=null && runExportSingle.isAlive()) {
    		super.getGCFileManager().popup.alert(
    				super.getMessages().getResourceMessage("GCFileManagerExport.exportinprogress"),
    				super.getMessages().getErrorMessage(142),
    				runExportSingle.exporter.exp.getDescription()
    		);	
    		return;
    	}
	    // The thread captures id, user param and file name from the row first; the exporter is
	    // assigned to it afterwards and must be set before start, because doRun calls it directly.
	    runExportSingle = new RunExportSingleThread(this, selected, userParam, selectedFilename.getText());
    	super.getGCFileManager().info("Exporting " + runExportSingle.key + " " + runExportSingle.selectedFn);
    	// Timeframes of the current project, or null when no project is loaded.
    	PsSingleProject ps = super.getGCFileManager().getUIState().getCurrentProject();
        runExportSingle.exporter = super.getEngine().newExporter(super.getGCFileManager().getUIState().getCurrentProjectID(), 
        		runExportSingle.key, 
        		runExportSingle.userParam, 
        		ps!=null ? ps.timeframes().getTimeframes() : null, 
        		preferDestFolder, 
        		super.getGCFileManager().controller_Main.getProgress(),
        		super.getGCFileManager().messageLog.newCallback(),
        		super.getGCFileManager().controller_Main.getSubProgress()
        );

        BiFunction<File, Boolean, File> toPDF = super.getGCFileManager().newHTML2PDF(false).asOperator();
        runExportSingle.exporter.setExternalConnections(webviewAccessor(), toPDF);
        // Set before start so that an exception inside run reaches handleExportError instead of
        // being dropped.
        runExportSingle.onError = new HandleExportErrorRunnable(selected, this);
        runExportSingle.start();
	}
	
	
	
		
	/**
	 * Chooses a popup by exception type, testing three known types in order; anything else falls
	 * through to popup.error together with the selected row.
	 */
	private void handleExportError(FileExportInfoPlusUsage selected, File exportedResultFile, Throwable ex) {
		// Shared title for all four popups below.
		final String CANNOT_EXPORT_DATA = super.getMessages().getErrorMessage(110);
		if(ex instanceof GCFM_SingleFileExport.TemplateNotFoundException) {
			GCFM_SingleFileExport.TemplateNotFoundException tnfe = (GCFM_SingleFileExport.TemplateNotFoundException) ex;
			String err111 = super.getMessages().getErrorMessage(140);
			super.getGCFileManager().popup.alert(
					CANNOT_EXPORT_DATA,
					err111,
					tnfe.getMessage()
			);
		}
		else if(ex instanceof GCFReaderExporter.NoExportResult) {
			GCFReaderExporter.NoExportResult ner = (GCFReaderExporter.NoExportResult) ex;
			String err111 = super.getMessages().getErrorMessage(111);
			super.getGCFileManager().popup.alert(
					CANNOT_EXPORT_DATA,
					err111,
					ner.exp.getDescription(),
					ner.getMessage()
			);
		}
		else if(ex instanceof SingleFileExport.CannotExportData) {
			SingleFileExport.CannotExportData ced = (SingleFileExport.CannotExportData) ex;
			super.getGCFileManager().popup.alert(
					CANNOT_EXPORT_DATA,
					ced.getMessage(),
					ced.context!=null ? ced.context.toString() : null
			);
		}
		else {
			super.getGCFileManager().popup.error(
					selected,
					CANNOT_EXPORT_DATA,
					ex
			);
		}
	}

	

    /**
     * Resolves the destination folder first, then either copies raw files through the built-in
     * entry or starts a threaded multi export.
     */
    @FXML
    protected void btnExportMultiOnClick(ActionEvent evt) {
    	FileExportInfoPlusUsage selected = tbMulti.getSelectionModel().getSelectedItem();
	    if(selected==null) {
	        return;
	    }
	    
    	File destFolder = null;
    	String folder = Nullifier.nullify(textFolder.getText());
    	// A blank folder field gives tempDir/<export id>, for example tempDir/abc for id "abc". It
    	// is created if needed and the files directly inside it are deleted, so each run starts
    	// from an emptied folder.
    	if(folder==null) {
        	destFolder = new File(super.getGCFileManager().getCurrentProject().getKeyFiles().getTempDir(), selected.getId());
        	destFolder.mkdirs();
        	for(File f : destFolder.listFiles()) {
        		f.delete();
        	}
    	}
    	else {
    		destFolder = new File(folder);
    	}
    	
    	try {
            String userParam = getUserParam(txtUserInputMulti);
            
    		// Reference comparison with the gcf field: the built-in entry runs on this thread,
    		// skips the in-progress check, and returns before any thread is set up.
    		if(selected.exportInfo==this.gcf) {
    			ReceiveRawFilesAndCopy rrfc = new ReceiveRawFilesAndCopy(this, super.getGCFileManager().getCurrentProject(), destFolder);
    			Predicate<RawTrafficDataPlusFilenameAndTags> filter = getMultiFileExportFilter(
        	    		fileFiltersController.helper.getName(),
        	    		fileFiltersController.helper.getValue()
        	    );
    			rrfc.filter = filter;
    			rrfc.exec(userParam);
    			return;
    		}
            
    		// Same one-at-a-time rule as for single exports, checked against the previous multi
    		// thread.
    		if(runExportMulti!=null && runExportMulti.isAlive()) {
        		super.getGCFileManager().popup.alert(
        				super.getMessages().getResourceMessage("GCFileManagerExport.exportinprogress"),
        				super.getMessages().getErrorMessage(142),
        				runExportMulti.exporter.exp.getDescription()
        		);
        		return;
    		}
    		
    		// The filter comes from the where panel; a null sorter leaves the file order to the
    		// exporter.
    		runExportMulti = new RunExportMultiThread(this, selected);
            Predicate<RawTrafficDataPlusFilenameAndTags> filter = getMultiFileExportFilter(
    	    		fileFiltersController.helper.getName(),
    	    		fileFiltersController.helper.getValue()
    	    );
			runExportMulti.filter = filter;
			runExportMulti.sorter = null;
                
    		
			PsSingleProject ps = super.getGCFileManager().getUIState().getCurrentProject();
			// Unlike single exports, the resolved destination folder is handed to the exporter
			// here.
			runExportMulti.exporter = super.getEngine().newExporter(super.getGCFileManager().getUIState().getCurrentProjectID(), 
					selected.getId(), // multi export id
					userParam, 
	        		ps!=null ? ps.timeframes().getTimeframes() : null, 
					destFolder, 
	    			super.getGCFileManager().controller_Main.getProgress(),
	    			super.getGCFileManager().messageLog.newCallback(),
	                super.getGCFileManager().controller_Main.getSubProgress()
			);

	        BiFunction<File, Boolean, File> toPDF = super.getGCFileManager().newHTML2PDF(false).asOperator();
	        runExportMulti.exporter.setExternalConnections(null, toPDF);
	    	runExportMulti.onError = new HandleExportErrorRunnable(selected, this);
	    	runExportMulti.start();
    	}
    	catch(Exception ex) {
    		super.handleError(ex);
    	}
    }
    

    @FXML
	private Button btnSaveExportMulti;

	/**
	 * Like clickedSaveExportSingle, but marked as multi, and it also stores the where-panel name
	 * and value so the saved button reproduces the same file filter.
	 */
	@FXML
    protected void clickedSaveExportMulti(ActionEvent evt) {
    	FileExportInfoPlusUsage selected = tbMulti.getSelectionModel().getSelectedItem();
	    if(selected==null) {
	        return;
	    }
	    
    	ExportToolbarButtonConfigurableItem info = new ExportToolbarButtonConfigurableItem(-1, false);
    	info.text = selected.getDescription();
    	info.setAttributes(selected.getId(), getUserParam(txtUserInputMulti), 
    			fileFiltersController.helper.getName(),
    			fileFiltersController.helper.getValue()
    	);
		try {
	    	super.getEngine().config.getWorkbenchConfig().getProjectToolbarButtons().add(
	    			info.getId(), info.getText(), info.getAttributes());
	    	super.getGCFileManager().filesController().rebuildProjectButtons();
		}
		catch(Exception e) {
			super.handleError(e);
		}
    }
    

    
    
    /**
     * Tries three readings of typeID in order and swallows each exception so the next reading is
     * tried. For example, "stationID" with value "12" gives OperandTypeID.SI.create("12"); with a
     * null value it falls through to MultiFileExportFilterEnum.valueOf("stationID"). A name found
     * in neither enum ends in null.
     */
    public static Predicate<RawTrafficDataPlusFilenameAndTags> getMultiFileExportFilter(String typeID, String value) {
    	if(typeID==null) {
    		return null;
    	}
		try {
			if(typeID.equals(MultiFileExportFilterEnum.stationID.name()) && value!=null) {
				return OperandTypeID.SI.create(value);
			}
		} catch (Exception e) {
		}
		try {
			// valueOf throws IllegalArgumentException for names that are not constants of the
			// enum; the catch lets the OperandTypeID attempt run next.
			MultiFileExportFilterEnum fc = MultiFileExportFilterEnum.valueOf(typeID);
			return fc.create(value);
		} catch (Exception e) {
		}
		try {
			OperandTypeID ot = OperandTypeID.valueOf(typeID);
			return ot.create(value);
		}
		catch(Exception e) {
		}
		// A null filter means no filtering in ReceiveRawFilesAndCopy.receive.
		return null;
	}

	/**
	 * Built-in multi entry that copies raw files; btnExportMultiOnClick recognizes it by
	 * reference, not by id.
	 */
	private final GCFileExportInfo gcf = new GCFileExportInfo();
	
    /**
     * singleOrMulti picks the tab: true means single, false means multi, null leaves the selection
     * alone. selectID preselects a row by id, filterCode fills the user-param field, and the two
     * where values fill the filter panel only when both are non-null.
     */
    public void setData(Iterable<FileExportInfo> exports, Function<String,Integer> getUsage, RawTrafficDataPlusFilenameAndTags selectedFile,
    		Boolean singleOrMulti, String selectID, String filterCode, String multiWhereName, String multiWhereValue
    ) {
    	ArrayList<FileExportInfoPlusUsage> single = new ArrayList<>();
    	ArrayList<FileExportInfoPlusUsage> multi = new ArrayList<>();
    	
    	// The gcf row goes into the multi list only; its usage count is looked up by id just like
    	// the other rows.
    	multi.add(new FileExportInfoPlusUsage(gcf, 
    			selectedFile, 
				getUsage.apply(gcf.getId()),    			
				getEngine().config.getTemplateDir()
		));
    	
    	for(FileExportInfo info : exports) {
    		if(info.isSingleOrMulti()) {
    			single.add(new FileExportInfoPlusUsage(info, 
    					selectedFile, 
        				getUsage.apply(info.getId()),    			
        				getEngine().config.getTemplateDir()
        		));
    		}
    		else {
    			multi.add(new FileExportInfoPlusUsage(info, 
    					selectedFile, 
        				getUsage.apply(info.getId()),    			
        				getEngine().config.getTemplateDir()
        		));
    		}
    	}
    	// Sorted by FileExportInfoPlusUsage.compareTo: exportable rows first, then most used, then
    	// by id.
    	Collections.sort(single);
    	Collections.sort(multi);
    	
        tbSingle.getItems().setAll(single);
        tbMulti.getItems().setAll(multi);
        // With no file selected, the single tab is disabled and the multi tab is forced, so a
        // single preselection is ignored even when singleOrMulti is true.
        if(selectedFile==null) {
			tabSingle.setDisable(true);
			tabMulti.getTabPane().getSelectionModel().select(tabMulti);
		
			selectedFilename.setText(null);
			
			// Only the multi preselection (false) is applied in this branch.
			if(singleOrMulti!=null && !singleOrMulti) {
				if(selectID!=null) {
					select(tbMulti, selectID);
				}
				if(filterCode!=null) {
		            txtUserInputMulti.setText(filterCode);
				}
				if(multiWhereName!=null && multiWhereValue!=null) {
					fileFiltersController.helper.setValues(
							new GCFileManagerCurrentProject.WorkbenchRowFilter(multiWhereName, multiWhereValue, true)
					);
				}
			}
        }
        else {
        	tabSingle.setDisable(false);
            if(singleOrMulti!=null) {
            	if(singleOrMulti) {
            		tabMulti.getTabPane().getSelectionModel().select(tabSingle);
            		if(selectID!=null) {
    					select(tbSingle, selectID);
    				}
            		if(filterCode!=null) {
        	            txtUserInputSingle.setText(filterCode);
            		}
            	}
            	else {
                	tabMulti.getTabPane().getSelectionModel().select(tabMulti);
    				if(selectID!=null) {
    					select(tbMulti, selectID);
    				}
    				if(filterCode!=null) {
        	            txtUserInputMulti.setText(filterCode);
    				}
    				if(multiWhereName!=null && multiWhereValue!=null) {
    					fileFiltersController.helper.setValues(
    							new GCFileManagerCurrentProject.WorkbenchRowFilter(multiWhereName, multiWhereValue, true)
    					);
    				}
            	}
            }
            // This label text later becomes selectedFn, the file name given to
            // exporter.exportBoundFile.
            selectedFilename.setText(selectedFile.fileName.toString());
        }
    }
    
    /**
     * Selects the first row whose id equals key and reports whether one was found; the callers
     * ignore the result.
     */
    private boolean select(TableView<FileExportInfoPlusUsage> tb, String key) {
    	for(FileExportInfoPlusUsage f : tb.getItems()) {
    		if(f.getId().equals(key)) {
    			tb.getSelectionModel().select(f);
    			return true;
    		}
    	}
    	return false;
	}
    
    /**
     * The chooser opens at the folder currently typed in the field; cancelling leaves the field
     * unchanged.
     */
    @FXML
    void onBrowse(ActionEvent event) {
    	FileChooserWrapper chooser = super.getGCFileManager().popup.newDirChooser("Select Target Folder");
    	File file = new File(textFolder.getText());
    	chooser.setInitialDirectory(file);
    	File dir = chooser.showOpenDialog();
    	if(dir!=null) {
    		textFolder.setText(dir.getAbsolutePath());
    	}
    }
	
	
	/**
	 * Builds attribute/value pairs from getItem(), the item of the bound row, and shows them in a
	 * two-column table viewer.
	 */
	static class DoubleClickExport extends MouseDoubleClickHandler<FileExportInfoPlusUsage> {
		private final GCFileManagerExportController parent;
		
		public DoubleClickExport(GCFileManagerExportController p, TableRow<FileExportInfoPlusUsage> row) {
			super(row);
			parent = p;
		}
		
	    @Override
	    public void handleDoubleClick(MouseEvent event) {
	        FileExportParamToString toStr = new FileExportParamToString();
	    	
	        List<Object[]> inputs = new ArrayList<>();
	        inputs.add(new Object[] {parent.getResourceMessage("common.id"), getItem().getId()});
	        inputs.add(new Object[] {parent.getResourceMessage("common.description"), getItem().getDescription()});
	        inputs.add(new Object[] {"Single or Multi", getItem().exportInfo.isSingleOrMulti() ? parent.getResourceMessage("GCFileManagerExport.singlefile") : parent.getResourceMessage("GCFileManagerExport.multifile")});
	        inputs.add(new Object[] {parent.getResourceMessage("GCFileManagerExport.fileextension"), getItem().getExt()});
	        inputs.add(new Object[] {parent.getResourceMessage("GCFileManagerExport.origin"), getItem().getOrigin()});
	        inputs.add(new Object[] {parent.getResourceMessage("GCFileManagerExport.datatype"), getItem().getMainData().name()});
	        inputs.add(new Object[] {parent.getResourceMessage("GCFileManagerExport.runtimes"), getItem().getCount()});
	        inputs.add(new Object[] {parent.getResourceMessage("common.status"), getItem().getCanExport()});
	        inputs.add(new Object[] {parent.getResourceMessage("common.template"), getItem().getTemplate()});
	        
	        // A count row comes first, then one row per option with a null attribute cell,
	        // formatted by FileExportParamToString.
	        List<FileExportContextUserParam.FileExportParam> options = getItem().getExportOptions();
	        inputs.add(new Object[] {parent.getResourceMessage("GCFileManagerExport.filtercodeoptions"), options.size() });
	        for(FileExportContextUserParam.FileExportParam p : options) {
	        	inputs.add(new Object[] {null, toStr.apply(p) });
	        }
	        String[] colHeaders = new String[] {"Attribute","Value"};
	        parent.getGCFileManager().popupWindows.showTableViewer(parent.getResourceMessage("common.attributes"), 
	        		getItem().getDescription(), 
	        		colHeaders, 
	        		inputs, 
	        		null, null, null
	        );
	    }
	}
	
	/**
	 * Carries inputs captured on the JavaFX thread; doExportSingle sets exporter and onError after
	 * construction but before start.
	 */
	static class RunExportSingleThread extends Thread {
    	GCFReaderExporter exporter;
		final long startTime;
	    final String selectedFn;
		final String key;
        final String userParam;
		final FileExportInfoPlusUsage selected;
    	File exportedResultFile = null;
    	private final GCFileManagerExportController parent;
    	Consumer<Throwable> onError;
		
		RunExportSingleThread(GCFileManagerExportController p, FileExportInfoPlusUsage selected, String userParam, String selectedFn) {
			super.setName("RunExportSingle");
	        this.selectedFn = selectedFn;
	        this.selected = selected;
	        this.key = selected.getId();
	        this.userParam = userParam;
			// Timed from construction, so the reported duration also includes the setup done
			// before start.
			startTime = System.currentTimeMillis();
			parent = p;
		}
		
		/**
		 * Exceptions from doRun go to onError; if none is set they are dropped.
		 */
		@Override
		public void run() {
		    try {
		    	doRun();
		    }
		    catch(Exception ex) {
		    	if(onError!=null) {
		    		onError.accept(ex);
		    	}
		        return;
		    }
		}
		
		/**
		 * The export itself runs on this thread; a null result means nothing was produced, so
		 * nothing is logged or opened. Opening the result is posted with runLater.
		 */
		public void doRun() throws Exception {
	    	exportedResultFile = exporter.exportBoundFile(selectedFn);
		    if(exportedResultFile==null) {
		        return;
		    }

		    String sb = toExportedString(key, userParam, getDuration(), exportedResultFile);
		    parent.getGCFileManager().info(sb);
		    parent.getGCFileManager().messageLog.info(parent.getResourceMessage("GCFileManagerExport.filewasproduced"), exportedResultFile, exportedResultFile.length());
		    GCFileManager.runLater.accept(() -> {
		    	parent.getGCFileManager().fileOpener.accept(exportedResultFile);
		    });
		}

		public long getDuration() {
			return System.currentTimeMillis()-startTime;
		}

		/**
		 * For key "k", userParam "a b", 1500 ms and result out.pdf this gives "Exported k [a b]
		 * [1500 msecs] out.pdf"; the user-param bracket is left out when userParam is null.
		 */
		private String toExportedString(String key, String userParam, long duration, File exportedResultFile) {
			StringBuilder sb = new StringBuilder();
		    sb.append("Exported ");
		    sb.append(key);
		    if(userParam!=null) {
		    	sb.append(" [");
		    	sb.append(userParam);
		    	sb.append(']');
		    }
		    sb.append(" [");
		    sb.append(duration);
		    sb.append(" msecs]");
		    if(exportedResultFile!=null) {
			    sb.append(' ');
			    sb.append(exportedResultFile.getName());
		    }
			return sb.toString();
		}
	}
	
	/**
	 * Acts as both Consumer and Runnable, so accept can store the error and then post this same
	 * object to the JavaFX thread.
	 */
	static class HandleExportErrorRunnable implements Consumer<Throwable>, Runnable {
		private final GCFileManagerExportController caller;
		private final FileExportInfoPlusUsage r;
		private Throwable error;

		public HandleExportErrorRunnable(FileExportInfoPlusUsage re, GCFileManagerExportController gcFileManagerExport) {
			r = re;
			caller = gcFileManagerExport;
		}

		@Override
		public void accept(Throwable t) {
			error = t;
			// Already on the JavaFX thread it reports at once; otherwise reporting is deferred
			// through runLater.
			if(caller.getGCFileManager().isOnJavaFxAppThread.getAsBoolean()) {
				run();
			}
			else {
				caller.getGCFileManager();
				GCFileManager.runLater.accept(this);
			}
		}

		@Override
		public void run() {
			caller.handleExportError(r, null, error);
		}
	}

   
    /**
     * Holds the exporter, filter, sorter and onError that btnExportMultiOnClick sets before start.
     */
    static class RunExportMultiThread extends Thread {
    	final GCFileManagerExportController parent;
		final FileExportInfoPlusUsage selected;
    	GCFReaderExporter exporter;
    	Predicate<RawTrafficDataPlusFilenameAndTags> filter;
    	Comparator<RawTrafficDataHeader> sorter = null;
		File exportedFile;
		Consumer<Throwable> onError;
		
        RunExportMultiThread(GCFileManagerExportController p, FileExportInfoPlusUsage selected) {
			super.setName("RunExportMulti");
			parent = p;
	        this.selected = selected;
        }
        
		@Override
		public void run() {
            // The inner finally resets the progress indicator with -1.0 whether or not the export
            // threw, before the outer catch reports any error.
            try {
            	try {
		            exportedFile = exporter.exportAllFilesInProject(filter, sorter);
            	}
            	finally {
            		// reset the progress indicator before reporting any error
            		parent.getGCFileManager().controller_Main.getProgress().test(-1.0);
            	}
            }
		    catch(Throwable ex) {
		    	if(onError!=null) {
		    		onError.accept(ex);
		    	}
		    }
            // Still null after an exception or when the exporter produced nothing; in both cases
            // nothing is logged or opened.
            if(exportedFile==null) {
            	return;
            }
            
            // Logging and opening the result run through runLater, on the JavaFX thread.
            GCFileManager.runLater.accept(() -> {
			    parent.getGCFileManager().messageLog.info(parent.getResourceMessage("GCFileManagerExport.filewasproduced"), exportedFile, exportedFile.length());
			    parent.getGCFileManager().fileOpener.accept(exportedFile);
            });
		}
    }
    
    /**
     * Callback for iterateRawCountMetaData: onStart is called first, then receive once per file.
     * Each file that passes the filter is copied or rewritten into folder, and the destination
     * files are collected for exec.
     */
    static class ReceiveRawFilesAndCopy implements RawTrafficDataHeaderReceiver {
		final ArrayList<FilesTableRowWrapper> recs = new ArrayList<>();
		final KeyProjectFiles keyProjectFiles;
		final File folder;
		int numberOfFiles;
		Predicate<RawTrafficDataPlusFilenameAndTags> filter;
		private final GCFileManagerCurrentProject project;
		private final GCFileManagerExportController parent;
		
		private final GCFileManagerFileSystem fs() {
			return parent.getGCFileManager().fs;
		}
		private final GCFUserParamOptions opts = new GCFUserParamOptions();
		private final List<File> transformedFiles = new ArrayList<>();


		public ReceiveRawFilesAndCopy(GCFileManagerExportController p, GCFileManagerCurrentProject currentProject, File folder) {
			parent = p;
			keyProjectFiles = currentProject.getKeyFiles();
			this.folder = folder;
			project = currentProject;
		}
		
		/**
		 * Clears the results and parses the options before iterating. After iterating, it shows
		 * the first result file in the file explorer, or a zip of all of them when "zip" was
		 * given, and shows nothing when no file was written.
		 */
		private void exec(String userParam) throws Exception {
			transformedFiles.clear();
			opts.set(userParam);
			
			project.counts().iterateRawCountMetaData(this);
			
			if(transformedFiles.size()>0) {
				File resultFile = transformedFiles.get(0);
				if(opts.zip) {
					// createTempFile adds a unique part between the prefix and the ".zip" suffix,
					// so repeated runs into the same folder do not overwrite earlier zips.
					resultFile = File.createTempFile("gcfm_" + project.getID() + "_", ".zip", folder);
					File[] f = new File[transformedFiles.size()];
					transformedFiles.toArray(f);
					Zipper.zip(f, resultFile);
				}
				fs().showFileInExplorer(resultFile);
			}
		}
			
		
		@Override
		public boolean onStart(int num) {
			numberOfFiles = num;
			return folder!=null;
		}

		@Override
		public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
			// Rejected files are skipped but still answered with normal, so iteration goes on.
			if(filter!=null && !filter.test(file)) {
				return ReceiveResponse.normal;
			}
			
			// The source is the same-named file in the project's bound directory; the copy keeps
			// that name in folder.
			File rawFile = new File(keyProjectFiles.getBoundDir(), file.fileName.toString());
			File dest = new File(folder, file.fileName.toString());
			try {
				opts.transform(rawFile, dest);
				transformedFiles.add(dest);
			} catch (Exception ex) {
				parent.handleError(ex);
			}
			return ReceiveResponse.normal;
		}
    }
    
    /**
     * Options are words separated by spaces and matched without regard to case; for example "ZIP
     * speed_vclass" sets both flags, and unknown words are ignored. set only ever turns flags on.
     */
    static class GCFUserParamOptions {
    	public GCFUserParamOptions() {
    	}

		public void set(String userParam) {
			if(userParam==null) {
				return;
			}
			String[] items = RawFmtUtils.split(userParam, ' ');
			for(String s : items) {
				if(s.equalsIgnoreCase("zip")) {
					zip = true;
				}
				if(s.equalsIgnoreCase("speed_vclass")) {
					speed_vclass = true;
				}
			}
		}

		public boolean zip = false;
		public boolean speed_vclass = false;
		
		/**
		 * With speed_vclass, the file is decoded, its vehicle fields are narrowed to speed and
		 * vclass, VA is cleared, and the result is encoded to dest; otherwise the file is copied
		 * unchanged.
		 */
		public void transform(File rawFile, File dest) throws Exception {
			if(speed_vclass) {
				RawTrafficData data = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
				data.header.VV.clear();
				data.header.VV.addField(VehicleFieldsEnum.speed);
				data.header.VV.addField(VehicleFieldsEnum.vclass);
				data.header.VA.clear();
				
				RawTrafficDataFileTXTEncoder.writeData(
		        		dest, 
		        		data
				);
				return;
			}
			CopyUtils.copy(rawFile, dest);
		}
    }
    
    
	/**
	 * Row model for both tables; its getters back the PropertyValueFactory columns, the attributes
	 * popup and the sort order.
	 */
	public static class FileExportInfoPlusUsage implements Comparable<FileExportInfoPlusUsage>, IdDesc {
		final FileExportInfo exportInfo;
	    /**
	     * Usage count supplied by setData's getUsage; it is shown as the count column and used as
	     * the second sort key.
	     */
	    final int number;
	    private final File templateDir;
	    private final RawTrafficDataPlusFilenameAndTags selectedFile;
	    
	    public FileExportInfoPlusUsage(FileExportInfo i, 
	    		RawTrafficDataPlusFilenameAndTags selectedFile,
	    		int number, 
	    		File templateDir) {
			exportInfo = i;
			this.selectedFile = selectedFile;
	        this.number = number;
	        this.templateDir = templateDir;
		}
		
		@Override
		public String getId() {
			return exportInfo.getId();
		}
		@Override
		public String getDescription() {
			return exportInfo.getDescription();
		}
		public String getOrigin() {
			return exportInfo.getOrigin();		
		}
		public String getExt() {
			return exportInfo.getExt();
		}
		public Integer getCount() {
			return Integer.valueOf(number);
		}
		public String getOptions() {
			FileExportParamListToString toString = new FileExportParamListToString();
			return toString.apply(getExportOptions());
		}
		/**
		 * Reads the parameter options of either known export subtype; any other type gives an
		 * empty list, so callers can always iterate.
		 */
		private List<FileExportContextUserParam.FileExportParam> getExportOptions() {
			if(exportInfo instanceof GCFM_SingleFileExport) {
				GCFM_SingleFileExport gi = (GCFM_SingleFileExport) exportInfo;
				return gi.getParamsOptions();
			}
			if(exportInfo instanceof MultiFileExport) {
				MultiFileExport gi = (MultiFileExport) exportInfo;
				return gi.getParamsOptions();
			}
			return new ArrayList<>();
		}
		public FileExportMainDataEnum getMainData() {
			return exportInfo.getMainData();
		}
        /**
         * Null means exportable or not checked. Rows with no selected file, exports that are not
         * SingleFileExport, and exceptions during the check all give null; otherwise it returns
         * the reason message, or "Unsuitable file" when that message is null.
         */
        public String getCanExport() {
        	if(selectedFile==null) {
        		return null;
        	}
			if(exportInfo instanceof SingleFileExport) {
				SingleFileExport gi = (SingleFileExport) exportInfo;
				try {
					SingleFileExport.CannotExportData err = gi.canExport(selectedFile, null);
					if(err==null) {
						return null;
					}
					String msg = err.getMessage();
					return msg==null ? "Unsuitable file" : msg;
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}
		public boolean getCanExportAsBoolean() {
			return getCanExport()==null;
		}
		/**
		 * The default template name is resolved against templateDir; a missing file gets the
		 * suffix " [N/A!]", and types without a template give null.
		 */
		public String getTemplate() {
			String fileName = null;
			if(exportInfo instanceof GCFM_SingleFileExport) {
		        GCFM_SingleFileExport gi = (GCFM_SingleFileExport) exportInfo;
		        fileName = gi.getDefaultTemplateFilename();
			}
			else if(exportInfo instanceof MultiFileExport) {
				MultiFileExport gi = (MultiFileExport) exportInfo;
				fileName = gi.getDefaultTemplateFilename();
			}
			if(fileName==null) {
				return null;
			}
	        File templateFile = new File(templateDir, fileName);
	        if(!templateFile.exists()) {
	        	return fileName + " [N/A!]";
	        }
			return fileName;
		}
		@Override
		public String toString() {
			return exportInfo.toString();
		}
		/**
		 * Operands are swapped so that exportable rows and higher counts come first. For example,
		 * A (exportable, 3 uses) and B (exportable, 7 uses) sort as B, A; equal flags and counts
		 * fall back to ascending id.
		 */
		@Override
		public int compareTo(FileExportInfoPlusUsage o) {
			int diff = Boolean.compare(o.getCanExportAsBoolean(), this.getCanExportAsBoolean());
			if(diff!=0) {
				return diff;
			}
			diff = o.number - this.number;
			if(diff!=0) {
				return diff;
			}
			return this.getId().compareTo(o.getId());
		}
	}
	
	
	/**
	 * Formats one parameter as "key [typeID]: value (default=d) (range)", dropping the parts that
	 * are null. Enum defaults show name() rather than toString(). Key "n", type "int", value 5 and
	 * default 1 give "n [int]: 5 (default=1)".
	 */
	public static class FileExportParamToString implements Function<FileExportContextUserParam.FileExportParam, String> {
		@Override
		public String apply(FileExportContextUserParam.FileExportParam p) {
			StringBuilder result = new StringBuilder(p.getKey());
			result.append(" [");
			result.append(p.getTypeID());
			result.append("]: ");
			result.append(p.getValue());
			if(p.defaultValue!=null) {
				result.append(" (default=");
				if(p.defaultValue.getClass().isEnum()) {
					Enum<?> e = (Enum<?>) p.defaultValue;
					result.append(e.name());
				}
				else {
					result.append(p.defaultValue);
				}
				result.append(')');
			}
			if(p.range!=null) {
				result.append(" (");
				result.append(p.range);
				result.append(')');
			}
			return result.toString();
		}
		
	}
	
	/**
	 * Joins the formatted parameters with ", "; an empty iterable gives null rather than an empty
	 * string.
	 */
	public static class FileExportParamListToString implements Function<Iterable<FileExportContextUserParam.FileExportParam>, String> {
		private FileExportParamToString toString = new FileExportParamToString();
		
		@Override
		public String apply(Iterable<FileExportContextUserParam.FileExportParam> paramOptions) {
			StringBuilder result = new StringBuilder();
			for(FileExportContextUserParam.FileExportParam p : paramOptions) {
				if(result.length()>0) {
					result.append(", ");
				}
				result.append(toString.apply(p));
			}
			if(result.length()==0) {
				return null;
			}
			return result.toString();
		}
		
	}

}
