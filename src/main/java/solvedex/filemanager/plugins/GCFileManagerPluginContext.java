/*
 * Services the host hands to a plugin through init: registering menu items, exports and attribute
 * definitions, reading and saving project or general attributes, and reaching the file manager,
 * engine, current project, current user and popup dialogs. A plugin keeps this object and calls
 * back into it for as long as it runs.
 */
package solvedex.filemanager.plugins;

import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public interface GCFileManagerPluginContext
{
    /**
     * The predicate decides which projects are included.
     */
    public void listProjects(Predicate<PsSingleProject> filter);
    public void addToMenu(String menu, String item);
    public void addToFileMenu(String item);
    public void addToToolsMenu(String item);
    public void addToExports(FileExportInfo exporter);
    /**
     * Registers a property definition; the parameter is named exporter, but it takes a
     * PluginProjectProperty, not an exporter.
     */
    public void addToAttributes(PluginProjectProperty exporter);
    /**
     * Attributes for one project, looked up by its numeric ID and keyed by string.
     */
    public Map<String, PluginProjectProperty> getProjectAttributes(long projectId);
    public List<PluginProjectProperty> getGeneralAttributes();
    public void saveCurrentProjectAttributes();
    public GCFileManager getFileManager();
    public GCFReaderApplication getEngine();
    public GCFileManagerCurrentProject getCurrentProject();
    public void info(Object textOrHtml);

    public PluginUserInteraction getPopup();
    public void handleException(Throwable ex, Object context);
    public void showProjectOptions();
    public void showProjectFiles();

    /**
     * Resolves a path given relative to a base the host chooses.
     */
    public File getFile(String relativePath);
    public void throwException(String message) throws Exception;

    public GCFReaderApplicationUser getCurrentUser();
    public boolean ensureSignedIn(boolean withMainLoginPage);
}
