/*
 * Imports GCF files as a batch. importFiles hands the whole list to an ImportFilesRunnable and
 * copies its results into an array, and importFile wraps one file in a list and takes the same
 * batch path.
 */
package solvedex.filemanager.importdata;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.ImportFileResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

public class Import_GCF extends Import_AbstractHelper {

    @Override
    public ImportFileResult[] importFiles(GCFileManagerCurrentProject proj, List<File> gcFiles, Predicate<Object> userContinue, BiConsumer<Throwable,File> onError) {
        
        if(gcFiles.size()==0) {
            return new ImportFileResult[0];
        }

        // userContinue is set on the runnable after it is created and before doImportFiles;
        // onError is not passed on.
        ImportFilesRunnable importThread = ImportFilesRunnable.createFromFiles(gcfm, proj.getID(), gcFiles, null);
        importThread.userContinue = userContinue;
        List<ImportFileResult> imported = importThread.doImportFiles(true);
        ImportFileResult[] result = new ImportFileResult[imported.size()];
        imported.toArray(result);
        return result;
    }

    @Override
    public ImportFileResult[] importFile(GCFileManagerCurrentProject proj, File f, Predicate<Object> userContinue) throws Exception {
        List<File> gcFiles = new ArrayList<>();
        gcFiles.add(f);
        // onError is null here, and the override above does not use it.
        return importFiles(proj, gcFiles, userContinue, null);
    }
}
