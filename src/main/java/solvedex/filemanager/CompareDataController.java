/*
 * Compares numeric report charts across several traffic files in a tab pane. addReport adds one
 * tab per report, and each tab stacks a label and a chart for every compared file. Each addReport
 * or addFile call rebuilds every tab from the report cache, so init must supply the reports and
 * cache first. Closing a tab calls removeReport through the shared OnClosedOneTab handler, and
 * when the last tab goes the controller clears itself and closes. ReportsForOneFileTabData offers
 * the opposite layout: each report in comparedReports for a single file.
 */
package solvedex.filemanager;

import solvedex.filemanager.filedisplaytabs.FileDisplayTabBuilder;
import solvedex.filemanager.filedisplaytabs.NumericChartTabData;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.gcfreader.reports.GCFReaderApplicationReportsCache;
import solvedex.gcfreader.reports.ReportDataAndOptionsFromCache;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class CompareDataController extends GCFileManagerAbstractController {

   @FXML private TabPane tabPane;
   
   /**
    * Tab data kept in the order the tabs were added; recompute rebuilds them in this order.
    */
   private final List<FilesForOneReportTabData> reportTabData = new ArrayList<>();
   /**
    * Files shown in each report tab, in the order they were added; duplicates are rejected by
    * addFile.
    */
   private final List<RawTrafficDataFilename> comparedFiles = new ArrayList<>();
   private final List<NumericReportID> comparedReports= new ArrayList<>();
    private GCFReaderApplicationReports _reports;
    private GCFReaderApplicationReportsCache _cache;
   /**
    * One handler is shared by all tabs; it tells them apart by the tab's id.
    */
   private OnClosedOneTab closeTabEvent;
    
    
    public CompareDataController() {
        closeTabEvent = new OnClosedOneTab(this);
    }
    @FXML
    public void initialize() {   
        setNodeForAdjustingPopup(tabPane);
    }
    
    /** Holds data controlled by this controller for ONE tab. */
    static abstract class TabData implements AutoCloseable {
        public final CompareDataController parent;
        public final Tab tabControl;
        
        private ScrollPane scrollPane;
        private final VBox vBox;
        
        private TabData(Tab tab, CompareDataController parentController) {
            
            parent = parentController;
            tabControl = tab;
            scrollPane = new ScrollPane();
            // set properties
            {
                // Fitting to both sizes makes the VBox, and so the charts, stretch to the tab's
                // width and height.
                scrollPane.setFitToHeight(true);
                scrollPane.setFitToWidth(true);
                scrollPane.setLayoutX(14.0);
                scrollPane.setLayoutY(16.0);
            }
            
            vBox = new VBox();
            scrollPane.setContent(vBox);
            
            tabControl.setContent(scrollPane);
        }
        
        /**
         * A full-width label with a thin top border, used as a heading that separates one chart
         * from the next.
         */
        protected Label createLabel(String text) {
            Font font = new Font("Verdana", 16.0);
            Label label = new Label(text);
            label.setMinHeight(30.0);
            label.setAlignment(Pos.BOTTOM_CENTER);
            label.setMaxWidth(Double.POSITIVE_INFINITY);
            label.setStyle("-fx-border-color: silver; -fx-border-width: 1 0 0 0;");
            label.setFont(font);    
            return label;
        }
       
        
        /**
         * Used to find a tab's data from the id string stored on the Tab.
         */
        protected abstract boolean match(String id);
        
        /** When inheriting class, must add the chart to "target" */
        protected abstract void recompute(Pane target) throws Exception ;
        
        /**
         * Emptying the box first keeps repeated recomputes from stacking duplicate charts.
         */
        private void recompute() throws Exception {
            vBox.getChildren().clear();
            recompute(vBox);
        }
        
        /**
         * Only empties the box; the Tab itself is removed from the pane elsewhere.
         */
        @Override
        final public void close() {
            vBox.getChildren().clear();
        }
   }
    
    /**  Shows different reports for the same file */
    static class ReportsForOneFileTabData extends TabData {
        public final RawTrafficDataFilename file;
        
       private ReportsForOneFileTabData(RawTrafficDataFilename f, Tab tab, CompareDataController parentController) {
            super(tab,parentController);
            file = f;
        }
        
        @Override
        protected boolean match (String ID) {
            // File names are compared ignoring case.
            return file.toString().equalsIgnoreCase(ID);
        }

        @Override
        protected void recompute(Pane target) throws Exception {
            // One label and one chart per report, each built from the cache for this tab's file.
            for (NumericReportID ID : parent.comparedReports) {
                Label label = createLabel(ID.getTitle());
                ReportDataAndOptionsFromCache r = parent._reports.getNumericReportDataFromCache(ID.name(), file,parent._cache);
                NumericChartTabData nrtd = FileDisplayTabBuilder.createNumericChartPlain(r.reportData,r.createOpts(),r.markers,file,parent._reports);
                target.getChildren().add(label);
                target.getChildren().add(nrtd.getChart());
            }      
        }
    }
    
    /**  Shows one report for different files */
    static class FilesForOneReportTabData extends TabData{
        public final NumericReportID ID;
       
        private FilesForOneReportTabData(NumericReportID id, Tab tab, CompareDataController parentController) {
            super(tab,parentController);
           ID=id;
        }
        
        @Override
        protected boolean match(String id) {
            // Compares the report's name exactly, case included.
            return ID.name().equals(id);
        }

        @Override
        protected void recompute(Pane target) throws Exception {
            // One label and one chart per compared file, so adding a file adds a chart to every
            // report tab on the next recompute.
            for (RawTrafficDataFilename f : parent.comparedFiles) {
                Label label = createLabel(f.toStringNoExt());
                ReportDataAndOptionsFromCache r = parent._reports.getNumericReportDataFromCache(ID.name(), f,parent._cache);
                NumericChartTabData nrtd = FileDisplayTabBuilder.createNumericChartPlain(r.reportData,r.createOpts(),r.markers,f,parent._reports);
                target.getChildren().add(label);
                target.getChildren().add(nrtd.getChart());
            }
        }
    }
    
    public void init(GCFReaderApplicationReports r, GCFReaderApplicationReportsCache c) {
        _reports = r;
        _cache=c;
    }
    
    /**
     * Rebuilds every tab; an exception from one tab stops the tabs after it from being rebuilt.
     */
    public void recompute() throws Exception{
        
        for (TabData tabData : reportTabData) {
            tabData.recompute();
        }
    }
    
    /**
     * Empties every tab's box before dropping the lists and removing all tabs from the pane.
     */
    public void clear() {
        // remove all reports 
        for (TabData t : reportTabData)
            t.close();
        reportTabData.clear();
        comparedFiles.clear();
        comparedReports.clear();
        tabPane.getTabs().clear();
        
    }
    
    /** If the file is already compared, only recomputes */
    public void addFile(RawTrafficDataFilename file) throws Exception{
        // Files are matched with equals; a file already present only triggers a recompute.
        for (RawTrafficDataFilename f : comparedFiles) {
            if (f.equals(file)) {
                recompute();
                return;
            }
        }
        comparedFiles.add(file);
        recompute();
    }
    
     /** Recomputes only if the file was found; closes when no report tabs remain */
    private void removeFile(RawTrafficDataFilename file) throws Exception {
        boolean didFind=false;
        for (RawTrafficDataFilename f : comparedFiles) {
            if (f.equals(file)) {
                comparedFiles.remove(f);
                didFind=true;
                break;
            }
        }
        // With no report tabs left, the controller clears and closes whether or not the file was
        // found.
        if (reportTabData.size()==0) {
            clear();
            super.close();
            return;
        }
        
        
        if (didFind) 
            recompute();
    }
    
    /**
     * Called from the tab-close handler with the closed tab's id; the matching tab data is dropped
     * from the list and its box emptied.
     */
    private void removeReport(String id) throws Exception {
        boolean didFind=false;
        for (TabData t : reportTabData) {
            if (t.match(id)) {
                reportTabData.remove(t);
                t.close();
                didFind=true;
                break;
            }
        }
        // Closing the last tab clears all state and closes the controller instead of recomputing.
        if (reportTabData.size()==0) {
            clear();
            super.close();
            return;
        }
        
        if (didFind) 
            recompute();
    }
    
    
    /**
     * Adding a report whose tab already exists only recomputes; otherwise a tab titled with the
     * report's title is created and all tabs are rebuilt.
     */
    public void addReport(NumericReportID id) throws Exception{
        // if already done, then recompute
        for (TabData t : reportTabData) {
            if (t.match(id.name())) {
                recompute();
                return;
            }
        }
        Tab tabControl = new Tab(id.getTitle());
        // The id set here is what OnClosedOneTab later passes to removeReport to find this tab's
        // data.
        tabControl.setId(id.toString());
        // Every tab shares the single handler created in the constructor.
        tabControl.setOnClosed(closeTabEvent);
        tabPane.getTabs().add(tabControl);
        
        FilesForOneReportTabData t = new FilesForOneReportTabData (id,tabControl,this);
        reportTabData.add(t);
        
        recompute();
    }
    
    
    /** On closing a tab, removes its report from the list controlled by this controller */
    static class OnClosedOneTab implements EventHandler<Event> {
        private final CompareDataController parent;
        public OnClosedOneTab(CompareDataController parentController) {
            parent=parentController;
        }

        @Override
        public void handle(Event event) {
            // Only close events coming from a Tab are handled; exceptions from removeReport go to
            // handleError rather than out of the event handler.
            if (event.getSource() instanceof Tab) {
                Tab t = (Tab)event.getSource();
                try {
                    parent.removeReport(t.getId());
                } catch (Exception e) {
                    parent.handleError(e);
                }

            }
        }
    } 
}
