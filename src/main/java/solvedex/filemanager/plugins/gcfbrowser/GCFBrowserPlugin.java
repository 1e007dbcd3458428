/*
 * Plugin that opens a separate browser window. At run time it loads a factory class by name, gives
 * it the cache directory, a start URI and the name of the save callback class, and runs the
 * Runnable it returns on a new thread. init must run first, since it sets the cache directory and
 * the static file-manager reference that showScene and AfterSavedGCF use. Closing a project or
 * shutting down interrupts the thread, and a "starturi" general property can replace the start URI
 * for later windows.
 */
package solvedex.filemanager.plugins.gcfbrowser;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.GCFReaderApplicationUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class GCFBrowserPlugin implements GCFileManagerPlugin
{
    /**
     * Loaded by reflection in showScene; the class needs a public no-argument constructor and must
     * implement Function, or showScene throws.
     */
    private static final String CLASS_NAME = "solvedex.gcfbrowser.gui.MainWindowFactory";
    private Runnable runnableWindow;
    private Thread threadForApp;
    private File browserHomeDir;
    private GCFileManagerPluginContext ctx;
    /**
     * Static, so it is shared by every instance; each init overwrites it, and AfterSavedGCF reads
     * it when it imports a saved file.
     */
    public static GCFileManager gcfman;

    public GCFBrowserPlugin()
    {
    }

    @Override
    public String getName()
    {
        return "SOLVEDEX Browser";
    }

    @Override
    public String getID()
    {
        return "gcfbrowser";
    }

    @Override
    public String getVersion()
    {
        return "1.05";
    }

    @Override
    public GCFileManagerPluginContext getContext()
    {
        return this.ctx;
    }

    @Override
    public void init(GCFileManagerPluginContext ctx) throws Exception
    {
        this.ctx = ctx;
        // showScene calls getAbsolutePath on this directory, so calling showScene before init
        // throws a NullPointerException.
        this.browserHomeDir = ctx.getEngine().config.getGCFBrowserCacheDir();
        this.gcfman = ctx.getFileManager();
    }

    private String starturi = "gcf://";

    @Override
    public void closedProject(GCFileManagerCurrentProject p) throws Exception
    {
        closeWindow();
    }

    @Override
    public void shutdown() throws Exception
    {
        closeWindow();
    }

    @Override
    public Object showScene(GCFileManagerCurrentProject p, GCFReaderApplicationUser user) throws Exception
    {
        // Each call creates a new factory instance and a new window.
        Object factoryObj = Class.forName(CLASS_NAME).getConstructor().newInstance();

        @SuppressWarnings("unchecked")
        Function<String[], Runnable> factory = (Function<String[], Runnable>)factoryObj;

        // The order is home directory first, then flag and value pairs; -storeclassname passes the
        // name of AfterSavedGCF.
        String[] args = new String[] {
                this.browserHomeDir.getAbsolutePath(), "-starturi", this.starturi,
                "-storeclassname",
                "solvedex.filemanager.plugins.gcfbrowser.AfterSavedGCF"
        };
        this.runnableWindow = factory.apply(args);
        // Each call replaces the stored thread reference, so closeWindow can reach only the thread
        // started last.
        this.threadForApp = new Thread(runnableWindow, "SOLVEDEX_Browser");
        this.threadForApp.start();

        // Returns null because the window runs on its own thread rather than as a host scene.
        return null;
    }

    /**
     * Interrupting only sets the thread's interrupt flag; the window stops only if its Runnable
     * reacts to that flag. Clearing the field makes later calls do nothing.
     */
    private void closeWindow()
    {
        if (this.threadForApp != null)
        {
            this.threadForApp.interrupt();
        }
        this.threadForApp = null;
    }

    @Override
    public void testProperties(List<PluginProjectProperty> generalProps) throws Exception
    {
    }

    @Override
    public void propertiesChanged(List<PluginProjectProperty> generalProps) throws Exception
    {
        // Every property with the key "starturi" is applied in order, so the last valid one wins;
        // a property with a null key throws here.
        for (PluginProjectProperty p : generalProps)
        {
            if (p.key.equals("starturi"))
            {
                this.setStartUri(p.getValueAsString());
            }
        }
    }

    private void setStartUri(String uri)
    {
        if (uri == null) return;
        if (!uri.startsWith("gcf://")) return;
        this.starturi = uri;
    }

    @Override
    public ContextSensitiveHelpID getHelpID()
    {
        return null;
    }

    @Override
    public List<String> getDoNotShareFolders()
    {
        return new ArrayList<>();
    }

    @Override
    public void activateFileMenu(String key)
    {
    }

    @Override
    public void activateHelpMenu(String key)
    {
    }

    @Override
    public void activateToolsMenu(String key)
    {
    }

}
