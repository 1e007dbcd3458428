/*
 * Plugin meant to host a conversion screen for importing other count data. init stores the host
 * context and then always throws, so the host never finishes initializing it. If it were
 * initialized, showScene would build a context from the project and engine, hand it to the
 * controller with a callback that reloads the file manager's files, and return the root node.
 * closedProject and shutdown both stop the controller.
 */
package solvedex.filemanager.plugins.gcconvert;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.GCFReaderApplicationUser;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;

public class GCFileConverterPlugin implements GCFileManagerPlugin
{
    private Parent root;
    private GCConvertMainController controller;
    private GCConvertContext context;
    private GCFileManagerPluginContext ctx;

    @Override
    public String getID()
    {
        return "gcconvert";
    }

    @Override
    public String getName()
    {
        return "Import Other Count Data";
    }

    @Override
    public String getVersion()
    {
        // Asks the controller, so it needs a controller to be present.
        return controller.getConverterEngineVersion();
    }

    @Override
    public List<String> getDoNotShareFolders()
    {
        // A new empty list on each call, so no folders are excluded from sharing.
        return new ArrayList<>();
    }

    @Override
    public GCFileManagerPluginContext getContext()
    {
        return ctx;
    }

    @Override
    public void init(GCFileManagerPluginContext ctx) throws Exception
    {
        this.ctx = ctx;
        // The context is stored first, so getContext returns it even though this call fails with a
        // RuntimeException naming the plugin ID.
        if (true) throw new RuntimeException("Plugin was retired: " + getID());
    }

    @Override
    public void closedProject(GCFileManagerCurrentProject p) throws Exception
    {
        controller.stop();
    }

    @Override
    public void shutdown() throws Exception
    {
        controller.stop();
    }

    @Override
    public Object showScene(GCFileManagerCurrentProject p, GCFReaderApplicationUser user) throws Exception
    {
        this.context = new GCConvertMainControllerProjectImpl(p, ctx.getEngine());
        Runnable after = new AfterConvert(ctx.getFileManager());
        // The first argument is false, meaning project files are not used for this conversion.
        this.controller.setContext(false, this.context, after);
        return this.root;
    }

    /**
     * Runs after a conversion and asks the file manager to reload its files.
     */
    static class AfterConvert implements Runnable
    {
        private final GCFileManager ui;

        public AfterConvert(GCFileManager gcFileManager)
        {
            this.ui = gcFileManager;
        }

        @Override
        public void run()
        {
            // Any exception from the reload is caught here and never reaches whoever runs this
            // callback.
            try
            {
                ui.reloadFiles(true, false);
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void testProperties(List<PluginProjectProperty> generalProps) throws Exception
    {
    }

    @Override
    public void propertiesChanged(List<PluginProjectProperty> generalProps) throws Exception
    {
    }

    @Override
    public ContextSensitiveHelpID getHelpID()
    {
        return null;
    }

    @Override
    public void activateFileMenu(String key)
    {
    }

    @Override
    public void activateToolsMenu(String key)
    {
    }

    @Override
    public void activateHelpMenu(String key)
    {
    }

}
