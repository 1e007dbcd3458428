/*
 * Connects a running GCFileManager to the script command context. Most calls forward to the file
 * manager or to its engine, plugin manager, file system or popup error handler. Command progress
 * and feedback come from the file manager's script editor callback, so they appear wherever that
 * callback writes. The current project is given at construction. When it is replaced, the new
 * project is also pushed into the count books.
 */
package solvedex.filemanager.scripts;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.GCFileManagerMainController;
import solvedex.filemanager.InterpretError;
import solvedex.filemanager.PluginManager;
import solvedex.filemanager.countbooks.plugin.BuildTypes;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.importdata.ImportUrisRunnable;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfuri.get.GCFUriGetListener;
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentialsStore;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public class GCFMScriptedCommandContextUIService_GCFM implements GCFMScriptedCommandContextUIService {
    protected final GCFileManager gcfm;
    /**
     * Must be non-null before getCurrentProjectID is called, because that method dereferences it
     * without a check.
     */
    private GCFileManagerCurrentProject currentProject;

    public GCFMScriptedCommandContextUIService_GCFM(GCFileManager parent, GCFileManagerCurrentProject cp) {
        this.gcfm = parent;
        this.currentProject = cp;
    }

    @Override
    public FileImportHelper createFileImportHelper() {
        return gcfm.createFileImportHelper();
    }

    @Override
    public boolean removeGCFile(String fileName, boolean needConfirm, boolean reload) throws Exception {
        int result = gcfm.removeGCFile(fileName, needConfirm, reload);
        // Only a positive count from the file manager counts as success. Zero or a negative value
        // returns false.
        return result > 0;
    }

    @Override
    public PluginManager getPluginManager() {
        return gcfm.pluginManager;
    }
    @Override
    public GCFileManagerFileSystem getFS() {
        return this.gcfm.fs;
    }

    @Override
    public GCCredentialsStore getCredentialsStore(String id) {
        return getEngine().getCredentialsManager().getCredentialsStore(id);
    }

    @Override
    public void deleteProject(long projectID) throws Exception {
        gcfm.deleteProject(projectID);
    }

    @Override
    public File buildQuickReport(String qrIndex, String ext) throws Exception {
        // valueOf matches the exact enum constant name and throws IllegalArgumentException for any
        // other text, before any report work starts.
        BuildTypes buildType = BuildTypes.valueOf(ext);
        // Progress and feedback come from the script editor callback, so report building reports
        // there.
        return GCFileManagerMainController.buildQuickReport(gcfm, qrIndex, null, buildType, getCommandCallback().getProgress(), getCommandCallback().getFeedback(), null);
    }

    @Override
    public void assertSignedIn() throws SecurityException {
        getEngine().gcSignIn.assertSignedIn();
    }

    @Override
    public GCFReaderApplication getEngine() {
        return gcfm.engine;
    }

    @Override
    public InterpretError getErrorInterpreter() {
        return this.gcfm.popup.handler;
    }

    @Override
    public long getCurrentProjectID() {
        return this.currentProject.getID();
    }

    @Override
    public void setCurrentProject(PsSingleProject ps) {
        // The new project is created before it is handed to the count books, so both hold the same
        // instance.
        this.currentProject = GCFileManagerCurrentProject.createForScripting(gcfm, getEngine(), ps);
        this.gcfm.getCountBooks().setCurrentProject_KLUDGE(this.currentProject);
    }

    @Override
    public GCFileManagerCurrentProject getCurrentProject() {
        return this.currentProject;
    }


    @Override
    public void debug(Exception ex) {
        gcfm.debug(ex);
    }

    @Override
    public ImportUrisRunnable newImportUrisToCurrentProject(List<String> uris, Predicate<Object> userContinue, boolean updateProgress) {
        long projectID = getCurrentProjectID();
        CallbackForUriImpl callback = null;
        // The listener is built only when progress updates are requested. Otherwise null goes to
        // ImportUrisRunnable.
        if (updateProgress) {
            callback = new CallbackForUriImpl();
        }
        return new ImportUrisRunnable(gcfm, projectID, uris, callback, userContinue, updateProgress);
    }

    @Override
    public GCFileManagerPlugin getUplink() {
        return this.gcfm.getUplink();
    }

    @Override
    public GCFMExecutable.CommandCallback getCommandCallback() {
        return gcfm.getScriptEditorCallback();
    }

    /**
     * Listener that ignores onStart and returns true from every onProgress call.
     */
    static class CallbackForUriImpl implements GCFUriGetListener {
        @Override
        public void onStart(int levels) {
        }

        @Override
        public boolean onProgress(int levelID, double fraction) {
            return true;
        }
    }
}
