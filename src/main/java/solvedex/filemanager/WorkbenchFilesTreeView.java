/*
 * Wraps a JavaFX TreeTableView of file-manager rows and keeps it in step with the GCFileManager's
 * UI state. The constructor hides the root, binds the tree's root to the UI state and installs a
 * paste-key handler. initSelectionListeners must be called separately so that tree selection is
 * pushed into the fileSelectionManager. reloadFileColumns rebuilds columns from ID lists, and a
 * column listener writes the user's column order back to the current project. Row lookups walk
 * visible rows by index, and static helpers choose a row background colour from a file's tag
 * values.
 */
package solvedex.filemanager;

import solvedex.domod.ImageFileHelper;
import solvedex.domod.TagValues;
import solvedex.gcfreader.config.ConfigurableItem;
import solvedex.gcfreader.config.ConfigurableItems;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

public class WorkbenchFilesTreeView {
    private final TreeTableView<FilesTableRowWrapper> tableFiles;
    private final GCFileManager gcfm;
    private final ColumnChangedListener onColumnsChanged;

    @Override
    public String toString() {
        return "WorkbenchFilesTreeView";
    }

    public WorkbenchFilesTreeView( TreeTableView<FilesTableRowWrapper> tableView,
                                   GCFileManager fileManager) {
        this.tableFiles = tableView;
        this.gcfm = fileManager;
        // Created once so that reloadFileColumns can detach and reattach the same listener
        // instance.
        this.onColumnsChanged = new ColumnChangedListener(this);

        // With the root hidden, visible row index 0 is the first child of the root, which the
        // index loops below work from.
        tableFiles.setShowRoot(false);

        // The UI state supplies the tree's root through this binding, so no items are set here.
        gcfm.getUIState().bindToTree( tableFiles.rootProperty() );
        // Registered on the whole table, so Shortcut+V pressed while the table has focus starts an
        // image import.
        tableFiles.addEventHandler( KeyEvent.KEY_PRESSED, new PasteImageHandler( this ) );
    }
    
    public void refresh() {
        tableFiles.refresh();
    }
    
    public void setExpanded( boolean value ) {   
        // getTreeItem uses visible row indices, so expanding a row shifts the rows after it, and
        // indices past the visible end return null.
        for (int row = 0; row < gcfm.getUIState().numberOfFiles(); row++) {
            TreeItem<FilesTableRowWrapper> item = tableFiles.getTreeItem(row);
            if ( item != null ) {
                item.expandedProperty().set(value);
            }
        }    
    }
    
    /**
     * On Shortcut+V, takes the clipboard image, asks for a station ID, stores the image as JPEG in
     * the images repository, imports it as a GC image file and reloads the file list.
     */
    static class PasteImageHandler implements EventHandler<KeyEvent> {
        /**
         * SHORTCUT_DOWN is Ctrl on Windows and Linux and Cmd on macOS.
         */
        private KeyCodeCombination pastKeyCombination = new KeyCodeCombination(
            KeyCode.V, KeyCombination.SHORTCUT_DOWN );
        private final WorkbenchFilesTreeView parent;
        
        PasteImageHandler( WorkbenchFilesTreeView parent ) {
            this.parent = parent;
        }
        
        public void handle(KeyEvent keyEvent) {
            if (!pastKeyCombination.match(keyEvent) )
                return;
            
            Image image = Clipboard.getSystemClipboard().getImage();
            try {
                doHandle( image, parent.gcfm );
            } catch( Exception e ) {         
            }
        }
       
        private void doHandle( Image image, GCFileManager gcfm ) throws Exception {
            
            // A clipboard with no image yields null and ends the import here.
            if ( image == null )
                return;
                        
            // Without a by-filename images repository there is no folder to write the pasted file
            // to.
            if ( !gcfm.engine.config.getImagesRepository().byfilename.isSet() )
                return;
            
            // The prompt is pre-filled with the selected station's ID, or left empty when no
            // station is selected.
            FilesTableRowWrapper_Station station = gcfm.getUIState().getSelectedStation();
            String stationID = station != null ? station.getStationID() : null;
            stationID = gcfm.popup.prompt(
                "Import Image", "Enter Station ID", stationID, true, null );
            // A null answer from the prompt stops the import before anything is written.
            if ( stationID == null )
                return;
                        
            // The name is "pasted_" followed by the current epoch milliseconds.
            String fileName = "pasted_" + System.currentTimeMillis() + ".jpeg";
            File storeFile = gcfm.engine.config.getImagesRepository().byfilename.toLocalFile(fileName);
            Object stored = ImageFileHelperJavaFX.storeJPEG( image, storeFile );
            // A null result from storeJPEG means nothing was stored, so nothing is imported.
            if ( stored == null )
                return;

            RawTrafficDataPlusFilename rtdfn = ImageFileHelper.newGCImageFile( 
                stationID, fileName );
            gcfm.createFileImportHelper().importGCData(rtdfn);
            // Reloading makes the newly imported image appear as a row.
            gcfm.reloadFiles(true,false);
        }           
    }
        
    /**
     * Each selection change is mirrored into the UI state's fileSelectionManager.
     */
    protected void initSelectionListeners() {
        tableFiles.getSelectionModel().selectedItemProperty().addListener( 
            new TreeSelectionModelListener( gcfm ) );
    }
    
      /**
       * Column IDs are taken from the configurable items in their iteration order.
       */
      protected void reloadFileColumns( ConfigurableItems items ) {

        ArrayList<String> cols = new ArrayList<>();
        for( ConfigurableItem c:  items ) {
            cols.add( c.ID );
        }
        reloadFileColumns( cols );        
    }
      
    protected void reloadFileColumns( Iterable<String> colIDs ) {
 
        // The listener is detached so that setAll below does not write the rebuilt list back into
        // the project's column settings. It is reattached after the rebuild.
        tableFiles.getColumns().removeListener( onColumnsChanged );

        long PERF_ID = gcfm.performanceMonitor.startAction(this, "reloadFileColumns");
 
        ArrayList<TreeTableColumn<FilesTableRowWrapper,?>> fcols = new ArrayList<>();
        for( String col: colIDs ) {
            try {
                // valueOf throws for an ID that is not a FilesCol name, and such IDs are skipped.
                // Recognised columns keep their given order.
                FilesCol fc = FilesCol.valueOf(col);
                fcols.add( fc.createCol(gcfm.resources) );
            } catch ( Throwable e ) {
            }         
        }
       
        tableFiles.getColumns().setAll( fcols );
        tableFiles.getColumns().addListener( onColumnsChanged );

        gcfm.performanceMonitor.endAction(PERF_ID);
    }
   
    public boolean hasColumns() {
       return  tableFiles.getColumns().size() > 0;
    }
    
    public boolean selectFile( RawTrafficDataFilename fileName ) {
        if ( fileName == null )
            return false;
        
        return selectFile( fileName.toString() );
    }
    
    /**
     * Linear scan over visible rows that compares each file row's name string exactly. It selects
     * the first match and returns true. Files inside collapsed groups are not reached.
     */
    public boolean selectFile( String fileName ) {
        
        if ( fileName == null || fileName.length() <  1 )
            return false;
        
        for (int row = 0; row < gcfm.getUIState().numberOfFiles(); row++) {
            TreeItem<FilesTableRowWrapper> item = tableFiles.getTreeItem(row);
            if (item != null) {
                FilesTableRowWrapper wrapper = item.getValue();
                if ( wrapper instanceof FilesTableRowWrapper_File ) {          
                    FilesTableRowWrapper_File file = (FilesTableRowWrapper_File) wrapper;
                    if ( file.fileName.toString().equals(fileName) ) {
                        tableFiles.getSelectionModel().select(row);
                        return true;
                    } 
                }
            }
        }       
       
        return false;
    }
    
   
    /**
     * If row 0 holds a file it is selected, otherwise row 1 is selected. This happens only when
     * numberOfFiles is above 1. With zero files the selection manager is cleared, and with exactly
     * one file nothing changes.
     */
    public void selectFirstFile() {
        
        int size = gcfm.getUIState().numberOfFiles();
        TreeItem<FilesTableRowWrapper> item = null;
        if ( size > 1)
            item = tableFiles.getTreeItem(0);
        
        if ( item != null ) {
            Object firstValue = item.getValue();
            if ( firstValue instanceof FilesTableRowWrapper_File ) {
                tableFiles.getSelectionModel().select(0);
            } else {
                tableFiles.getSelectionModel().select(1);
            }
        } else if( size == 0 ) {
            gcfm.getUIState().fileSelectionManager.clear();
        }
    }
    
    public List<FilesTableRowWrapper_File> getAllFiles() {
        ArrayList<FilesTableRowWrapper_File> result = new ArrayList<>();
         
        // unroll Tree
        for (int row = 0; row < tableFiles.getExpandedItemCount(); row++) {
            TreeItem<FilesTableRowWrapper> item = tableFiles.getTreeItem(row);
            if (item != null) {
                FilesTableRowWrapper wrapper = item.getValue();
                if (wrapper instanceof FilesTableRowWrapper_File) {
                    result.add((FilesTableRowWrapper_File) wrapper);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Copies the table's current column order, as FilesCol names, into the current project's
     * workbench columns whenever the column list changes.
     */
    static class ColumnChangedListener 
           implements ListChangeListener< TreeTableColumn<FilesTableRowWrapper,?> > {
        private final WorkbenchFilesTreeView parent;
        ColumnChangedListener( WorkbenchFilesTreeView parent ) {
            this.parent = parent;
        }
        
        public void onChanged( Change< ? extends TreeTableColumn<FilesTableRowWrapper, ?>> change ) {
        
            // Only the presence of a change is checked, because the whole current list is read
            // afterwards.
            if ( !change.next() )
                return;
            
            List<String> fileCols = new ArrayList<>();
            
            for( TreeTableColumn<FilesTableRowWrapper, ?> column: change.getList() ) {
                // Each column's user data must hold its FilesCol constant for the cast and name()
                // to work.
                FilesCol fcol = (FilesCol) column.getUserData();
                fileCols.add( fcol.name() );
            }
            
            parent.gcfm.getCurrentProject().getWorkbenchColumns().setAll( fileCols );

        }        
    }
    
    // Sync selected file with tree selection
    static class TreeSelectionModelListener implements 
          ChangeListener< TreeItem<FilesTableRowWrapper> > {

        private final  GCFileManager gcfm;
        
        TreeSelectionModelListener( GCFileManager gcfm) {
            this.gcfm = gcfm;
        }
        
        public void changed( ObservableValue<? extends TreeItem<FilesTableRowWrapper>> observable, 
                    TreeItem<FilesTableRowWrapper> oldValue, 
                        TreeItem<FilesTableRowWrapper> newValue ) {
            
            // A cleared selection sets null. Otherwise the row's wrapper is passed on, which may
            // be a station row or a file row.
            if ( newValue == null ) 
                gcfm.getUIState().fileSelectionManager.set(null);
            else
                gcfm.getUIState().fileSelectionManager.set( newValue.getValue() );
        }        
    }
    
        
    /**
     * Only file rows carry tag values, so only they get a tag colour.
     */
    protected static boolean useRowForColors( FilesTableRowWrapper wrapper ) {
        if ( wrapper != null && wrapper instanceof FilesTableRowWrapper_File )
            return true;
        else 
            return false;
    }       
    
    /**
     * Sets an inline CSS background. The style is reset to empty when there is no colour, because
     * rows are reused for other items and would otherwise keep the previous colour.
     */
    protected static void assignColorForRow( FilesTableRowWrapper_File file, TreeTableRow<FilesTableRowWrapper> row ) {
        
        String color = getBackgroundColor.fromTagValues( file.getFileTagValues() );
        if ( color != null ) {
            row.setStyle( "-fx-background-color:" + color );
        } else {
            row.setStyle( "" );
        }        
    }     

    
        
    /**
     * Maps well-known tag IDs to CSS colour strings. Any other ID gives null.
     */
    public static class GetBackgroundColorFromWKTagIDs  implements Function<WKTagIDs, String> {    

        @Override
        public String apply(WKTagIDs id) {
            switch (id) {
                case accepted:
                    return "lightgreen"; // #90EE90
                case recount:
                    return "#FFC0CB"; // pink
                case notlocated:
                    return "#FFA0BA"; // slightly darker pink
                case validtimeframes:
                    return "#FF30FF";
                default:
                    return null;
            }        
        }

        /**
         * Tags are matched by enum ordinal with fixed precedence: accepted, then recount, then
         * notlocated. For example, a file tagged both recount and notlocated gets "#FFC0CB".
         */
        public String fromTagValues(TagValues tagValues) {
        if (tagValues.contains( WKTagIDs.accepted.ordinal() ))
            return apply( WKTagIDs.accepted );
        else if (tagValues.contains( WKTagIDs.recount.ordinal() ))
            return apply( WKTagIDs.recount );
        else if (tagValues.contains( WKTagIDs.notlocated.ordinal() ))
            return apply( WKTagIDs.notlocated );
      
        return null;
        }
    }
    
    /**
     * A single shared instance, used by assignColorForRow.
     */
    public static GetBackgroundColorFromWKTagIDs getBackgroundColor = 
        new GetBackgroundColorFromWKTagIDs();
}
