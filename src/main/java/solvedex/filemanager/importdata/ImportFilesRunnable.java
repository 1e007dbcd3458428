/*
 * Imports a list of items one by one into the project with a given ID through the engine's
 * importFile service. Each factory fixes what the list holds: loaded data plus file name, blank
 * stations, or files, and doImportFiles picks the import call by the runtime type of each item. A
 * failing item is logged or reported and the loop goes on, then a summary of successes against the
 * total is logged. run() imports with progress shown and then passes onComplete to
 * GCFileManager.runLater. Calling doImportFiles directly skips onComplete and returns the results.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManager;
import solvedex.gcfreader.ImportFileResult;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ImportFilesRunnable implements Runnable {
    private final long projectID;
    /**
     * Wildcard typing lets one class hold any of the three item kinds. An item of another type
     * produces no result and counts as failed in the summary.
     */
    private final List<?> listGcFile;
    private GCFileManager parent;
    private Runnable onComplete;
    /**
     * Passed to every import call in the loop, so by default existing entries are overwritten.
     */
    public boolean overwriteIfExists = true;
    /**
     * Package-private so that ImportUrisRunnable can set it after creation. It is tested with each
     * item's toString after that item, and a false answer stops the remaining items.
     */
    Predicate<Object> userContinue;
    public static ImportFilesRunnable createFromLoadedFiles(GCFileManager p, long projectID, List<RawTrafficDataPlusFilename> listGcFile, Runnable onComplete) {
        ImportFilesRunnable result = new ImportFilesRunnable(projectID,listGcFile);
        result.parent = p;
        result.onComplete = onComplete;
        return result;
    }
    /**
     * No onComplete is set here, so run() passes null to runLater for stations.
     */
    public static ImportFilesRunnable createFromStations(GCFileManager p, long projectID, List<RawTrafficDataStation> stations) {
        ImportFilesRunnable result = new ImportFilesRunnable(projectID,stations);
        result.parent = p;
        return result;
    }
    public static ImportFilesRunnable createFromFiles(GCFileManager p, long projectID, List<File> listGcFile, Runnable onComplete) {
        ImportFilesRunnable result = new ImportFilesRunnable(projectID,listGcFile);
        result.parent = p;
        result.onComplete = onComplete;
        return result;
    }
    private ImportFilesRunnable(long projectID, List<?> listGcFile) {        
        this.projectID = projectID;
        this.listGcFile = listGcFile;
    }
    @Override
    public void run() {
        doImportFiles(true);
        GCFileManager.runLater.accept(onComplete);
    }
    public List<ImportFileResult> doImportFiles(boolean updateProgress) {
        
        final int totalFiles = listGcFile.size();
        parent.messageLog.info("Importing", totalFiles + " files");
        ImportFileResult result;
        if (updateProgress && parent.controller_Main != null) {
            parent.controller_Main.progressBarController.setMainVisible(true);
        }
        List<ImportFileResult> importedResults = new ArrayList<>();
        int count = 0;
        for (Object f : listGcFile) {
            try {
                result = null;
                if (f instanceof File) {
                    File gcFile = ((File) f);
                    // A File that is not a regular file, such as a directory or a missing path, is
                    // skipped without a result and counts as failed.
                    if (gcFile.isFile()) {
                        result = parent.engine.importFile.toProject(projectID, gcFile.getAbsolutePath(), overwriteIfExists);
                        if (result.status != ImportFileResult.Status.success) {
                            parent.messageLog.info("Fail to import", gcFile.getAbsolutePath(), " (Reason: " + result.status + ").");
                        } else {
                            count++;
                        }
                    }
                } else if (f instanceof RawTrafficDataPlusFilename) {
                    RawTrafficDataPlusFilename loadedFile = ((RawTrafficDataPlusFilename) f);
                    result = parent.engine.importFile.toProject(projectID, loadedFile.data, loadedFile.fileName, overwriteIfExists);
                    if (result.status != ImportFileResult.Status.success) {
                        parent.messageLog.info("Fail to import", loadedFile.fileName.toString(), " (Reason: " + result.status + ").");
                    } else {
                        count++;
                    }
                } else if (f instanceof RawTrafficDataStation) {
                    RawTrafficDataStation station = ((RawTrafficDataStation)f);
                    result = parent.engine.importFile.importBlankStationToProject(projectID, station, overwriteIfExists);
                    if (result.status != ImportFileResult.Status.success) {
                        parent.messageLog.info("Fail to import", station.SI.getValue(), " (Reason: " + result.status + ").");
                    } else {
                        count++;
                    }
                }
                // Results with a failure status are also kept, so the returned list holds failed
                // imports alongside successful ones.
                if (result != null) {
                    importedResults.add(result);
                }
            } catch (Exception ex) {
                // An item's exception is reported only when a main controller exists. Either way
                // the loop moves on to the next item.
                if (parent.controller_Main != null) {
                    parent.controller_Main.handleError(ex);
                }
            }
            
            boolean continueImport = true;
            if (updateProgress && totalFiles > 0) {
                // The fraction counts successes only, so after four items of which two succeeded,
                // the bar reads 0.5.
                continueImport = parent.controller_Main.getProgress().test((double) count / totalFiles);
            }
            if (userContinue != null && !userContinue.test(f.toString())) break;
        }
        // With totalFiles 5 and count 3 the message is "Import 5 files. 3 files success, 2 files
        // failed." Items skipped by a stop request count as failed.
        if (count == totalFiles) {
            parent.messageLog.info("Imported", count + " files");
        }else{
            String message = "Import "+totalFiles+" files. "+count+" files success, "+(totalFiles - count)+" files failed.";
            parent.messageLog.info(message);
        }
        if(updateProgress){

            if(parent.controller_Main != null){
                parent.controller_Main.progressBarController.setMainVisible(false);
            }
            // After the bar is hidden, the progress is reset to zero.
            parent.setProgress(0.0);
        }

        return importedResults;
    }
}
