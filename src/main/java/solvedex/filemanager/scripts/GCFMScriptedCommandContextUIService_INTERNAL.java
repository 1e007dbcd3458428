/*
 * Serves as the script command context for running commands inside a GCFileManager without going
 * through its script editor. It uses the file manager's engine, file system and popup error
 * handler. Progress and feedback go to predicates supplied by the caller. Command start and end
 * reach feedback as text. Command errors, and Throwables given to the error consumer, reach
 * feedback as the Throwable object itself. The current project starts null and is built without a
 * file manager reference.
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
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentialsStore;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class GCFMScriptedCommandContextUIService_INTERNAL implements GCFMScriptedCommandContextUIService {
    private final GCFileManager gcfm;
    /**
     * Built once in the constructor around the caller's feedback and progress predicates.
     */
    private final CommandCallback_INTERNAL cb;
    private GCFileManagerCurrentProject currentProject;

    public GCFMScriptedCommandContextUIService_INTERNAL(GCFileManager gcfm, Predicate<Object> feedback, DoublePredicate progress) {
        this.gcfm = gcfm;
        this.cb = new CommandCallback_INTERNAL(feedback, progress);
    }

    @Override
    public FileImportHelper createFileImportHelper() {
        return null;
    }

    @Override
    public boolean removeGCFile(String fileName, boolean needConfirm, boolean reload) throws Exception {
        return false;
    }


    @Override
    public PluginManager getPluginManager() {
        return null;
    }

    @Override
    public GCFileManagerPlugin getUplink() {
        return null;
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
        // Deletes through the engine directly rather than through the file manager.
        getEngine().deleteProject(projectID);
    }

    @Override
    public File buildQuickReport(String qrIndex, String ext) throws Exception {
        BuildTypes buildType = BuildTypes.valueOf(ext);
        // valueOf throws IllegalArgumentException for any ext that is not an exact BuildTypes
        // constant name. Report progress and feedback go to the predicates passed to the
        // constructor.
        return GCFileManagerMainController.buildQuickReport(gcfm, qrIndex, null, buildType, getCommandCallback().getProgress(), getCommandCallback().getFeedback(), null);
    }

    @Override
    public void assertSignedIn() throws SecurityException {
        getEngine().gcSignIn.assertSignedIn();
    }

    @Override
    public long getCurrentProjectID() {
        // Returns 0 while no project has been set, which is the state right after construction.
        return this.currentProject != null ? this.currentProject.getID() : 0;
    }

    @Override
    public void setCurrentProject(PsSingleProject ps) {
        // Passes null rather than gcfm and does not update the count books, so only this service
        // sees the new project.
        this.currentProject = GCFileManagerCurrentProject.createForScripting(null, getEngine(), ps);
    }

    @Override
    public GCFileManagerCurrentProject getCurrentProject() {
        return this.currentProject;
    }

    @Override
    public void debug(Exception ex) {
        // The callback's debug prints the stack trace to standard error.
        cb.debug(ex);
    }

    @Override
    public GCFReaderApplication getEngine() {
        return gcfm.engine;
    }

    @Override
    public InterpretError getErrorInterpreter() {
        return gcfm.popup.handler;
    }

    @Override
    public ImportUrisRunnable newImportUrisToCurrentProject(List<String> uris, Predicate<Object> userContinue, boolean updateProgress) {
        long projectID = getCurrentProjectID();
        // No URI progress listener is passed, whatever updateProgress says.
        return new ImportUrisRunnable(gcfm, projectID, uris, null, userContinue, updateProgress);
    }

    @Override
    public GCFMExecutable.CommandCallback getCommandCallback() {
        return cb;
    }


    /**
     * Sends each Throwable to the parent's feedback predicate and ignores that predicate's return
     * value.
     */
    static class Consumer_Exception implements Consumer<Throwable> {
        final CommandCallback_INTERNAL parent;

        private Consumer_Exception(CommandCallback_INTERNAL p) {
            this.parent = p;
        }

        @Override
        public void accept(Throwable e) {
            parent.feedback.test(e);
        }
    }
    static class CommandCallback_INTERNAL implements GCFMExecutable.CommandCallback {
        private final Predicate<Object> feedback;
        private final Consumer<Throwable> onError;
        private final DoublePredicate progress;

        /**
         * Both predicates are stored as given, with no null check. onError is created last because
         * it keeps a reference to this object to reach feedback.
         */
        public CommandCallback_INTERNAL(Predicate<Object> fb, DoublePredicate pg) {
            this.feedback = fb;
            this.progress = pg;
            this.onError = new Consumer_Exception(this);
        }

        @Override
        public void clearConsole() {
        }

        @Override
        public DoublePredicate getProgress() {
            return progress;
        }

        @Override
        public Predicate<Object> getFeedback() {
            return feedback;
        }

        @Override
        public Consumer<Throwable> getErrorConsumer() {
            return this.onError;
        }

        @Override
        public void onCommandStart(GCFMExecutable exe, int sequenceID, String cmdID) throws UserTerminatedException {
            // The sequence number is shown as received. cmdID "copy" with sequenceID 2 gives
            // "copy.2: start", and completion gives "copy.2: end".
            feedback.test(cmdID + "." + sequenceID + ": start");
        }

        @Override
        public void onCommandComplete(GCFMExecutable exe, int sequenceID, String cmdID, Object response) throws UserTerminatedException {
            feedback.test(cmdID + "." + sequenceID + ": end");
        }

        @Override
        public void onCommandError(GCFMExecutable exe, int sequenceID, String cmdID, Throwable ex) throws UserTerminatedException {
            // Only the Throwable is passed, without cmdID or sequence, so feedback must accept
            // non-String values.
            feedback.test(ex);
        }

        private void debug(Exception ex) {
            // printStackTrace with no argument writes to standard error.
            ex.printStackTrace();
        }
    }
}
