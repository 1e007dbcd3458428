/*
 * Holds the project the user picked and turns its count files into a flat table list, a sorted
 * station list, a summary and a tree for display. Switching projects with setCurrentProject
 * empties all of these, and they stay empty until _reloadFiles runs. _reloadFiles scans the
 * project through a ReceiveRawFiles receiver, which groups file rows under station rows keyed by
 * upper-case station ID. The table and station list are then filled directly. The summary and tree
 * update, followed by the selection restore, run as one ordered batch, either at once or through
 * GCFileManager.runLater.
 */
package solvedex.filemanager;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.SortStringsAsLong;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.project.CountFileSummary;
import solvedex.project.PsScenes;
import solvedex.project.PsSingleProject;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.scenes.ComponentScene;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * Tracks the project that the user selected, updates the Tree view, and handles the table
 */
public class UIState {
    /**
     * Gives access to the engine, plugin manager, sparklines maker, performance monitor and
     * configuration used throughout this class and its nested receivers.
     */
    protected final GCFileManager owner;

    protected UIState(GCFileManager owner) {
        this.owner = owner;
    }

    /**
     * Tracks the current project
     */
    private final SimpleObjectProperty<GCFileManagerCurrentProject> currentProject = new SimpleObjectProperty<>();

    /**
     * Get binding to the GCFileManagerCurrentProject for user-selected project
     */
    public ObservableValue<GCFileManagerCurrentProject> getProject() {
        return currentProject;
    }

    /**
     * Returns null when no project is current; getCurrentProjectID turns that into -1.
     */
    protected PsSingleProject getCurrentProject() {
        GCFileManagerCurrentProject project = currentProject.getValue();
        return project!=null ? project.getPs() : null;
    }

    /**
     * Clears the file table and selection, closes the previous project and makes the given one current
     */
    public GCFileManagerCurrentProject setCurrentProject(PsSingleProject ps, boolean addToRecents) {
        // The table, summary, station list and selection are emptied before the old project is
        // closed, because station rows are built against the project that was current when they
        // were scanned.
        files_and_stations.clear();
        CountFileSummary summary = fileTableSummaryProperty.get();
        if (summary!= null) {
            summary.clear();
        }
        stations.clear();
        fileSelectionManager.set(null);

        GCFileManagerCurrentProject project = currentProject.getValue();
        if (project != null) {            
            // A failure while removing the old project's sparklines is swallowed, so the plugin
            // manager is still told the project closed and the switch goes ahead.
            try {
                owner.sparkLinesMaker.removeProject(project);
            } catch (Exception ignore) {}
            owner.pluginManager.projectWasClosed(project);
        }
        
        GCFileManagerCurrentProject newProject = null;
        // A null project leaves nothing current, and the method returns null.
        if (ps == null) {
            currentProject.set(null);            
        } else {
            newProject = GCFileManagerCurrentProject.createForApplication(owner,ps);
            currentProject.set(newProject);  
            // The recents history is keyed by the project's GC project ID.
            if (addToRecents) owner.engine.history.addRecent(ps.info().getGCProjectID());
        }
        
        return newProject;
    }

    public GCFReaderApplicationUser getUser() {
        return owner.engine.user;
    }

    public long getCurrentProjectID() {
        PsSingleProject currentProject = getCurrentProject();
        // -1 means no project is current, and getSelectedStationScene checks for exactly that
        // value.
        return currentProject != null ? currentProject.info().getGCProjectID() : -1;
    }

    /**
     * Counts station rows as well as file rows, since both live in the same list.
     */
    public int numberOfFiles() {
        return files_and_stations.size();
    }

    /**
     * Stores the tree-like representation of the stations and their files.
     * <p>
     * This is used to draw the tree.
     * <p>
     * Set by _reloadFiles
     */
    private final ObjectProperty<TreeItem<FilesTableRowWrapper>> fileTree = new SimpleObjectProperty<>();

    public void bindToTree(Property<TreeItem<FilesTableRowWrapper>> target) {
        target.bind(fileTree);
    }

    /**
     * Replaced with a fresh summary on each reload by FileTreeSetterRunnable, and cleared in place
     * by setCurrentProject.
     */
    public final SimpleObjectProperty<CountFileSummary> fileTableSummaryProperty = new SimpleObjectProperty<>();

    /**
     * Stores the table-like representation of the files: each station row followed by its file rows
     */
    private final ObservableList<FilesTableRowWrapper> files_and_stations = FXCollections.observableArrayList();
    
    /**
     * Station rows in the same sorted order as the table; getStation searches this list.
     */
    private final List<FilesTableRowWrapper_Station> stations = new ArrayList<>();

    /**
     * Tracks the currently selected file or station.
     */    
    public final UIState_FileSelectionManager fileSelectionManager = new UIState_FileSelectionManager(this);
    
    public FilesTableRowWrapper_Station getSelectedStation() {
        return fileSelectionManager.getSelectedStation();
    }

    /**
     * Linear scan that skips station rows and compares the string forms of the filenames; the
     * first match wins, and null means no row has that name.
     */
    public FilesTableRowWrapper_File getFileFromName(RawTrafficDataFilename file_OD) {
        String fname = file_OD.toString();
        for(FilesTableRowWrapper row : files_and_stations) {
            if (row instanceof FilesTableRowWrapper_File) {
                if (fname.equals(row.getSrc().toString())) {
                    return (FilesTableRowWrapper_File)row;
                }
            }
        }
        return null;
    }

    public FilesTableRowWrapper_File getFileFromName(String fileName) {
        return getFileFromName(new RawTrafficDataFilename(fileName));
    }

    /**
     * Linear, case-insensitive search; the first match is returned, or null if there is none.
     */
    public FilesTableRowWrapper_Station getStation(String stationID_ignorecase) {
        for(FilesTableRowWrapper_Station station : stations) {
            if (station.getStationID().equalsIgnoreCase(stationID_ignorecase)) return station;
        }
        return null;
    }

    /**
     * Given project and the table's selection (via getSelectedStation), this returns us the appropriate ComponentScene scene
     * @return null if no project or no station is selected
     */
    public ComponentScene getSelectedStationScene() throws Exception {
        long projectID = getCurrentProjectID();
        if (projectID==-1)
            return null;
        FilesTableRowWrapper_Station stn = getSelectedStation();
        if (stn==null)
            return null;
        return owner.getStationScene(projectID,stn.getStationID());
    }

    /**
     * Scans the count files of the current project and rebuilds the file table, the station list and the tree.
     * <p>
     * The previous file selection is saved first and restored afterwards if reselectPreviousFile is set,
     * otherwise the selection is cleared.
     *
     * @param runNowOrLater if true the tree and selection updates run immediately, otherwise they are passed to GCFileManager.runLater
     * @return the receiver holding the scanned files, or null if there is no current project
     */
    protected ReceiveRawFiles _reloadFiles(boolean reselectPreviousFile, boolean runNowOrLater) throws Exception {
        // Created before anything is reloaded, so it captures the file selected now and starts the
        // "_reloadFiles" performance action; close() ends that action in the no-project path, and
        // run() ends it otherwise.
        FileSelectionManagerSetterRunnable restoreSelection = new FileSelectionManagerSetterRunnable(this.fileSelectionManager, owner);
        restoreSelection.reselectPreviousFile = reselectPreviousFile;
        GCFileManagerCurrentProject project = currentProject.getValue();
        // With no project, the table, station list and selection are emptied, and null is returned
        // instead of a receiver.
        if (project == null) {
            try {
                //make sure the project table is empty
                files_and_stations.clear();
                stations.clear();
                fileSelectionManager.clear();
            } finally {
                restoreSelection.close();
            }
            return null;
        }
        
        // Files the row filter rejects are still counted in the receiver's tracking, because
        // receive calls completeRead before testing the filter.
        ReceiveRawFiles receiver = new ReceiveRawFiles(this,project.getPs().scenes());
        receiver.filter = project.getWorkbenchRowFilter().getFunction();
        // The receiver is filled here; everything below reads its station map.
        project.counts().iterateRawCountMetaData(receiver);
        
        /*
         * Update data table
         * ----------------------------
         */        
        files_and_stations.setAll(receiver.toList());
        
        // stations in sorted order
        stations.clear();
        // Refilled from the receiver in the same sorted order that toList used for the table.
        stations.addAll(receiver.getStations());
        // The summary counts are copied from the receiver now; the tree itself is built only when
        // the runnable runs.
        FileTreeSetterRunnable treeSetter = new FileTreeSetterRunnable(this,receiver,project.getID());
        WKProjectStatusEnum status = project.getStatus();
        // The summary stores the status enum's name, or null if the project has no status.
        treeSetter.summary.projectStatus = status==null ? null : status.name();

        /*
         * Update file tree
         * ---------------    
         * the tree is set before the selection is restored
         */
        Runnable runnableList = new RunnableList(treeSetter,restoreSelection);

        // true runs the tree and selection updates on the calling thread; otherwise they are
        // handed to runLater. Either way, the tree is set before the selection is restored.
        if (runNowOrLater) {
            runnableList.run();
        } else {
            GCFileManager.runLater.accept(runnableList);
        }

        return receiver;
    }
    
    /**
     * Runs its runnables one after another in constructor order; an exception from one stops the
     * rest.
     */
    static class RunnableList implements Runnable {
        final List<Runnable> runnables = new ArrayList<>();
        private RunnableList() {}
        private RunnableList(Runnable ... targets) {
            for(Runnable r : targets) {
                runnables.add(r);
            }
        }
        @Override
        public void run() {
            for(Runnable r : runnables) {
                r.run();
            }
        }
    }
    /**
     * Publishes the precomputed summary and then the newly built tree into UIState's properties.
     */
    static class FileTreeSetterRunnable implements Runnable {
        final CountFileSummary summary;
        final UIState uistate;
        final ReceiveRawFiles receiver;
        private FileTreeSetterRunnable(UIState owner, ReceiveRawFiles r, long pID) {
            uistate = owner;
            receiver = r;
            summary = new CountFileSummary(pID);
            // The station count is the number of distinct upper-case station IDs; the counter,
            // file, size and no-data counts come from the receiver's TimeTracking.
            summary.numberOfStations = receiver.recsByStationID.size();
            summary.numberOfCounters = receiver.tracking.numberOfCounters;
            summary.numberOfFiles = receiver.tracking.numberOfFiles;
            summary.sizeOfFiles = receiver.tracking.sizeOfFiles;
            summary.filesWithNoData = receiver.tracking.filesWithNoData;
        }
        @Override
        public void run() {
            uistate.fileTableSummaryProperty.setValue(summary);
            uistate.fileTree.set(receiver.toTree(uistate.owner.performanceMonitor));            
        }
    }
    /**
     * Captures the selected file at construction; run() later restores it or clears the selection,
     * reports any exception to the owner, and then ends the performance action.
     */
    static class FileSelectionManagerSetterRunnable implements Runnable, AutoCloseable {
        final FilesTableRowWrapper_File whichFileWasSelected;
        final UIState_FileSelectionManager fileSelectionManager;
        boolean reselectPreviousFile;
        final long PERF_ID;  
        final GCFileManager owner;
        public FileSelectionManagerSetterRunnable(UIState_FileSelectionManager selectionManager, GCFileManager owner) {
            this.whichFileWasSelected = selectionManager.getFile();
            this.fileSelectionManager = selectionManager;
            this.owner = owner;
            PERF_ID = owner.performanceMonitor.startAction(this,"_reloadFiles");
        }
        @Override
        public void run() {
            try {
                exec2();
            } catch (Exception e) {
                owner.handleException(e,this);
            }
            close();            
        }

        /**
         * The previous file is reselected only when both the flag is set and a file was selected.
         * The row set back is the row object captured before the reload; in every other case the
         * selection is cleared.
         */
        private void exec2() {
            if (reselectPreviousFile && whichFileWasSelected!=null) {
                fileSelectionManager.set(whichFileWasSelected);                
            } else {
                fileSelectionManager.clear();
            }
        }
        @Override
        public void close() {
            owner.performanceMonitor.endAction(PERF_ID);
        }            
        @Override
        public String toString() {
            return "FileSelectionManagerSetterRunnable";
        }                    
    }
    
    /**
     * Reuses CountFileSummary's fields as running totals for one scan and adds a start time for
     * measuring elapsed time.
     */
    static class TimeTracking extends CountFileSummary {        
        long Started = 0;
        
        private TimeTracking() {
            super(0);
        }
        
        /**
         * Resets the totals before stamping the start time, so a reused instance does not carry
         * over counts.
         */
        public void start() {
            this.clear();
            Started = System.currentTimeMillis();
        }
        
        /**
         * Every file passed in is counted and sized. Counters come only from timeless header-only
         * files: a station reporting 3 counters adds 3, and one reporting 0 adds 1. Timed files
         * whose header duration is 0 are counted as having no data.
         */
        public void completeRead(RawTrafficDataPlusFilename file) {
            numberOfFiles++;
            sizeOfFiles += file.fileSize;
            if (file.fileName.isTimeless() && file.fileName.fileID==WKTimelessFileID.headeronly.ID) {                
                int counters =  NumberOfCountersAtStation.get(file.header().S);
                this.numberOfCounters += counters > 0 ? counters:1;
            }
            if (!file.fileName.isTimeless() && file.header().S.SR.getDuration()==0) {
                filesWithNoData++;
            }
        }
        public long currentDuration() {
            return System.currentTimeMillis() - Started;
        }
        /**
         * For example, 40 files read over 2000 ms gives 50 ms per file; with no files read it
         * returns 0 rather than dividing by zero.
         */
        public long getMSecsPerRead() {
            return numberOfFiles>0 ? currentDuration() / numberOfFiles : 0;
        }
        @Override
        public String toString() {
            return Long.toString(getMSecsPerRead())+" msecs per file";
        }
    }
    
    /**
     * Receives the count file metadata of a project
     * ... models the file table rows
     */
    static class ReceiveRawFiles implements RawTrafficDataHeaderReceiver {
        /*
         * ----------------------------
         * station rows keyed by upper-case stationID
         * ----------------------------
         */
        final HashMap<String, FilesTableRowWrapper_Station> recsByStationID = new HashMap<>();
        /**
         * Counts every file received before the cutoff and supplies the elapsed time that the
         * cutoff is checked against.
         */
        private final TimeTracking tracking = new TimeTracking();
        private final UIState parent;
        private final PsScenes psScene;
        /**
         * null accepts every file.
         */
        Predicate<RawTrafficDataPlusFilenameAndTags> filter = null;
        /**
         * Workbench load timeout, compared against the elapsed milliseconds of the scan.
         */
        final long CUTOFF;
        /**
         * Moves from normal to useshortcut at most once and never goes back; didCutoff reports
         * whether that happened.
         */
        private ReceiveResponse response = ReceiveResponse.normal;
        public boolean didCutoff() {
            return response!=ReceiveResponse.normal;
        }
        private ReceiveRawFiles(UIState uiState, PsScenes psScene) {
            this.parent = uiState;
            this.psScene = psScene;            
            CUTOFF = uiState.owner.engine.config.getWorkbenchConfig().workbenchLoadFileTimeout;
            
        }
        @Override
        public boolean onStart(int numberOfFiles) {    
            tracking.start();
            return true;
        }

        @Override
        public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags fileInfo) {
            FilesTableRowWrapper_File file = null;
            FilesTableRowWrapper_Station station = null;
            // Before the cutoff, each file is tracked, filtered, given its camera image and
            // grouped. Once the cutoff is reached, later files become cutoff rows, skipping
            // tracking, the filter and the image lookup, and the shortcut response is returned for
            // them.
            if (response==ReceiveResponse.normal) {
                tracking.completeRead(fileInfo);            
                if (filter!=null) {
                    // A rejected file gets no row, but it has already been counted by
                    // completeRead.
                    if (!filter.test(fileInfo)) {
                        return response;
                    }
                }
                file = new FilesTableRowWrapper_File(fileInfo);               
                
                try {
                    // If the camera image lookup fails, the row simply has no image and the scan
                    // continues.
                    SolveDexProjectVideoFile image = psScene.getCameraDefaultImage(fileInfo.getStationID(), file.getSerial());
                    file.setImg(image);

                } catch (Exception e) {
                    //no big deal
                }                

                //----------------
                //group the file under its station
                //----------------
                station = getOrCreateStationFile(file);
                
                // Checked after each full row, so the file that crosses the limit still gets a
                // full row. With a cutoff of 5000 and 5200 ms elapsed, every later file becomes a
                // cutoff row.
                if (tracking.currentDuration()>CUTOFF) {
                    response=ReceiveResponse.useshortcut;
                }
            } else {
                file = new FilesTableRowWrapper_CutoffFile(fileInfo);  
                station = getOrCreateStationFile(file);
            }
            return response;
        }
        /**
         * The first file seen for an upper-case station ID creates that station row, seeded with
         * the file; later files are added to it, so "a1" and "A1" share one row. With no current
         * project, no station is created, the file is not grouped, and null is returned.
         */
        private FilesTableRowWrapper_Station getOrCreateStationFile(FilesTableRowWrapper_File file) {
            String stnID = file.getStationIDUpperCase();
            FilesTableRowWrapper_Station result = recsByStationID.get(stnID);
            if (result==null) {
                GCFileManagerCurrentProject project = parent.currentProject.getValue();
                if (project != null) {
                    result = new FilesTableRowWrapper_Station(file,parent.owner.sparkLinesMaker,project);
                    recsByStationID.put(stnID,result);
                }
            } else {
                result.add(file);
            }
            return result;
        }
        /**
         * IDs are sorted with SortStringsAsLong only when every ID parses as a long. A single ID
         * such as "A1" makes all of them sort as plain strings, where "10" comes before "2".
         */
        private List<String> getStationIDs() {
            ArrayList<String> stationIDs = new ArrayList<>();
            stationIDs.addAll(recsByStationID.keySet());
            Comparator<String> sorting = new SortStringsAsLong();
            for(String stationID : stationIDs) {
                try {
                    Long.parseLong(stationID);
                } catch (Exception ex) {
                    sorting = null;
                    break;
                }
            }
            if (sorting!=null) {
                Collections.sort(stationIDs, sorting);
            } else {
                Collections.sort(stationIDs);
            }
            return stationIDs;
        }
        /**
         * Each station row is followed by its files from getFiles(false), while toTree uses
         * getFiles(true), so the table and the tree may list a station's files differently.
         */
        public List<FilesTableRowWrapper> toList() {
            List<String> stationIDs = getStationIDs();
            ArrayList<FilesTableRowWrapper> result = new ArrayList<>();
            for(String stationID : stationIDs) {
                FilesTableRowWrapper_Station stationRec = recsByStationID.get(stationID);
                result.add(stationRec);
                for (FilesTableRowWrapper_File fileRec : stationRec.getFiles(false)) {
                    result.add(fileRec);
                }
            }
            return result;
        }
        public List<FilesTableRowWrapper_Station> getStations() {
            List<String> stationIDs = getStationIDs();
            ArrayList<FilesTableRowWrapper_Station> result = new ArrayList<>();
            for(String stationID : stationIDs) {
                FilesTableRowWrapper_Station stationRec = recsByStationID.get(stationID);
                result.add(stationRec);
            }
            return result;
        }
                
        /**
         * The root item has no value. Its children are expanded station items, each with one leaf
         * per file, and building them is timed under "toTree".
         */
        private TreeItem<FilesTableRowWrapper> toTree(GCFMPerformanceMonitor perfMonitor) {
            long PERF_ID = perfMonitor.startAction(this,"toTree");
            TreeItem<FilesTableRowWrapper> result = new TreeItem<>();
            List<String> stationIDs = getStationIDs();
            for(String stationID : stationIDs) {
                FilesTableRowWrapper_Station stationRec = recsByStationID.get(stationID);
                TreeItem<FilesTableRowWrapper> item = new TreeItem<>(stationRec);  
                item.setExpanded(true);
                result.getChildren().add(item);
                for (FilesTableRowWrapper_File fileRec : stationRec.getFiles(true)) {
                    item.getChildren().add(new TreeItem<>(fileRec));
                }
            }
            perfMonitor.endAction(PERF_ID);
            return result;
        }                    
        @Override
        public String toString() {
            return "ReceiveRawFiles["+recsByStationID.size()+"]";
        }                    
    }       
    
}
