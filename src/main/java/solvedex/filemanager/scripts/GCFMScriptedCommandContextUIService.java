/*
 * Defines the host-side services a script context reaches through its uiService field: engine,
 * current project, file system, plugins, credentials, error interpretation, file import and the
 * command callback. The context installs a GCFM-backed implementation in init and a CLI
 * implementation in initHeadless.
 */
package solvedex.filemanager.scripts;

import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.InterpretError;
import solvedex.filemanager.PluginManager;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.importdata.ImportUrisRunnable;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.project.PsSingleProject;
import solvedex.security.GCCredentialsStore;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

public interface GCFMScriptedCommandContextUIService {
    FileImportHelper createFileImportHelper();
    
    GCCredentialsStore getCredentialsStore(String storeName);
    boolean removeGCFile(String fileName, boolean deleteContents, boolean missingOK) throws Exception;

    PluginManager getPluginManager();

    GCFileManagerPlugin getUplink();

    GCFileManagerFileSystem getFS();

    void deleteProject(long projectID) throws Exception;

    File buildQuickReport(String reportID, String fmt) throws Exception;

    void assertSignedIn() throws SecurityException;

    long getCurrentProjectID();

    void setCurrentProject(PsSingleProject ps);

    GCFileManagerCurrentProject getCurrentProject();

    void debug(Exception msg);

    GCFReaderApplication getEngine();

    InterpretError getErrorInterpreter();

    ImportUrisRunnable newImportUrisToCurrentProject(List<String> uris, Predicate<Object> continueTester, boolean removeSource);

    /**
     * The context's getCallback returns this, and printToConsole passes values to the callback's
     * feedback predicate.
     */
    GCFMExecutable.CommandCallback getCommandCallback();

}
