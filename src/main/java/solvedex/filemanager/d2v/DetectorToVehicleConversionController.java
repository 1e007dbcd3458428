/*
 * Runs a JavaFX screen that manages a queue of detector files to be converted into vehicle
 * records, with the queue saved on disk as a script under the project's script directory. Every
 * add or remove loads a fresh copy of that script with getGCFMExecutable, edits its commands,
 * saves it with storeScript, and then reloadTable rebuilds the table from the saved script.
 * Selecting a row loads that file's options into the editor and refreshes both chart controllers.
 * Nested adapter classes send the editor's add, preview and timeframe callbacks back into this
 * controller. Files convert either one by one in-process or all at once by passing the script
 * command to onRunScript.
 */
package solvedex.filemanager.d2v;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.DatePickerHelper;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.MouseDoubleClickHandler;
import solvedex.filemanager.MultiFileExportFilterEnum;
import solvedex.filemanager.WKTagIDs;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.ScriptPackage;
import solvedex.filemanager.scripts.ScriptPackageLoader;
import solvedex.filemanager.scripts.convertdetectorfile;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

/**
 * The shared state is currentFile plus the function fields supplied by init. initialize must run
 * before init, because init reads the table and editor wiring that initialize sets up.
 */
public class DetectorToVehicleConversionController extends GCFileManagerAbstractController {

    /**
     * These nested FXML sub-controllers are injected by the FXMLLoader. The editor edits one
     * file's conversion options, and the two chart controllers draw that file's input and
     * converted output.
     */
    @FXML DetectorToVehicleConversionItemController editorController;
    @FXML DetectorToVehicleConversionChartsController charts1Controller;
    @FXML DetectorToVehicleConversionCharts2Controller charts2Controller;
    
    /**
     * This is the export format used by doExportSelectedFile. While nothing is chosen, export does
     * nothing.
     */
    @FXML ChoiceBox<ExportSVGEnum> cbExportType;

    /**
     * reloadTable fills these rows from the saved script's commands. initialize enables multiple
     * selection, so convert and remove act on every selected row.
     */
    @FXML TableView<CurrentDet2VehFile> tbCurrentFiles;
    @FXML TableColumn<CurrentDet2VehFile, String> colFiledone;
    @FXML TableColumn<CurrentDet2VehFile, String> colFilename;
    @FXML TableColumn<CurrentDet2VehFile, Long> colFilesize;
    @FXML TableColumn<CurrentDet2VehFile, String> colStationID;
    @FXML TableColumn<CurrentDet2VehFile, String> colClassID;
    @FXML TableColumn<CurrentDet2VehFile, String> colSerial;
    @FXML TableColumn<CurrentDet2VehFile, Double> colDetectorSpacing;
    @FXML TableColumn<CurrentDet2VehFile, Double> colMinAxleSpacing;
    @FXML TableColumn<CurrentDet2VehFile, Double> colMaxAxleSpacing;
    @FXML TableColumn<CurrentDet2VehFile, Double> colMaxAxleWheelbase;
    @FXML TableColumn<CurrentDet2VehFile, String> colABDirection;
    @FXML TableColumn<CurrentDet2VehFile, String> colABLane;
    @FXML TableColumn<CurrentDet2VehFile, Integer> colADelay;
    @FXML TableColumn<CurrentDet2VehFile, Long> colALockout;
    @FXML TableColumn<CurrentDet2VehFile, String> colBADirection;
    @FXML TableColumn<CurrentDet2VehFile, String> colBALane;
    @FXML TableColumn<CurrentDet2VehFile, Integer> colBDelay;
    @FXML TableColumn<CurrentDet2VehFile, Long> colBLockout;
    
    @FXML TableColumn<CurrentDet2VehFile, String> colTrimStart;
    @FXML TableColumn<CurrentDet2VehFile, String> colTrimFinish;
    @FXML TableColumn<CurrentDet2VehFile, String > colBinFilename;
    @FXML TableColumn<CurrentDet2VehFile, String> colDescription;
    @FXML TableColumn<CurrentDet2VehFile, String> colST;
    
    /**
     * Only lbFilesConverted is referenced here, and it serves as the anchor node for adjusting
     * popups.
     */
    @FXML Label lbFilesTotal;
    @FXML Label lbFilesSet;
    @FXML Label lbFilesConverted;
    
    
    /**
     * Receives the script command name and runs the whole saved queue. When it is null,
     * doConvertAll returns without doing anything.
     */
    protected Consumer<String> onRunScript;
    
    /**
     * fileIn and fileOut are supplied by init and passed into each table row so it can resolve its
     * input and output files. All three must be set before reloadTable runs.
     */
    protected Function<RawTrafficDataFilename, File> fileOut;
    protected Function<RawTrafficDataFilename, File> fileIn;
    /**
     * Supplies the timeframes for a file. The saved script stores options without timeframes, so
     * reloadTable and the editor attach them from here.
     */
    protected Function<RawTrafficDataFilename, List<Timeframe>> fileTimeframes;
    
    /**
     * Holds the row whose options are in the editor. It stays null until selectFile or
     * doConvertSelectedFile assigns it.
     */
    protected CurrentDet2VehFile currentFile;
    
    
    /**
     * With no current file, both charts get null options and the second chart gets a null output
     * filename. The first chart always gets the editor's filename.
     */
    protected void reloadCharts() throws Exception {
        DetectionToVehicleAlgorithmConversionOptions opts = null;
        
        RawTrafficDataFilename currentOutFilename = null;
        if(this.currentFile != null) {
            opts = currentFile.opts;
            currentOutFilename = currentFile.getOutFile();
        }
        
        // Re-read on every reload, so a change to the unit preference shows on the next chart
        // refresh.
        boolean metricOrUSC = super.getEngine().config.nationalConventions.unitsPreferMetric;
        charts1Controller.reloadCharts(opts, editorController.getFilename(), super.getCurrentProject().getReports(), metricOrUSC);
        charts2Controller.reloadCharts(opts, currentOutFilename, super.getCurrentProject().getReports(), metricOrUSC);
    }
    
    
    /**
     * The FXMLLoader calls this after field injection. It binds each column to a row property by
     * name; for example, PropertyValueFactory maps "aBDirection" to getABDirection or
     * aBDirectionProperty on CurrentDet2VehFile.
     */
    @FXML
    public void initialize() {
        
        super.helpID = "screen_detectionstovehicles";
        
        this.colFiledone.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("filedone"));
        this.colFilename.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("filename"));
        this.colFilesize.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, Long>("filesize"));
        this.colStationID.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("stationID"));
        this.colClassID.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("classID"));
        this.colDescription.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("description"));
        this.colST.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("sT"));
        this.colSerial.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("serial"));
       
        this.editorController.units.initMainController(this);
        
        this.colABDirection.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("aBDirection"));
        this.colABLane.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("aBLane"));
        this.colADelay.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, Integer>("aDelay"));
        this.colALockout.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, Long>("aLockout"));
        
        this.colBADirection.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("bADirection"));
        this.colBALane.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("bALane"));
        this.colBDelay.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, Integer>("bDelay"));
        this.colBLockout.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, Long>("bLockout"));
        
        this.colTrimStart.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("trimStart"));
        this.colTrimFinish.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("trimFinish"));
        this.colBinFilename.setCellValueFactory(new PropertyValueFactory<CurrentDet2VehFile, String>("srcBinFilename"));
        
        
        // Each row gets its own click handler. A single click selects the row's file, and a double
        // click opens the input file.
        this.tbCurrentFiles.setRowFactory(tv -> {
            TableRow<CurrentDet2VehFile> row = new TableRow<CurrentDet2VehFile>();
            row.setOnMouseClicked(new DoubleClickedCurrentDet2VehFile(this, row));
            return row;
        });
        tbCurrentFiles.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        
        
        // Each adapter keeps a reference to this controller, so editor actions save the script,
        // refresh the table or reload the charts here.
        this.editorController.addHandler = new DetectorToVehicleConversionController.AddFileToProcessAdapter(this);
        
        this.editorController.previewHandler = new DetectorToVehicleConversionController.PreviewFileAdapter(this);
        
        this.editorController.viewTimeframesHandler = new DetectorToVehicleConversionController.ShowTimeframesAdapter(this);
        
        this.editorController.viewGCTraffic = new ShowGCTrafficAdapter(this);
     
        this.editorController.viewCRMPhoto = new ShowLatestCRMPhotoAdapter(this);
        
        // A single error forwarder is shared by both chart controllers, so their failures go
        // through this screen's handleError.
        Consumer<Throwable> handleError = new HandleError(this);
        this.charts1Controller.onError = handleError;
        this.charts2Controller.onError = handleError;
        
        super.setNodeForAdjustingPopup(lbFilesConverted);
    }
    
    
    /**
     * Registers fileName in the queue if it is absent, then shows the queue with that file
     * selected. The file is stored with the given header, and the script is saved before the table
     * is rebuilt.
     */
    public void init(RawTrafficDataFilename fileName, 
                              Function<RawTrafficDataFilename, File> fileIn, 
                              Function<RawTrafficDataFilename, File> fileOut, 
                              Function<RawTrafficDataFilename, List<Timeframe>> fileTfs,
                              RawTrafficDataHeader header,
                              Consumer<String> onRunSript,
                              BiConsumer<String, WKTagIDs> onTagFile) throws Exception{
        this.onRunScript = onRunSript;

        this.fileIn = fileIn;
        this.fileOut = fileOut;
        this.fileTimeframes = fileTfs;
        
        this.editorController.onTagFile = onTagFile;
        this.editorController.parent = this;
        
        // Passing false means no package directory is created here; storeScript still creates the
        // script file's parent directory.
        convertdetectorfile.ConvertDetectorInstructions scriptToRun = this.getGCFMExecutable(false);   
    
        // Skipping a file that is already listed keeps its earlier saved options and avoids a
        // duplicate command.
        if(!scriptToRun.hasFile(fileName.toString())) {
            scriptToRun.pushCommand(fileName.toString(), header);
            storeScript(scriptToRun);
        }
        
        reloadTable();

        // Matching is by filename string. If no row matches, nothing is selected and currentFile
        // keeps its previous value.
        for(CurrentDet2VehFile f : tbCurrentFiles.getItems()) {
            if(f.getFilename().equals(fileName.toString())) {
                selectFile(f);
                break;
            }   
        }
    }
    
    
    /**
     * A null item clears currentFile and leaves the editor as it was, while the charts reload with
     * null options. Failures are reported with a context label, and the editor's date markers are
     * refreshed afterwards either way.
     */
    private void selectFile(CurrentDet2VehFile item){
        
        currentFile = item;
        try {
            if(currentFile != null) {
                this.editorController.setOptions(currentFile.inFile, currentFile.opts, this.fileTimeframes);
            }
            
            this.reloadCharts();
        }catch(Exception ex) {
            this.handleError(ex, "DoubleClickedCurrentDet2VehFile");
        }

        this.editorController.setPreviouslySelectedDates(getSelectedDates());
    }
    
    
    
    /**
     * Collects the start date of every queued file that has trim information with a positive start
     * time. The HashSet merges files that start on the same day; for example, two files trimmed on
     * the same date yield one entry.
     */
    private Set<LocalDate> getSelectedDates() {
        
        Set<LocalDate> result = new HashSet<>();
        
        for(CurrentDet2VehFile t : tbCurrentFiles.getItems()) {
            if(t.opts.trimInformation.isSet() && t.opts.trimInformation.info.getStartTime() > 0) {
                result.add(DatePickerHelper.getLocalDate(t.opts.trimInformation.info.getStartTime()).toLocalDate());
            }
        }
        
        return result;
    }
    
    
    /**
     * Rebuilds all rows from the saved script on every call, so the table shows exactly what is on
     * disk. It returns the row instance that was selected before the rebuild, not the newly built
     * equal row.
     */
    protected CurrentDet2VehFile reloadTable() throws Exception{
        convertdetectorfile.ConvertDetectorInstructions scriptToRun = this.getGCFMExecutable(false);  
        
        CurrentDet2VehFile selected = tbCurrentFiles.getSelectionModel().getSelectedItem();
        
        List<CurrentDet2VehFile> files = new ArrayList<>();
        for(GCFMExecutable.GCFMExecutableCommand cmd : scriptToRun) {
            String fileName = convertdetectorfile.ConvertDetectorInstructions.getFilename(cmd);
            RawTrafficDataFilename rtdfn = new RawTrafficDataFilename(fileName);
            DetectionToVehicleAlgorithmConversionOptions opts = convertdetectorfile.ConvertDetectorInstructions.getOpts_NoTimeFrames(cmd);
            // Options come back from the script without timeframes, so each file's timeframes are
            // attached here from fileTimeframes.
            opts.trimInformation.setTimeframes(this.fileTimeframes.apply(rtdfn));
            CurrentDet2VehFile c = new CurrentDet2VehFile(rtdfn, this.fileIn, this.fileOut, opts);
            files.add(c);
        }
        
        // Rows are ordered by CurrentDet2VehFile's natural ordering, so a row's position can
        // change between reloads.
        Collections.sort(files);
        
        // The old selection is found again by equals in the sorted list. For example, a row
        // selected at index 3 that sorts to index 0 is reselected at 0; if no row is equal, the
        // index stays -1 and nothing is selected.
        int selectedIndex = -1;
        if(selected != null) {
            for(int index=0; index<files.size(); index++) {
                if(files.get(index).equals(selected)) {
                    selectedIndex = index;
                    break;
                }
            }
        }
        
        // The old items are replaced in one step, and the saved selection is then applied again by
        // index.
        tbCurrentFiles.getItems().setAll(files);
        
        if(selectedIndex > -1) {
            tbCurrentFiles.getSelectionModel().select(selectedIndex);
        }
        return selected;
    }
    
    

    /**
     * Sets the title from the command count, so five commands give "Convert 5 detection files into
     * vehicles", and stores the project name as the comment. The parent directory is created first
     * so saving into a new project works.
     */
    private void storeScript(convertdetectorfile.ConvertDetectorInstructions scriptToRun) throws Exception {
        scriptToRun.exe.title = "Convert " + scriptToRun.exe.commands.size() + " detection files into vehicles";
        scriptToRun.exe.comment = scriptToRun.project.getProjectName();
        scriptToRun.exe.getSourceFile().getParentFile().mkdirs();
        GCFMScriptInterpreter.saveV2(scriptToRun.exe, scriptToRun.exe.getSourceFile());
    } 
    
   
    
    /**
     * Returns one fixed command name whatever the project. getGCFMExecutable uses it to find the
     * script package, and doConvertAll uses it to run that package.
     */
    private String getScriptCommand(GCFileManagerCurrentProject project) {
      
        return "convertdetectorfiles";
    }
    
    
    /**
     * Each call loads the script from disk again, so callers change a fresh instance and must save
     * it with storeScript. A valid package has its main script compiled; otherwise an empty
     * executable is created over the package's main path. The package directory is only created
     * when createPackageIfNotExist is true.
     */
    private convertdetectorfile.ConvertDetectorInstructions getGCFMExecutable(boolean createPackageIfNotExist) throws Exception {
        GCFileManagerCurrentProject project = this.getCurrentProject();
       
        ScriptPackageLoader packageLoader = new ScriptPackageLoader(project.getKeyFiles().getScriptDir());

        ScriptPackage spkg = packageLoader.getPackageFromCommand(this.getScriptCommand(project));
        
        GCFMExecutable exe = null;
        if(spkg.isValid()) {
            exe = GCFMScriptInterpreter.compileScript(spkg.main, null);  
        }else {
            exe = new GCFMExecutable(spkg.main);
            if(createPackageIfNotExist) {
                spkg.packageDir().mkdirs();
            }
        }
        return convertdetectorfile.newConvertDetectorInstructions(exe, project);
    }
    
    
    /**
     * Queues every project file that shares the current file's station ID. With no current file,
     * the resulting exception is passed to handleError.
     */
    @FXML
    void doAddSelectedStationFiles(ActionEvent event) {
        
        try {
            this.doAddMoreFiles(MultiFileExportFilterEnum.stationID.create(this.currentFile.getStationID()));
            this.reloadTable();
            
        } catch (Exception ex) {
           super.handleError(ex);
        } 
    }

    /**
     * Queues every detector file in the project, using a filter created with a null argument.
     */
    @FXML
    void doAddAllFiles(ActionEvent event) {

        try {
            this.doAddMoreFiles(MultiFileExportFilterEnum.detectorFile.create(null));
        } catch (Exception ex) {
           super.handleError(ex);
        } 
    }
    
    
    /**
     * Files not yet queued are added with their header. Files already queued only have their
     * header updated, so their edited options are kept. The script is saved once, after the loop.
     */
    private  void doAddMoreFiles(Predicate<RawTrafficDataPlusFilenameAndTags> filter ) throws Exception {
        convertdetectorfile.ConvertDetectorInstructions scriptToRun = this.getGCFMExecutable(false);   
        
        MultiFileReceiverList files = scriptToRun.project.getCounts(false, -1, filter);
        
        for(RawTrafficDataPlusFilename f : files) {
            if(!scriptToRun.hasFile(f.fileName.toString())) {
                scriptToRun.pushCommand(f.fileName.toString(), f.header());
            }else {
                scriptToRun.updateHeader(f.fileName.toString(), f.header());
            }
        }
        
        this.storeScript(scriptToRun);
        
        this.reloadTable();
    }

    void doAddMergeFiles(ActionEvent event) {
        
    }

    

    /**
     * Asks for confirmation for each selected file. A cancel stops the loop and skips the table
     * reload, but removals already confirmed stay saved. The script is reloaded for each item, so
     * each save includes the earlier removals, and source files are never deleted.
     */
    @FXML
    void doRemoveSelectedFile(ActionEvent event) {
        
        try {
        for(CurrentDet2VehFile item : tbCurrentFiles.getSelectionModel().getSelectedItems()) {
           
            if(!this.getGCFileManager().popup.confirm("Remove from conversion?",  item.getFilename(), "The source file will not be deleted")) {
                return;
            }
            
            convertdetectorfile.ConvertDetectorInstructions scriptToRun = this.getGCFMExecutable(false);   
            
            boolean didRemove = scriptToRun.removeCommand(item.getFilename());
            
            
            if(didRemove) {
                this.storeScript(scriptToRun);
                super.getGCFileManager().messageLog.info("Removed convertdetectorfile", item.getFilename());
            }
        }

        
        this.reloadTable();
        }catch(Exception ex) {
            super.handleError(ex);
        }
        
    }
  
    
 
    /**
     * Converts each selected file directly, without running the script. Afterwards the first
     * selected file becomes the current file and the editor, charts and date markers refresh. With
     * nothing selected, it returns before reloading.
     */
    @FXML
    void doConvertSelectedFile(ActionEvent event) {
        
        try {
            CurrentDet2VehFile firstItem = null;
            for(CurrentDet2VehFile item : tbCurrentFiles.getSelectionModel().getSelectedItems()) {
                if(firstItem == null) {
                    firstItem = item;
                }
                this.execConvert2Channel(this.getGCFileManager(), item); 
                
            }
            
            if(firstItem == null) {
                return;
            }
            
            this.reloadTable();
            
            this.currentFile = firstItem;
            editorController.setOptions(firstItem.inFile, firstItem.opts, this.fileTimeframes);
            this.reloadCharts();
            this.editorController.setPreviouslySelectedDates(getSelectedDates());
        }catch(Exception ex) {
            super.handleError(ex);
        }
        
    }
    
    
    /**
     * Reads the raw count file bound to the item's filename, writes the converted result into the
     * project's temp directory under the output filename, passes that file to fs.execFile, and
     * imports it into the project. A null item is ignored.
     */
    private void execConvert2Channel(GCFileManager gcfm, CurrentDet2VehFile item)  throws Exception {
        if(item == null) {
            return;
        }

        RawTrafficDataFilename newFile = item.getOutFile();
        
        File gcFilePath = gcfm.getCurrentProject().getTempDir().getFile(newFile.toString());
        File rawFile = gcfm.getCurrentProject().counts().getBoundRawCountFile(item.getFilename());

        Detections2VehiclesHelper.convert(rawFile, item.opts, gcFilePath);    

        gcfm.fs.execFile(gcFilePath);
        gcfm.createFileImportHelper().importGCData(gcFilePath);
    }
    

    /**
     * The script is loaded here only to reach its project for the command name. The screen shrinks
     * before the command is handed to onRunScript, which processes every queued file.
     */
    @FXML
    void doConvertAll(ActionEvent event) {
        if(this.onRunScript == null) {
            return;
        }
        
        try {
            convertdetectorfile.ConvertDetectorInstructions scriptToRun = this.getGCFMExecutable(false);   
            this.shrink();
            this.onRunScript.accept(this.getScriptCommand(scriptToRun.project));
        }catch(Exception ex) {
            
        }
    }
    
   
   
    /**
     * Returns early when no export type or no row is selected. The selected file's filter hours
     * are applied to the editor before export, and the exported file is logged and then opened.
     */
    @FXML
    void doExportSelectedFile(ActionEvent event) {
        ExportSVGEnum svg = cbExportType.getValue();
        
        if(svg == null) {
            return;
        }
        
        File result = null;
        try {
            CurrentDet2VehFile item = tbCurrentFiles.getSelectionModel().getSelectedItem();
            if(item == null) {
                return;
            }
            
            editorController.applyFilterHours(item.opts.trimInformation.filterHours);
            
            result = svg.export(item, this.getCurrentProject());
            
            
            super.getGCFileManager().messageLog.info(result);
            super.getGCFileManager().exec(result);
        }catch(Exception ex) {
            super.handleError(ex);
        }
        
    }
    
    
    /**
     * Adapts the controller's handleError to a Consumer so the chart controllers can report
     * failures.
     */
    static class HandleError implements Consumer<Throwable> {
        private final GCFileManagerAbstractController parent;
        HandleError(GCFileManagerAbstractController p) {
            this.parent = p;
        }
        @Override
        public void accept(Throwable t) {
            parent.handleError(t);
        }
        
    }
    
    
    /**
     * Called by the editor with the edited options for the editor's current file. Removing before
     * pushing leaves exactly one command per file, holding the newest options. Passing true
     * creates the package directory if it is missing.
     */
    static class AddFileToProcessAdapter implements Consumer<DetectionToVehicleAlgorithmConversionOptions> {
        
        private final DetectorToVehicleConversionController parent;
        
        AddFileToProcessAdapter(DetectorToVehicleConversionController p){
            this.parent = p;
        }
        
        @Override
        public void accept(DetectionToVehicleAlgorithmConversionOptions opts) {
            
            String fileName = parent.editorController.getFilename().toString();
            try {
              
                convertdetectorfile.ConvertDetectorInstructions scriptToRun = parent.getGCFMExecutable(true);
                scriptToRun.removeCommand(fileName);
                scriptToRun.pushCommand(fileName, opts);
                parent.storeScript(scriptToRun);
                parent.getGCFileManager().messageLog.info("Added convertdetectorfile", fileName);
                parent.reloadTable();
            }catch(Exception e) {
                parent.handleError(e, "AddFileToProcess"); 
            }
        }
        
    }
  
    
    /**
     * Opens the timeframes window for the file shown in the editor, looked up through the UI state
     * by filename.
     */
    static class ShowTimeframesAdapter implements Consumer<Object> {
        
        private final DetectorToVehicleConversionController parent;
        
        ShowTimeframesAdapter(DetectorToVehicleConversionController p){
            this.parent = p;
        }
        /**
         * Holds the result of the most recent timeframes popup.
         */
        boolean didChange = false;
        @Override
        public void accept(Object caller) {
            FilesTableRowWrapper_File file = parent.getGCFileManager().getUIState().getFileFromName(parent.editorController.getFilename());
            
            didChange = parent.getGCFileManager().popupWindows.showFileTimeframes(file);
        }
        
    }
    
    
    /**
     * Redraws the charts from options that have not been saved, without changing the queue. The
     * second chart gets a null filename, so no converted output file is passed to it.
     */
    static class PreviewFileAdapter implements Consumer<DetectionToVehicleAlgorithmConversionOptions> {
        
        private final DetectorToVehicleConversionController parent;
      
        private PreviewFileAdapter(DetectorToVehicleConversionController p){
            this.parent = p;
        }
        
        @Override
        public void accept(DetectionToVehicleAlgorithmConversionOptions opts) {
            try {
        
                
                boolean metricOrUSC = parent.getEngine().config.nationalConventions.unitsPreferMetric;
                parent.charts1Controller.reloadCharts(opts, parent.editorController.getFilename(), parent.getCurrentProject().getReports(), metricOrUSC);
                parent.charts2Controller.reloadCharts(opts, null, parent.getCurrentProject().getReports(), metricOrUSC);
                
            }catch(Exception ex) {
                parent.handleError(ex);
            }
            
        }
        
    }
    
    /**
     * Handles clicks on one table row. The base class supplies the row's item and the time since
     * the last completed click.
     */
    static class DoubleClickedCurrentDet2VehFile extends MouseDoubleClickHandler<CurrentDet2VehFile> {
        private final DetectorToVehicleConversionController parent;
        public DoubleClickedCurrentDet2VehFile(DetectorToVehicleConversionController p,TableRow<CurrentDet2VehFile> row) {
            super(row);
            this.parent = p;
        }
        
        @Override
        protected void handleFirstClick(CurrentDet2VehFile item) {
            // Example: a click 150 ms after the previous completed click does not reselect, while
            // one 300 ms later does.
            long timeSinceLastClick = this.getTimeSinceLastClickCompleted();
            // only select when this click is not part of a quick succession of clicks
            if(timeSinceLastClick > 200) {
                this.parent.selectFile(item);
            }
        }
        
        @Override
        public void handleDoubleClick(MouseEvent event){
            // The row's input filename is resolved against the project's bound directory and
            // opened through the file manager.
            File path = new File(parent.getCurrentProject().getKeyFiles().getBoundDir(), this.getItem().inFile.toString());
            try {
                parent.getGCFileManager().exec(path);
            }catch(Exception e) {

            }
        }
    }
 
}
