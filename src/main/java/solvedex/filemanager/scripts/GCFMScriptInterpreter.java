/*
 * Compiles JSON script files into GCFMExecutable objects, writes them back as JSON, and runs one
 * executable at a time on behalf of a GCFileManager. execute keeps the running executable in a
 * field so isRunning and a second execute can see it, initializes that executable's context with
 * the file manager's current project, and clears the field in finally whatever the outcome.
 * compileScript checks the COMPILER number and then parseV2 fills metadata, settings, variables
 * and commands; toData and toCommandData build the inverse map that saveJSON writes.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONParser;
import com.vaultagemedia.io.json.SimpleJSONWriter;

import solvedex.filemanager.GCFileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCFMScriptInterpreter
{

    /**
     * Non-null only while execute is in progress; it doubles as the running flag.
     */
    private GCFMExecutable currentExecutable;
    private final GCFileManager caller;

    public GCFMScriptInterpreter(GCFileManager fileManager)
    {
        caller = fileManager;
    }

    public boolean isRunning()
    {
        return this.currentExecutable != null;
    }

    /**
     * Fixed list of nine command names, built anew on each call so callers may change it.
     */
    public static List<String> getAllCommands()
    {
        ArrayList<String> result = new ArrayList<>();

        result.add("addchannels");
        result.add("changestationid");
        result.add("clearfiles");
        result.add("createfile");
        result.add("importgcf");
        result.add("repeat");
        result.add("setstationproperty");
        result.add("editproject");
        result.add("trim");

        return result;
    }

    /**
     * A null executable yields the invalid state with no error or context. A second call during a
     * run throws AlreadyRunningScript. The context is initialized with the file manager's current
     * project on every run, and the finally block clears the running slot even when init or
     * execute throws.
     */
    public GCFMExecutable.ExecutionCompletionStateData execute(GCFMExecutable e) throws Exception
    {
        if (e == null)
        {
            return new GCFMExecutable.ExecutionCompletionStateData(ExecutionCompletionState.invalid);
        }

        if (isRunning())
        {
            throw new AlreadyRunningScript(currentExecutable.getSourceFile());
        }

        this.currentExecutable = e;
        try
        {
            this.currentExecutable.context.init(caller.getCurrentProject(), caller);
            return this.currentExecutable.execute();
        }
        finally
        {
            this.currentExecutable = null;
        }
    }

    /////////////////////
    // Exceptions
    /////////////////////

    public static class AlreadyRunningScript extends Exception
    {

        public AlreadyRunningScript(File n)
        {
            this.name = n;
        }

        private static final long serialVersionUID = 1L;

        public File name;

        @Override
        public String getMessage()
        {
            return "You are already running a script " + name.getName();
        }
    }

    /////////////////////
    // Compile/Save
    /////////////////////

    public static final int COMPILER_VERSION = 2;

    /**
     * A null or empty file yields null rather than an executable.
     */
    public static GCFMExecutable compileScript(File src, String charSet) throws Exception
    {

        @SuppressWarnings("rawtypes")
        Map json = null;
        if (src != null && src.length() > 0)
        {
            json = SimpleJSONParser.parseObject(src, charSet);
        }

        if (json == null)
        {
            return null;
        }

        JSONObjectFacade facade = new JSONObjectFacade(json);

        // A missing COMMANDS version counts as 0; values up to COMPILER_VERSION, such as 0, 1 or
        // 2, all go to parseV2, while a value such as 3 is passed to throwException.
        int COMPILER = facade.getInt("COMPILER", 0);

        if (COMPILER > COMPILER_VERSION)
        {
            GCFMScriptedCommand.throwException("This script was written for another compiler version " + COMPILER);
        }

        GCFMExecutable result = new GCFMExecutable();
        parseV2(facade, result);

        // Set only after parsing, so getID returns null while parseV2 runs.
        result.sourceFile = src;
        result.sourceCharSet = charSet;

        return result;
    }

    private static void parseV2(JSONObjectFacade facade, GCFMExecutable result) throws Exception
    {
        result.title = facade.getString("TITLE");
        result.author = facade.getString("AUTHOR");
        result.comment = facade.getString("COMMENT");
        result.version = facade.getDouble("VERSION", 0);

        /**
         * Settings
         */
        result.userInteraction = facade.getBoolean("USERINTERACTION", false);
        result.timezone = facade.getString("TIMEZONE");
        // USEPROJECT is applied only when present; otherwise the default CURRENT stays.
        String useProj = facade.getString("USEPROJECT");
        if (useProj != null)
        {
            result.setUseProject(useProj);
        }

        /**
         * Variables
         */
        JSONArrayFacade VARIABLES = facade.getArray("VARIABLES");
        if (VARIABLES != null)
        {
            for (int i = 0; i < VARIABLES.size(); i++)
            {
                JSONObjectFacade var = VARIABLES.getObject(i);
                // Each VARIABLES entry must have a NAME, or pushSystemVariable throws
                // CompilationException.
                result.pushSystemVariable(var.getString("NAME"), var.getString("VALUE"), var.getString("COMMENT"));
            }
        }

        JSONArrayFacade COMMANDS = facade.getArray("COMMANDS");
        if (COMMANDS == null)
        {
            // A script without COMMANDS compiles to an executable with no commands.
            return;
        }

        for (int i = 0; i < COMMANDS.size(); i++)
        {
            JSONObjectFacade action = COMMANDS.getObject(i);

            // The whole command object becomes the params, so every key it holds is kept.
            GCFMExecutable.GCFMExecutableCommand cmd = result.pushCommand(action.getString("NAME"), action);

            cmd.comment = action.getString("COMMENT");

            String e = action.getString("ONERROR");
            if (e != null)
            {
                // valueOf is case-sensitive; "continue" or any unknown text throws
                // IllegalArgumentException.
                cmd.onerror = GCFMExecutable.OnErrorEnum.valueOf(e);
            }

        }
    }

    /**
     * Use this method to save the file in the latest version
     */
    public static void saveV2(GCFMExecutable exe, File toFile) throws Exception
    {
        @SuppressWarnings("rawtypes")
        Map data = toData(exe);
        saveJSON(toFile, data);

    }

    public static void saveV2(GCFMExecutable exe, java.io.Writer w) throws Exception
    {
        @SuppressWarnings("rawtypes")
        Map data = toData(exe);
        saveJSON(w, data);
    }

    /**
     * Writes a single command as one JSON object, in the same shape used inside COMMANDS.
     */
    public static void saveV2(GCFMExecutable.GCFMExecutableCommand cmd, java.io.Writer w) throws Exception
    {
        @SuppressWarnings("rawtypes")
        Map data = toCommandData(cmd);
        saveJSON(w, data);
    }

    /**
     * VERSION is written only above 0 and TIMEZONE only when set, while USEPROJECT and
     * USERINTERACTION are always written. Variables are written with NAME and VALUE only, so their
     * comments are not saved.
     */
    private static Map toData(GCFMExecutable exe)
    {
        HashMap data = new HashMap();
        data.put("TITLE", exe.title);
        data.put("AUTHOR", exe.author);
        if (exe.version > 0)
        {
            data.put("VERSION", exe.version);
        }
        data.put("COMMENT", exe.comment);
        data.put("USERINTERACTION", exe.userInteraction);
        if (exe.timezone != null)
        {
            data.put("TIMEZONE", exe.timezone);
        }
        data.put("USEPROJECT", exe.useProject.name());

        Collection variables = new ArrayList();
        for (GCFMExecutable.GCFMScriptedVariable v : exe.getSystemVariables())
        {
            HashMap var = new HashMap();
            var.put("NAME", v.name);
            var.put("VALUE", v.value); // we write the raw variable here
            variables.add(var);
        }
        data.put("VARIABLES", variables);

        Collection commands = new ArrayList();
        for (GCFMExecutable.GCFMExecutableCommand c : exe.commands)
        {
            @SuppressWarnings("rawtypes")
            Map cmd = toCommandData(c);
            commands.add(cmd);
        }
        data.put("COMMANDS", commands);
        return data;
    }

    @SuppressWarnings("rawtypes")
    private static Map toCommandData(GCFMExecutable.GCFMExecutableCommand c)
    {
        // Params are copied first so the command's own NAME and COMMENT then overwrite any
        // same-named keys.
        HashMap result = new HashMap();

        for (String key : c.params.keySet())
        {
            Object pv = c.params.getAny(key);
            result.put(key, pv);
        }

        result.put("NAME", c.id);
        result.put("COMMENT", c.comment);
        // ONERROR is written only when it differs from the default EXIT.
        if (c.onerror != GCFMExecutable.OnErrorEnum.EXIT)
        {
            result.put("ONERROR", c.onerror.name());
        }
        return result;
    }

    /**
     * FileWriter writes with the platform default charset, not the script's sourceCharSet, and the
     * file is closed in finally even when writing fails.
     */
    private static void saveJSON(File toFile, @SuppressWarnings("rawtypes") Map data) throws IOException
    {

        /**
         * Write to file
         */

        FileWriter fos = new FileWriter(toFile);
        try
        {
            saveJSON(fos, data);
        }
        finally
        {
            fos.close();
        }

    }

    /**
     * Writes the map as one JSON object and closes the SimpleJSONWriter in finally.
     */
    private static void saveJSON(java.io.Writer w, @SuppressWarnings("rawtypes") Map data) throws IOException
    {
        SimpleJSONWriter writer = new SimpleJSONWriter(w);
        try
        {
            // write will write a Map in JSON format
            writer.writeObject(data);
        }
        finally
        {
            writer.close();
        }
    }

}
