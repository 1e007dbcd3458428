/*
 * Serves as the script command context for command-line runs. It holds the engine and error
 * interpreter it is given and keeps its own current project, starting with none. All console
 * output goes through one nested callback. That callback's progress, feedback and error handlers
 * share its PrintStream, and each line they write starts with "SCRIPT" and a millisecond
 * timestamp. Nothing is written until setOutput supplies a stream.
 */
package solvedex.filemanager.scripts;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.InterpretError;
import solvedex.filemanager.PluginManager;
import solvedex.filemanager.countbooks.plugin.BuildTypes;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.importdata.ImportUrisRunnable;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentialsStore;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class GCFMScriptedCommandContextUIService_CLI implements GCFMScriptedCommandContextUIService {
    public final GCFReaderApplication engine;
    private InterpretError errorInterpreter;
    /**
     * Stays null until setCurrentProject is called, and getCurrentProjectID reports 0 while it is
     * null.
     */
    private GCFileManagerCurrentProject currentProject;

    public GCFMScriptedCommandContextUIService_CLI(GCFReaderApplication e, InterpretError err) {
        this.engine = e;
        this.errorInterpreter = err;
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
        return null;
    }

    @Override
    public GCCredentialsStore getCredentialsStore(String id) {
        return engine.getCredentialsManager().getCredentialsStore(id);
    }

    @Override
    public void deleteProject(long projectID) throws Exception {
    }

    @Override
    public File buildQuickReport(String qrIndex, String ext) throws Exception {
        BuildTypes buildType = BuildTypes.valueOf(ext);
        final Object gcfm = null;
        final Object plugin = null;
        return null;
    }

    @Override
    public void assertSignedIn() throws SecurityException {

    }

    @Override
    public long getCurrentProjectID() {
        // Returns 0 when no project has been set yet, so callers get a number instead of a
        // NullPointerException.
        return this.currentProject != null ? this.currentProject.getID() : 0;
    }

    @Override
    public void setCurrentProject(PsSingleProject ps) {
        // Passes null as the first argument because this service holds no GCFileManager, and
        // replaces any project set earlier.
        this.currentProject = GCFileManagerCurrentProject.createForScripting(null, this.engine, ps);
    }

    @Override
    public GCFileManagerCurrentProject getCurrentProject() {
        return this.currentProject;
    }

    @Override
    public void debug(Exception ex) {
        // Delegates to the callback's debug method, whose body is empty, so nothing is printed
        // here.
        cb.debug(ex);
    }

    @Override
    public GCFReaderApplication getEngine() {
        return engine;
    }

    @Override
    public InterpretError getErrorInterpreter() {
        return errorInterpreter;
    }

    @Override
    public ImportUrisRunnable newImportUrisToCurrentProject(List<String> uris, Predicate<Object> userContinue, boolean updateProgress) {
        return null;
    }

    /**
     * Field initializers run before the constructor body, so this single callback exists before
     * any method can reach it despite its position in the class.
     */
    private final CLICommandCallbackImpl cb = new CLICommandCallbackImpl();

    @Override
    public GCFMExecutable.CommandCallback getCommandCallback() {
        return cb;
    }

    public void setOutput(PrintStream out) {
        // Until this is called, out is null and every println is dropped. Passing null silences
        // output again.
        cb.out = out;
    }

    public PrintStream getOutput() {
        return cb.out;
    }


    /**
     * Reports progress as a whole percentage and returns true for every value.
     */
    static class CLICommandCallbackImpl_Progress implements DoublePredicate {
        final CLICommandCallbackImpl parent;

        private CLICommandCallbackImpl_Progress(CLICommandCallbackImpl p) {
            this.parent = p;
        }

        @Override
        public boolean test(double fractionComplete) {
            // The int cast truncates, so 0.456 prints "45%" and 0.999 prints "99%".
            parent.println(((int) (fractionComplete * 100)) + "%");
            return true;
        }
    }
    /**
     * Throwables print as "Error " plus their toString, followed by a stack trace. Any other value
     * goes through println, which skips null. Returns true in every case.
     */
    static class CLICommandCallbackImpl_Feedback implements Predicate<Object> {
        final CLICommandCallbackImpl parent;

        private CLICommandCallbackImpl_Feedback(CLICommandCallbackImpl p) {
            this.parent = p;
        }

        @Override
        public boolean test(Object value) {
            if (value instanceof Throwable ex) {
                parent.println("Error " + ex);
                // The stack trace is written only when a stream is set, matching the null check in
                // println.
                if (parent.out != null) {
                    ex.printStackTrace(parent.out);
                }
            } else {
                parent.println(value);
            }
            return true;
        }
    }
    /**
     * Forwards errors to the parent's feedback handler, so they print the same way as Throwables
     * sent as feedback.
     */
    static class CLICommandCallbackImpl_Error implements Consumer<Throwable> {
        final CLICommandCallbackImpl parent;

        private CLICommandCallbackImpl_Error(CLICommandCallbackImpl p) {
            this.parent = p;
        }

        @Override
        public void accept(Throwable e) {
            parent.feedback.test(e);
        }
    }
    /**
     * Owns the output stream. The three handlers are built with a reference to this object in
     * field initializers, and being nested, they reach its private out field and println method.
     */
    static class CLICommandCallbackImpl implements GCFMExecutable.CommandCallback {
        private PrintStream out;
        private final DoublePredicate progress = new CLICommandCallbackImpl_Progress(this);
        private final Predicate<Object> feedback = new CLICommandCallbackImpl_Feedback(this);
        private final Consumer<Throwable> onError = new CLICommandCallbackImpl_Error(this);

        /**
         * Builds lines such as "SCRIPT <ISO-8601 time with milliseconds> [1] copy Exec". Output is
         * dropped when there is no stream or the value is null.
         */
        private void println(Object value) {
            if ((out != null) && (value != null)) {
                StringBuilder line = new StringBuilder("SCRIPT ");
                line.append(RawFmtUtils.ISO8601_MSECS_format(System.currentTimeMillis()));
                line.append(' ');
                line.append(value);
                out.println(line.toString());
            }
        }

        protected void debug(Exception ex) {
        }

        @Override
        public void clearConsole() {
        }

        @Override
        public DoublePredicate getProgress() {
            return progress;
        }

        @Override
        public Consumer<Throwable> getErrorConsumer() {
            return onError;
        }

        @Override
        public void onCommandStart(GCFMExecutable exe, int sequenceID, String cmdID) throws UserTerminatedException {
            printCommand("Exec", sequenceID, cmdID, null);
        }

        @Override
        public void onCommandComplete(GCFMExecutable exe, int sequenceID, String cmdID, Object response) throws UserTerminatedException {
            printCommand("Complete", sequenceID, cmdID, response);
        }

        @Override
        public void onCommandError(GCFMExecutable exe, int sequenceID, String cmdID, Throwable ex) throws UserTerminatedException {
            // getMessage may be null, and then the line ends at "Error" with no colon part.
            printCommand("Error", sequenceID, cmdID, ex.getMessage());
        }

        /**
         * The sequence number is shown one-based. sequenceID 0 with cmdID "copy" gives "[1] copy
         * Exec", and a "done" response gives "[1] copy Complete: done". println then adds the
         * SCRIPT prefix and timestamp.
         */
        private void printCommand(String eventID, int sequenceID, String cmdID, Object message) {
            StringBuilder line = new StringBuilder();
            line.append('[');
            line.append(sequenceID + 1);
            line.append("] ");
            line.append(cmdID);
            line.append(' ');
            line.append(eventID);
            if (message != null) {
                line.append(": ");
                line.append(message.toString());
            }
            println(line.toString());
        }

        @Override
        public Predicate<Object> getFeedback() {
            return feedback;
        }
    }
}
