/*
 * Contract that every file-manager plugin implements: it reports its identity (ID, name, version,
 * help ID), takes a context in init, answers lifecycle events (project closed, shutdown), returns
 * something to show for a project and user, reacts to menu keys, and checks or applies general
 * properties. In both implementations shown, init stores the context that the other methods later
 * read.
 */
package solvedex.filemanager.plugins;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.GCFReaderApplicationUser;

import java.util.List;

public interface GCFileManagerPlugin
{
    public String getID();

    public String getName();

    public String getVersion();

    public ContextSensitiveHelpID getHelpID();

    public List<String> getDoNotShareFolders();

    public void init(GCFileManagerPluginContext ctx) throws Exception;
    public GCFileManagerPluginContext getContext();
    public void shutdown() throws Exception;
    /**
     * Called with the project being closed; the implementations use it to stop work tied to that
     * project.
     */
    public void closedProject(GCFileManagerCurrentProject p) throws Exception;
    public Object showScene(GCFileManagerCurrentProject p, GCFReaderApplicationUser user) throws Exception;

    public void activateFileMenu(String key);
    public void activateToolsMenu(String key);
    public void activateHelpMenu(String key);

    public void testProperties(List<PluginProjectProperty> generalProps) throws Exception;
    public void propertiesChanged(List<PluginProjectProperty> generalProps) throws Exception;
}
