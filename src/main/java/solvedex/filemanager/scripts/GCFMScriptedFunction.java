/*
 * Base for script functions that turn an array of String arguments into one String, identified by
 * an upper-cased ID: "sum" becomes "FUNCTION_SUM".
 */
package solvedex.filemanager.scripts;

import java.util.function.Function;

public abstract class GCFMScriptedFunction implements Function<String[], String> {
    public final String ID;
    protected final GCFMExecutable exe;

    protected GCFMScriptedFunction(String id, GCFMExecutable e) {
        ID = "FUNCTION_" + id.toUpperCase();
        this.exe = e;
    }
}
