/*
 * Keeps the file table's selection in three places: a plain station field, an observable selected
 * file and an observable selection of any row. set() updates all three together, so selecting a
 * file clears the station field and selecting a station clears the file. Listeners and the
 * validity binding observe the two properties, and the selected station is taken from the selected
 * file's station whenever a file is selected.
 */
package solvedex.filemanager;

import java.io.File;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Tracks the selected file or station of the file table
 */
public class UIState_FileSelectionManager {
        /**
         * Not observable; only set() changes it, so listeners see station selections only through
         * selectedAny.
         */
        private FilesTableRowWrapper_Station selectedStation;
        private final SimpleObjectProperty<FilesTableRowWrapper_File> selectedFile = new SimpleObjectProperty<>();
        private final SimpleObjectProperty<FilesTableRowWrapper> selectedAny = new SimpleObjectProperty<>();    
        private final UIState parent;

        protected UIState_FileSelectionManager(UIState parent) {
            this.parent = parent;
        }
        
        /**
         * Location of the selected file in the project's bound directory
         */
        public File getFileSrc() {                            
            return getFileSrc(getFile());
        }
                
        /**
         * Location of the given file in its project's bound directory
         */
        public static File getFileSrc(FilesTableRowWrapper_File f) {                            
            // Returns null when there is no file or the file has no current project; otherwise the
            // file's name is resolved against that project's bound directory.
            if (f==null) return null;
            GCFileManagerCurrentProject cp = f.getCurrentProject();
            if (cp==null)
                return null;
            return new File(cp.getKeyFiles().getBoundDir(),f.fileName.toString());
        }        
        
        public FilesTableRowWrapper_File getFile() {
            return selectedFile.get();
        }
        public FilesTableRowWrapper_Station getStation() {
            return selectedStation;
        }
        public FilesTableRowWrapper_Station getSelectedStation() {
            FilesTableRowWrapper_File f = getFile();
            // A selected file's own station takes precedence over the station field, which is null
            // whenever a file is selected.
            return f != null ? f.getStation() : getStation();
        }        
        public FilesTableRowWrapper getAny() {
            return selectedAny.get();
        }
        /**
         * A file row sets the file and nulls the station; a station row does the reverse; any
         * other row nulls both and is held only in selectedAny. selectedAny is set last, so its
         * listeners see the file and station already updated.
         */
        public void set(FilesTableRowWrapper value) {
            long PERF_ID = parent.owner.performanceMonitor.startAction(this,"set");
            if (value==null) {
                selectedStation = null;
                selectedFile.set(null);                    
                selectedAny.set(null);                
            } else {
                if (value instanceof FilesTableRowWrapper_File) {
                    selectedFile.set((FilesTableRowWrapper_File)value);
                } else {
                    selectedFile.set(null);
                }
                if (value instanceof FilesTableRowWrapper_Station) {
                    selectedStation = (FilesTableRowWrapper_Station) value;
                } else {
                    selectedStation = null;
                }
                selectedAny.set(value);                
            }
            parent.owner.performanceMonitor.endAction(PERF_ID);
        }
        
        public void clear() {
            set(null);
        }
        
        /**
         * Property of the selected file, for binding
         */
        public SimpleObjectProperty<FilesTableRowWrapper_File> getFileForBinding() { return selectedFile; }            
                
        /**
         * Binding that is true while nothing is selected
         */
        protected BooleanBinding newIsFileOrStationValidBinding() {
            return new IsFileOrStationValidBinding(this);
        }
        /**
         * Bound to selectedAny, so it is recomputed whenever any row is selected or the selection
         * is cleared.
         */
        static class IsFileOrStationValidBinding extends BooleanBinding  {
            protected final UIState_FileSelectionManager selectionManager;
            private IsFileOrStationValidBinding(UIState_FileSelectionManager selectionManager) {
                this.selectionManager = selectionManager;
                bind(new Observable[]{selectionManager.selectedAny});
            }        
            @Override
            protected boolean computeValue() {
                return selectionManager.selectedAny.get()==null;
            }
        }
        
        protected void addListenerToSelectedFile(ChangeListener<FilesTableRowWrapper_File> listener) {
            selectedFile.addListener(listener);
        }
        protected void addListenerToGeneric(ChangeListener<FilesTableRowWrapper> listener) {
            selectedAny.addListener(listener);
        }
    @Override
    public String toString() {
        return "UIState_FileSelectionManager";
    }
}
