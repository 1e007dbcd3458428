/*
 * Callback given a saved file: it queues, through GCFileManager.runLater, an import of just that
 * file. The import uses the file manager that GCFBrowserPlugin.init stored in a static field, so
 * that plugin must have been initialized before the queued task runs.
 */
package solvedex.filemanager.plugins.gcfbrowser;

import solvedex.filemanager.GCFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

public class AfterSavedGCF implements Consumer<File>
{
    @Override
    public void accept(File gcfFile)
    {
        GCFileManager.runLater.accept(new ImportOneFile(gcfFile));
    }

    static class ImportOneFile implements Runnable
    {
        private final File gcFile;

        private ImportOneFile(File f)
        {
            this.gcFile = f;
        }

        @Override
        public void run()
        {
            // Wraps the single file in a list, because importSelected is given a list.
            ArrayList<File> files = new ArrayList<>();
            files.add(gcFile);
            GCFBrowserPlugin.gcfman.createFileImportHelper().importSelected(files);
        }
    }
}
