/*
 * Holds a compiled script: metadata, settings, an ordered command list and a context that owns its
 * system variables, and runs it. The push methods check their input, resolve each command name by
 * reflection to a command class in this package or else to a call of another script, and append to
 * the list. execute first runs the sign-in check for every command, then optionally creates a new
 * project, then runs every project check, then executes the commands in order with start, error
 * and completion callbacks. The outcome comes back as an ExecutionCompletionState plus any
 * exception and the context.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class GCFMExecutable
{

    /**
     * Neither this character nor the FUNCTION text may appear inside a system variable value; see
     * pushSystemVariable.
     */
    protected static final char VAR_PREFIX = '$';
    protected static final String FUNCTION_PREFIX = "FUNCTION";

    ///////////////////////////
    // Environment
    //////////////////////////
    protected File sourceFile;
    /**
     * Set by the interpreter after parsing, together with sourceFile.
     */
    protected String sourceCharSet;

    public GCFMExecutable()
    {
    }

    public GCFMExecutable(File s)
    {
        sourceFile = s;
    }

    public File getSourceFile()
    {
        return sourceFile;
    }

    /**
     * The ID is the file name before its last dot: "daily.run.json" gives "daily.run", "notes"
     * gives null, ".cfg" gives an empty string, and no file gives null.
     */
    public String getID()
    {
        if (sourceFile == null)
        {
            return null;
        }
        int i = sourceFile.getName().lastIndexOf('.');
        if (i > -1)
        {
            return sourceFile.getName().substring(0, i);
        }
        else
        {
            return null;
        }
    }

    ///////////////////////////
    // Metadata
    //////////////////////////
    public String title;
    public String author;
    public String comment;
    /**
     * Zero means unset; the saver writes VERSION only when it is above zero.
     */
    public double version;

    ///////////////////////////
    // Settings
    //////////////////////////
    public boolean userInteraction = false;
    /**
     * Null makes DATETIME use a fixed zero-offset zone.
     */
    public String timezone = null;
    /**
     * CURRENT runs in the project given to the context; NEW makes execute create a fresh project
     * before the project checks.
     */
    public UseProjectEnum useProject = UseProjectEnum.CURRENT;

    /**
     * Enum.valueOf is case-sensitive, so "new" is rejected with CompilationException; a null value
     * would throw NullPointerException instead, which parseV2 avoids by only calling with a
     * non-null text.
     */
    public void setUseProject(String value)
    {
        try
        {
            useProject = UseProjectEnum.valueOf(value);
        }
        catch (IllegalArgumentException iae)
        {
            throw new CompilationException("The USEPROJECT must be either " + UseProjectEnum.CURRENT + " or " + UseProjectEnum.NEW);
        }
    }

    ///////////////////////////
    // Execution related
    //////////////////////////
    public final GCFMScriptedCommandContext context = new GCFMScriptedCommandContext(this);

    /**
     * The context owns the variables; pushSystemVariable adds them there.
     */
    public Iterable<GCFMScriptedVariable> getSystemVariables()
    {
        return context.systemvariables.values();
    }

    public Iterable<GCFMScriptedVariable> getComputedVariables()
    {
        return context.computedvariables.values();
    }

    /**
     * Named script variable; the name is fixed at construction while value and comment may change
     * or stay null.
     */
    public static class GCFMScriptedVariable
    {
        public final String name;
        public String value;
        public String comment;

        public GCFMScriptedVariable(String key)
        {
            name = key;
        }

        @Override
        public String toString()
        {
            // Gives "DAY=3", or "DAY=null" when no value is set.
            return name + "=" + value;
        }

    }

    /**
     * Commands run in list order; every push method appends to the end.
     */
    public final List<GCFMExecutableCommand> commands = new ArrayList<>();

    /**
     * Rejects a null or empty name and any value containing '$' or "FUNCTION" as a substring, so
     * "FUNCTIONAL" fails too, while a null value passes. The name is stored as given, with no case
     * change here.
     */
    public GCFMScriptedVariable pushSystemVariable(String name_upper, String value, String comment)
    {

        if (name_upper == null || name_upper.length() == 0)
        {
            throw new CompilationException("No variable NAME");
        }

        if (value != null)
        {
            if (value.toString().indexOf(VAR_PREFIX) > -1)
            {
                throw new CompilationException(VAR_PREFIX + " is forbidden in variables");
            }
            if (value.toString().indexOf(FUNCTION_PREFIX) > -1)
            {
                throw new CompilationException(FUNCTION_PREFIX + " is forbidden in variables");
            }
        }

        GCFMScriptedVariable result = new GCFMScriptedVariable(name_upper);
        result.value = value;
        result.comment = comment;
        context.addSystemVariable(result);
        return result;
    }

    /**
     * Params come from the command's typical parameter map, so the command runs with its default
     * values.
     */
    public GCFMExecutableCommand pushCommandUseDefaultParams(String name) throws Exception
    {
        if (name == null)
        {
            throw new CompilationException("No command NAME");
        }

        GCFMExecutableCommand c = new GCFMExecutableCommand(name);
        c.params = new JSONObjectFacade(c.cmd.getTypicalParamsAsMap());
        commands.add(c);
        return c;
    }

    /**
     * The command's inline parameter mapping turns the positional args into named params.
     */
    public GCFMExecutableCommand pushInlineCommand(String name, String[] args) throws Exception
    {
        if (name == null)
        {
            throw new CompilationException("No command NAME");
        }

        GCFMExecutableCommand c = new GCFMExecutableCommand(name);

        c.params = new JSONObjectFacade(c.cmd.getTypicalParams().inlineParams.asMap(args));
        commands.add(c);
        return c;

    }

    /**
     * A null params object is replaced by an empty one so later reads never see null; parseV2
     * passes the whole command JSON here, so NAME, COMMENT and ONERROR stay among the params.
     */
    public GCFMExecutableCommand pushCommand(String name, JSONObjectFacade params) throws Exception
    {
        if (name == null)
        {
            throw new CompilationException("No command NAME");
        }

        GCFMExecutableCommand c = new GCFMExecutableCommand(name);
        c.params = params != null ? params : new JSONObjectFacade(new HashMap());
        commands.add(c);
        return c;
    }

    public GCFMExecutableCommand pushCommand(String name, Map<String, Object> params) throws Exception
    {
        return pushCommand(name, params != null ? new JSONObjectFacade(params) : null);
    }

    ///////////////////////////
    // Callbacks
    //////////////////////////

    public interface CommandCallback
    {

        public void clearConsole();

        public DoublePredicate getProgress();

        public Predicate<Object> getFeedback();

        public Consumer<Throwable> getErrorConsumer();

        /**
         * Called before the command starts being executed
         * 
         * @throws UserTerminatedException if this program should be aborted
         */
        void onCommandStart(GCFMExecutable executable, int sequenceID, String commandID) throws UserTerminatedException;

        /**
         * Called after the command has finished, even if it produced an error
         * 
         * @throws UserTerminatedException if this program should be aborted
         */
        void onCommandComplete(GCFMExecutable executable, int sequenceID, String commandID, Object resultObject) throws UserTerminatedException;

        /**
         * Called after the command has finished, and resulted in an exception
         * 
         * @throws UserTerminatedException if this program should be aborted
         */
        void onCommandError(GCFMExecutable executable, int sequenceID, String commandID, Throwable th) throws UserTerminatedException;
    }

    /**
     * Every Exception is turned into a state: sign-in and project failures get their own states,
     * user termination records no error, and anything else becomes cmderror with the exception
     * kept. An Error is not caught and leaves this method. The context is attached to every
     * returned result.
     */
    public ExecutionCompletionStateData execute()
    {
        ExecutionCompletionState state = ExecutionCompletionState.normal;
        Exception err = null;

        try
        {
            _executeWithContext();
        }
        catch (NotSignedInException nsi)
        {
            state = ExecutionCompletionState.notsignedin;
            err = nsi;
        }
        catch (NoCurrentProjectException ncpe)
        {
            state = ExecutionCompletionState.projectnotset;
            err = ncpe;
        }
        catch (UserTerminatedException ute)
        {
            state = ExecutionCompletionState.user;
        }
        catch (Exception th)
        {
            err = th;
            state = ExecutionCompletionState.cmderror;
        }

        ExecutionCompletionStateData result = new ExecutionCompletionStateData(state);
        result.error = err;
        result.context = context;
        return result;
    }

    public static class ExecutionCompletionStateData
    {
        public final ExecutionCompletionState terminated;
        public GCFMScriptedCommandContext context;
        public Exception error;

        public ExecutionCompletionStateData(ExecutionCompletionState t)
        {
            this.terminated = t;
        }

        @Override
        public String toString()
        {
            if (terminated == null)
            {
                return "?";
            }

            StringBuilder result = new StringBuilder(terminated.name());

            if (error != null)
            {
                result.append(' ');
                if (error.getMessage() != null)
                {
                    result.append(error.getMessage());
                }
            }

            if (context != null && context.lastCommandResult != null)
            {
                result.append(' ');
                result.append(context.lastCommandResult.toString());
            }
            return result.toString();
        }
    }

    /**
     * Sign-in checks for all commands come first, so a missing sign-in fails before a NEW project
     * is made. Project checks come after project creation so that commands needing a project pass
     * when USEPROJECT is NEW.
     */
    private void _executeWithContext() throws Exception
    {
        for (GCFMExecutableCommand c : commands)
        {
            c.assertUser(context);
        }

        if (useProject == UseProjectEnum.NEW)
        {
            long time = System.currentTimeMillis();
            // Name and description carry the start time in milliseconds, e.g. "Script run "
            // followed by that number.
            PsSingleProject newProject = context.getEngine().createProject(-1, 0, "Script run " + time, "Created by script " + time
                + ". Change this with the editproject command", time, null, 0, 0, 1, 0, null, null, null, null);
            context.setCurrentProject(newProject);
        }

        for (GCFMExecutableCommand c : commands)
        {
            c.assertProject(context);
        }

        // Sequence IDs start at 0 and go up by one per command, including commands whose error was
        // continued past.
        context.currentCommandSequenceID = 0;
        for (GCFMExecutableCommand c : commands)
        {

            context.getCallback().onCommandStart(this, context.currentCommandSequenceID, c.id);
            try
            {
                Object result = c.exec(context);
                // Updated only on success; after a continued error it still holds the previous
                // command's result, and onCommandComplete receives that value.
                context.lastCommandResult = result;
            }
            catch (Throwable th)
            {
                // onCommandError runs before the terminate decision and may itself throw
                // UserTerminatedException to end the run.
                context.getCallback().onCommandError(this, context.currentCommandSequenceID, c.id, th);
                if (programShouldTerminate(th, c.onerror))
                {
                    // Rethrowing skips onCommandComplete and the increment for this command.
                    throw th;
                }
            }
            context.getCallback().onCommandComplete(this, context.currentCommandSequenceID, c.id, context.lastCommandResult);
            context.currentCommandSequenceID++;
        }
    }

    /**
     * FatalCommandRuntimeError, including NotSignedInException and NoCurrentProjectException, ends
     * the run even when onerror is CONTINUE; any other error ends it only under EXIT.
     */
    private boolean programShouldTerminate(Throwable th, OnErrorEnum treatment)
    {
        if (th instanceof FatalCommandRuntimeError)
        {
            return true;
        }

        return treatment == OnErrorEnum.EXIT;
    }

    /**
     * One script step: the resolved command object, its name, params, comment and error treatment;
     * the private constructor means instances come only from the push methods.
     */
    public static class GCFMExecutableCommand
    {

        public final GCFMScriptedCommand cmd;
        public final String id;
        public String comment;

        private GCFMExecutableCommand(String id) throws Exception
        {
            this.id = id;

            this.cmd = createGCFMScriptedCommand(id);
        }

        @Override
        public String toString()
        {
            return id;
        }

        /**
         * The ID is used as a simple class name in this package, e.g. "MYSTEP" becomes
         * solvedex.filemanager.scripts.MYSTEP, built with its no-arg constructor. When no such
         * class exists, the ID is taken as another script's name and wrapped in CALL_SCRIPT; other
         * reflection failures propagate.
         */
        public static GCFMScriptedCommand createGCFMScriptedCommand(String cmdID) throws Exception
        {

            String className = GCFMScriptedCommand.class.getPackage().getName() + '.' + cmdID;
            try
            {
                return (GCFMScriptedCommand) Class.forName(className).newInstance();
            }
            catch (ClassNotFoundException cnfe)
            {
                // check to see if this is another script
                return new CALL_SCRIPT(cmdID);
            }

        }

        /**
         * What to do if this command produces an error
         */
        public OnErrorEnum onerror = OnErrorEnum.EXIT;

        /**
         * Holds every key of the command's JSON when loaded by parseV2, including NAME, COMMENT
         * and ONERROR.
         */
        public JSONObjectFacade params;

        /**
         * Returns the param keys in keySet order, minus the three script-level keys.
         */
        public Iterable<String> getParamNames() {
            List<String> result = new ArrayList();
            for (String key:params.keySet()) {
                // don't inlude system properties
                if (!(key.equals("NAME")||key.equals("COMMENT")||key.equals("ONERROR"))) {
                    result.add(key);
                }
            }
            return result;
        }
        
        public String getParamValueAsString(String key) {
            return params.getString(key);
        }
        
        public Object getParamValue(String key) {
            return params.getAny(key);
        }

        /**
         * True exactly when the param's value is null or absent.
         */
        public boolean getParamIsRequired(String key) {
            Object o = getParamValue(key);
            return o == null;
        }
        
        /**
         * The sign-in check applies only when the command reports that this context and these
         * params need it.
         */
        private void assertUser(GCFMScriptedCommandContext context) throws Exception
        {
            if (cmd.contextNeedsSignin(context, params))
            {
                if (!context.getUser().getIsSignedIn())
                {
                    throw new NotSignedInException(cmd);
                }
            }
        }

        private void assertProject(GCFMScriptedCommandContext context) throws Exception
        {
            if (cmd.contextNeedsProject(context, params))
            {
                if (context.getCurrentProject() == null)
                {
                    throw new NoCurrentProjectException(cmd);
                }
            }
        }

        /**
         * Repeats both checks right before running, since this public method can be reached
         * without the upfront passes in _executeWithContext.
         */
        public final Object exec(GCFMScriptedCommandContext context) throws Exception
        {
            assertProject(context);
            assertUser(context);
            return cmd.doExec(context, params);
        }
    }
    
    @Override
    public String toString()
    {
        // Null when the script has no TITLE.
        return this.title;
    }

    ///////////////////////////
    // Exceptions
    //////////////////////////
    static class FatalCommandRuntimeError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        /**
         * Errors of this type end a run whatever the command's ONERROR setting.
         */
        FatalCommandRuntimeError(String msg)
        {
            super(msg);
        }
    }

    static class NotSignedInException extends FatalCommandRuntimeError
    {
        private static final long serialVersionUID = 1L;

        public NotSignedInException(GCFMScriptedCommand cmd)
        {
            super("The command " + cmd.getID() + " requires you to be signed in");
        }
    }

    static class NoCurrentProjectException extends FatalCommandRuntimeError
    {
        private static final long serialVersionUID = 1L;

        public NoCurrentProjectException(GCFMScriptedCommand cmd)
        {
            super("The command " + cmd.getID() + " must be run in the context of a project");
        }
    }

    /**
     * Unchecked error for bad script content met while building an executable, such as a missing
     * NAME, a forbidden variable value or an unknown USEPROJECT.
     */
    static class CompilationException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        protected CompilationException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Constant names must match the USEPROJECT text exactly, upper case included.
     */
    enum UseProjectEnum
    {
        CURRENT, NEW

    }

    /**
     * EXIT stops the run on a command error; CONTINUE moves on to the next command unless the
     * error is fatal.
     */
    public enum OnErrorEnum
    {
        EXIT, CONTINUE
    }
}
