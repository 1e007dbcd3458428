/*
 * Holds the per-run state of a script and the services it uses. The GCFM init or one of the
 * initHeadless methods must run first to set uiService and packageLoader, because project, engine,
 * callback and error access all go through uiService. State includes system variables (including
 * command-line ARG[i] values), computed variables set by commands, registered functions, named
 * counters, and flags that ask the runner to reload files or load a new script. substituteString
 * expands $-variables and $FUNCTION calls in script parameters, and the typed substitute helpers
 * build on it. execExternalCommand compiles a sibling or packaged script and runs it with a new
 * context that shares this context's UI service.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.SimpleIncrementCounter;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.HTML2PDF;
import solvedex.filemanager.InterpretError;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.project.PsSingleProject;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Keys are upper-cased counter IDs, so lookups ignore case.
 */
public final class GCFMScriptedCommandContext {
    /**
     * all commands/functions share this collection: Each context will have a
     * unique collection of ID's
     *
     */
    private final HashMap<String, ContextCounter> counters = new HashMap<>();

    /**
     * toString shows the ID and its current value, e.g. ID "files" with value 3 gives "files=3".
     */
    public static class ContextCounter extends SimpleIncrementCounter {

        private final String ID;

        private ContextCounter(String id) {
            ID = id;
        }

        public String getID() {
            return ID;
        }

        @Override
        public String toString() {
            return ID + "=" + this.getValue();
        }
    }

    public GCFReaderApplication getEngine() {
        return uiService.getEngine();
    }

    protected void setCurrentProject(PsSingleProject ps) {
        this.uiService.setCurrentProject(ps);
    }

    public GCFileManagerCurrentProject getCurrentProject() {
        return this.uiService.getCurrentProject();
    }

    public File getBoundFile(String fileName) {
        return getCurrentProject().counts().getBoundRawCountFile(fileName);
    }

    /**
     * Without a current project, this falls back to the user directory from the static
     * configuration.
     */
    public File getTempDir() {
        GCFileManagerCurrentProject p = getCurrentProject();
        if (p != null) {
            return p.getTempDir().get();
        }
        GCFReaderConfiguration config = getEngine().config;
        return GCFReaderConfiguration.getUserDir();
    }

    /**
     * Case-insensitive: getCounter("files") and later getCounter("FILES") return the same counter,
     * whose ID keeps the spelling of the first request.
     */
    public ContextCounter getCounter(String counterID) {
        ContextCounter result = counters.get(counterID.toUpperCase());
        if (result == null) {
            result = new ContextCounter(counterID);
            counters.put(counterID.toUpperCase(), result);
        }
        return result;
    }

    public Collection<ContextCounter> getCounters() {
        return counters.values();
    }
    private final GCFMExecutable exe;
    protected HTML2PDF pdf;
    public ScriptPackageLoader packageLoader;
    public GCFMScriptedCommandContextUIService uiService;

    /**
     * Without a current project, the file is named after the current millisecond time plus the
     * extension, e.g. "<millis>.csv", in the user directory.
     */
    public File newTempFile(String ext) {
        GCFileManagerCurrentProject p = getCurrentProject();
        if (p != null) {
            return p.getTempDir().newFile(ext);
        }
        GCFReaderConfiguration config = getEngine().config;
        return GCFReaderConfiguration.getUserDirFile(System.currentTimeMillis() + "." + ext);
    }

    /**
     * The DATETIME function is registered under its own ID, so $FUNCTION calls can find it in
     * substituteString.
     */
    protected GCFMScriptedCommandContext(GCFMExecutable executable) {
        this.exe = executable;
        systemvariables = new HashMap<>();

        DATETIME dt;
        functions.put((dt = new DATETIME(executable)).ID, dt);
    }

    /**
     * Returns null when init could not create the HTML2PDF helper, or when a headless init never
     * created it.
     */
    public BiFunction<File, Boolean, File> newPDFOperator() {
        return pdf != null ? pdf.asOperator() : null;
    }
    
    // <editor-fold defaultstate="collapsed" desc="UI init">
    public void init(GCFileManagerCurrentProject currentProject, GCFileManager gcfm) {
        // Any exception from newHTML2PDF is swallowed, which leaves pdf null; the package loader
        // is still created from the configured script directory.
        this.uiService = new GCFMScriptedCommandContextUIService_GCFM(gcfm, currentProject);

        File scriptDir = gcfm.engine.config.getScriptDir();

        try {
            pdf = gcfm.newHTML2PDF(false);
        } catch (Exception ee) {
        }

        packageLoader = new ScriptPackageLoader(scriptDir);
    }

    /**
     * Order: the CLI service is built and given the output stream, then installed by the other
     * initHeadless, and only then are the arguments added as system variables.
     */
    public GCFMScriptedCommandContextUIService_CLI initHeadless(GCFReaderApplication engine, String[] commandLineArgs, PrintStream out) {
        GCFMScriptedCommandContextUIService_CLI s = new GCFMScriptedCommandContextUIService_CLI(engine, new InterpretError(engine.resources));
        s.setOutput(out);

        initHeadless(s);

        addCommandLineArgs(commandLineArgs);

        return s;
    }

    public void initHeadless(GCFMScriptedCommandContextUIService s) {
        this.uiService = s;

        File scriptDirGlobal = uiService.getEngine().config.getScriptDir();
        packageLoader = new ScriptPackageLoader(scriptDirGlobal);
    }

    public InterpretError getErrorInterpreter() {
        return this.uiService.getErrorInterpreter();
    }

    public GCFMExecutable.CommandCallback getCallback() {
        return uiService.getCommandCallback();
    }
    // </editor-fold>

    public Downloader newDownloader() {
        return this.getEngine().newDownloader();
    }

    // <editor-fold defaultstate="collapsed" desc="loaded package (result data store)">
    private boolean flag_reloadFiles = false;

    protected Object lastCommandResult = null;

    /**
     * increments each command within a script
     *
     */
    public int currentCommandSequenceID;

    protected final Map<String, GCFMExecutable.GCFMScriptedVariable> systemvariables;
    // </editor-fold>

    private void addCommandLineArgs(String[] values) {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            final String NAME = "ARG[" + i + "]";
            GCFMExecutable.GCFMScriptedVariable variable = new GCFMExecutable.GCFMScriptedVariable(NAME);
            variable.value = values[i];
            variable.comment = "Command line argument " + i;
            addSystemVariable(variable);
        }
    }

    /**
     * Keys are the upper-cased names under which addSystemVariable stored the variables.
     */
    protected Map<String, String> systemvariablesAsMap() {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, GCFMExecutable.GCFMScriptedVariable> entry : systemvariables.entrySet()) {
            result.put(entry.getKey(), entry.getValue().value);
        }
        return result;
    }

    protected final Map<String, GCFMScriptedFunction> functions = new HashMap<>();

    /**
     * this variable type will be computed from time to time based on how the
     * variables have changed in relation to assigned commands
     *
     * must start with a "$" when being used in a script
     *
     */
    protected final Map<String, GCFMExecutable.GCFMScriptedVariable> computedvariables = new HashMap<>();

    /**
     * a new script to load has been indicated
     *
     */
    private String loadNewScript;

    /**
     * Stores the variable under its upper-cased name and replaces any earlier one. Returns true
     * only when no variable held that key before.
     */
    public boolean addSystemVariable(GCFMExecutable.GCFMScriptedVariable variable) {
        return systemvariables.put(variable.name.toUpperCase(), variable) == null;
    }

    protected void printToConsole(String name, Object value) throws UserTerminatedException {
        printToConsole(name + ": " + (value != null ? value.toString() : ""));
    }

    /**
     * The result is whatever the callback's feedback predicate returns for the value.
     */
    protected boolean printToConsole(Object value) {
        return getCallback().getFeedback().test(value);
    }

    /**
     * The variable name is the caller's ID, a dot and the key, e.g. "CopyFile.count". It is stored
     * under the lower-cased name, and a null value stays null, which makes substituteString return
     * null wherever it is referenced.
     */
    protected void addComputedVariable(GCFMScriptedCommand caller, String key, Object value) {
        final String NAME = caller.getID() + "." + key;

        GCFMExecutable.GCFMScriptedVariable variable = new GCFMExecutable.GCFMScriptedVariable(NAME);
        variable.value = value != null ? value.toString() : null;

        computedvariables.put(NAME.toLowerCase(), variable);
    }

    // <editor-fold defaultstate="collapsed" desc="execute commands">
    /**
     * reads and compiles the script, not the instance of the
     * GCFileManagerScriptEngine executing this
     */
    public GCFMExecutable loadAndCompileExe(String cmd) throws Exception {
        File json = getEngine().getNewFileBuilder().newFile(this.exe.getSourceFile().getParentFile(), cmd + ".json");
        if (!json.exists()) {
            ScriptPackage pkg = packageLoader.findPackage(cmd);
            if (pkg != null) {
                json = pkg.main;
            }
        }
        return GCFMScriptInterpreter.compileScript(json, this.exe.sourceCharSet);
    }

    protected GCFMExecutable.ExecutionCompletionStateData execExternalCommand(GCFMScriptedCommand caller, String cmd, Map<String, String> setSystemVariables) throws Exception {
        GCFMExecutable childProcess = loadAndCompileExe(cmd);
        // System variables are pushed into the child before its context is initialised and before
        // it runs.
        if (setSystemVariables != null) {
            for (Map.Entry<String, String> entry : setSystemVariables.entrySet()) {
                childProcess.pushSystemVariable(entry.getKey(), entry.getValue(), null);
            }
        }
        // The child shares this context's UI service. Any service other than the GCFM one must be
        // the CLI service, because the else branch casts to it.
        if (this.uiService instanceof GCFMScriptedCommandContextUIService_GCFM) {
            GCFMScriptedCommandContextUIService_GCFM gcfmService = (GCFMScriptedCommandContextUIService_GCFM) uiService;
            childProcess.context.init(this.getCurrentProject(), gcfmService.gcfm);
        } else {
            GCFMScriptedCommandContextUIService_CLI cliService = (GCFMScriptedCommandContextUIService_CLI) uiService;
            childProcess.context.initHeadless(cliService);
        }
        return childProcess.execute();
    }
    // </editor-fold>

    public GCFReaderApplicationUser getUser() {
        return this.getEngine().user;
    }

    /**
     * A missing array gives an empty list. Each element is expanded through substituteString and
     * may become null.
     */
    protected List<String> substituteArray(JSONObjectFacade params, String name) {
        List<String> result = new ArrayList<>();
        JSONArrayFacade values = params.getArray(name);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                result.add(substituteString(values.getString(i)));
            }
        }
        return result;
    }

    /**
     * Any failure while reading or expanding falls back to the default. Text other than "true"
     * (ignoring case) parses as false.
     */
    protected boolean substituteBoolean(JSONObjectFacade params, String name, boolean defaultValue) {
        try {
            String value = substituteString(params, name);
            if (value == null) {
                return defaultValue;
            }
            return Boolean.parseBoolean(value);
        } catch (Exception e) {

        }
        return defaultValue;
    }

    /**
     * A missing value reaches Long.parseLong as null and throws NumberFormatException, which this
     * overload turns into the default.
     */
    protected long substituteLong(JSONObjectFacade params, String name, long defaultValue) {
        try {
            return substituteLong(params, name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected long substituteLong(JSONObjectFacade params, String name) {
        final String value = substituteString(params.getString(name));
        return Long.parseLong(value);
    }

    protected int substituteInt(JSONObjectFacade params, String name, int defaultValue) {
        try {
            return substituteInt(params, name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected int substituteInt(JSONObjectFacade params, String name) {
        final String value = substituteString(params.getString(name));
        return Integer.parseInt(value);
    }

    protected String substituteString(JSONObjectFacade params, String name) {
        return substituteString(params, name, null);
    }

    protected String substituteString(JSONObjectFacade params, String name, String defaultValue) {
        String value = params.getString(name, defaultValue);
        return substituteString(value);
    }

    /**
     * Returns null when expansion gives null, such as a referenced variable with no value.
     * Non-numeric text throws NumberFormatException.
     */
    protected Integer substituteInt(String value) {
        String str = substituteString(value);
        if (str == null) {
            return null;
        }
        return Integer.parseInt(str);
    }

    /**
     * Expansion runs in three passes: system variables, then computed variables, then $FUNCTION
     * calls. Variables are matched by "$" plus their stored name, with case kept. If any
     * referenced variable has a null value, the whole result is null.
     */
    protected String substituteString(String value) {
        if (value == null) {
            return null;
        }

        int pos = value.indexOf('$');
        if (pos == -1) {
            return value;
        }
        for (String n : systemvariables.keySet()) {
            GCFMExecutable.GCFMScriptedVariable variable = systemvariables.get(n);
            pos = value.indexOf("$" + variable.name);
            if (pos != -1) {
                if (variable.value != null) {
                    value = value.replace("$" + variable.name, variable.value);
                } else {
                    return null;
                }
            }
        }
        for (String n : computedvariables.keySet()) {
            GCFMExecutable.GCFMScriptedVariable variable = computedvariables.get(n);
            pos = value.indexOf("$" + variable.name);
            if (pos != -1) {
                if (variable.value != null) {
                    value = value.replace("$" + variable.name, variable.value);
                } else {
                    return null;
                }
            }
        }

        // then initialize functions
        int watchdog_loops = 0;
        // Each pass takes the first $FUNCTION, reads the name from one character after the prefix
        // up to "(", and looks it up as "FUNCTION_" plus that name. It splits the text up to the
        // first ")" on commas, and replaces every occurrence of the whole call with the result, or
        // with "" when the result is null. For example, "$FUNCTION_X(a,b)" calls FUNCTION_X with
        // ["a","b"].
        final String startsWith = "$FUNCTION";

        while ((pos = value.indexOf(startsWith)) > -1) {
            int startBracket = value.indexOf('(', pos + startsWith.length());
            if (startBracket == -1) {
                throw new GCFMExecutable.CompilationException("Start bracket not found after " + startsWith);
            }

            int endBracket = value.indexOf(')', startBracket);
            if (endBracket == -1) {
                throw new GCFMExecutable.CompilationException("End bracket not found after " + startsWith);
            }

            String functionName = value.substring(pos + startsWith.length() + 1, startBracket).trim();
            String functionID = "FUNCTION_" + functionName;

            GCFMScriptedFunction function = this.functions.get(functionID);
            if (function == null) {
                throw new GCFMExecutable.CompilationException("Function not found " + functionName);
            }

            String entireFunction = value.substring(pos, endBracket + 1);
            String paramsLine = value.substring(startBracket + 1, endBracket).trim();
            String[] params = RawFmtUtils.split(paramsLine, ',');
            String resultOfFunction = function.apply(params);
            if (resultOfFunction == null) {
                resultOfFunction = "";
            }
            // redo the substitution till all functions have been run

            value = value.replace(entireFunction, resultOfFunction);

            // find the next function
            pos = value.indexOf(startsWith);

            // Stops after 20 function replacements, which also covers a function result that
            // contains "$FUNCTION" again.
            if (++watchdog_loops == 20) {
                throw new GCFMExecutable.CompilationException("Unexpected problem parsing a function");
            }
        }
        return value;
    }

    /**
     * a CRUD command has touch at least one raw file and signifies that all
     * files should be loaded
     *
     */
    public void setFlag_ReloadFiles() {
        this.flag_reloadFiles = true;
    }

    public boolean getFlag_ReloadFiles() {
        return flag_reloadFiles;
    }

    public void clearFlag_ReloadFiles() {
        flag_reloadFiles = false;
    }

    /**
     * a cmd has requested the next cmd to be a script contained in the passed
     * "data" JSON
     *
     */
    public void setFlag_LoadScript(String data) {
        loadNewScript = data;
    }

    public String getFlag_LoadScript() {
        return loadNewScript;
    }
}
