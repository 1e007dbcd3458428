/*
 * Completion callback for background merges: it imports the produced file through the controller's
 * file manager and then queues selection of that file through the file manager's runLater hook.
 */
package solvedex.filemanager.uiactions;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerWorkbenchFiles;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Consumer;

public class SelectFileAfterCompleted implements Consumer<RawTrafficDataPlusFilename> {
    final GCFileManagerWorkbenchFiles parentController;
    SelectFileAfterCompleted(GCFileManagerWorkbenchFiles parentController) {
        this.parentController = parentController;
    }
    
    @Override
    public void accept(RawTrafficDataPlusFilename newGCFile) {
        // Without a controller nothing happens, not even the import.
        if ( this.parentController == null ) return;
        
        parentController.getGCFileManager().createFileImportHelper().importGCData(newGCFile);
        // Selection is deferred through runLater and queued only after importGCData has returned.
        GCFileManager.runLater.accept(() -> {
            parentController.selectFile(newGCFile.fileName);
        });
        
    }
    
}
