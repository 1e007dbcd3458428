/*
 * Discovers, loads and serves file-manager plugins. load scans each subfolder of the plugins root
 * for an index.txt whose first line names a plugin class, then instantiates and initialises it
 * through loadOnePlugin, and reports each failure to the caller's callback instead of throwing.
 * Loaded plugins live in one map shared by every other method, which answers queries, forwards
 * project and shutdown events, and collects export exclusions. install only writes the index.txt
 * that a later load reads. It does not load the plugin itself.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.plugins.GCFileManagerPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

public class PluginManager {
	private final GCFileManager manager;
	public PluginManager(GCFileManager fileManager) {
		this.manager = fileManager;
	}
	/**
	 * Keyed by plugin class name, while lookups by plugin ID scan the values, so two IDs under
	 * different classes both stay registered.
	 */
	private final HashMap<String, GCFileManagerPluginWrapper> loadedPlugins = new HashMap<>();
	/**
	 * Joins IDs with ", " in HashMap iteration order, for example "a, b". An empty map yields "".
	 */
	public String getLoadedIDs() {
		StringBuilder result = new StringBuilder();
		for(GCFileManagerPluginWrapper s : loadedPlugins.values()) {
			if(result.length() > 0) result.append(", ");
			result.append(s.getPluginID());
		}
		return result.toString();
	}
	/**
	 * The callback receives the folder name and a message, or null and a message when the plugins
	 * root itself is unusable. A plugin that loads successfully produces no callback.
	 */
	public void load(BiConsumer<String,String> callback) {
		File rootDir = manager.fs.getPluginsRoot();
		if(rootDir == null || !rootDir.exists() || !rootDir.isDirectory()) {
			callback.accept(null, "Plugin directory not available");
			return;
		}
		for(File pluginHomeDir : rootDir.listFiles()) {
			// Dot-prefixed entries are skipped.
			if(pluginHomeDir.getName().startsWith(".")) continue;
			File index = new File(pluginHomeDir, "index.txt");
			if(index.exists() && index.isFile()) {
				String pluginClassname = null;
				try {
					List<String> contents = CopyUtils.loadStrings(index);
					if(contents.size() > 0) {
						// Only the first line of index.txt is read as the class name.
						pluginClassname = contents.get(0);
						loadOnePlugin(pluginClassname, pluginHomeDir);
					} else
						callback.accept(pluginHomeDir.getName(), "index.txt is blank");
				} catch (Throwable ex) {
					// Any Throwable from reading, class lookup, construction or init lands here.
					// The cause's message is added when one exists.
					manager.messageLog.severe(ex);
					if(ex.getCause() != null)
						callback.accept(pluginHomeDir.getName(), pluginClassname + "\n" + index.getAbsolutePath() + "\n" + ex.getMessage() + "\n" + ex.getCause().getMessage());
					else
						callback.accept(pluginHomeDir.getName(), pluginClassname + "\n" + index.getAbsolutePath() + "\n" + ex.getMessage());
					// Deleting index.txt makes the next load report this folder as lacking it,
					// rather than retrying the same class.
					index.delete();
				}
			} else
				callback.accept(pluginHomeDir.getName(), index.getAbsolutePath() + " does not exist");
		}
	}
	
	//// user actions
	public List<GCFileManagerPluginWrapper> getPluginsWithMenu(PluginMenu mnu) {
		ArrayList<GCFileManagerPluginWrapper> result = new ArrayList<>();
		for(GCFileManagerPluginWrapper w : loadedPlugins.values()) {
			if(w.hasMenu(mnu)) result.add(w);
		}
		return result;
	}
	public boolean invokeTool(String pluginID) throws Exception {
		GCFileManagerPluginWrapper w = getByID(pluginID);
		if(w == null) return false;
		// Opens the plugin's first tools-menu action.
		w.getAction(PluginMenu.tools, 0).show();
		return true;
	}
	
	/**
	 * Linear search by plugin ID, returning null when none matches.
	 */
	private GCFileManagerPluginWrapper getByID(String pluginID) {
		for(GCFileManagerPluginWrapper w : loadedPlugins.values()) {
			if(w.getPluginID().equals(pluginID)) return w;
		}
		return null;
	}
	public boolean isInstalled(String id) {
		return getByID(id) != null;
	}
	/**
	 * An unknown ID also gives "N/A", because the null dereference falls into the catch.
	 */
	public String getPluginVersion(String pluginID) {
		try {
			return getByID(pluginID).getVersion();
		} catch(Throwable e) {
			return "N/A";
		}
	}

	public GCFileManagerPlugin getNative(String pluginID) {
		GCFileManagerPluginWrapper w = getByID(pluginID);
		return w != null ? w.plugin : null;
	}
	/**
	 * pluginID must name a loaded plugin, since the wrapper is used without a null check.
	 */
	public void setPluginProjectProperty (boolean scopeIsProjectOrGeneral, long projectID, String pluginID, String key, String value) throws Exception {
		GCFileManagerPluginWrapper w = getByID(pluginID);
		w.setProjectProperty(scopeIsProjectOrGeneral, projectID, key, value);
	}

	public List<GCFileManagerPluginWrapper> getPluginsWithProperties(long projectID) {
		ArrayList<GCFileManagerPluginWrapper> result = new ArrayList<>();
		for(GCFileManagerPluginWrapper w : loadedPlugins.values()) {
			if(w.hasDefaultProperties()) result.add(w);
		}
		return result;
	}
	public void testProperties() {
		
	}
	/**
	 * Needs a public no-argument constructor. init runs before the put, so a plugin whose init
	 * throws is never registered. Reloading the same class name replaces the earlier entry.
	 */
	private GCFileManagerPlugin loadOnePlugin(String className, File homeDir) throws Exception {
		GCFileManagerPlugin result;
		GCFileManagerPlugin plugin = (GCFileManagerPlugin) Class.forName(className).newInstance();
		GCFileManagerPluginWrapper context = new GCFileManagerPluginWrapper(plugin, manager, homeDir);
		plugin.init(context);

		loadedPlugins.put(className, context);
		result = plugin;
		return result;
	}
	/**
	 * The instance is created only to learn its ID and is returned without init. An existing
	 * index.txt is left untouched, so reinstalling never overwrites it.
	 */
	public GCFileManagerPlugin install(String className) throws Exception {
		GCFileManagerPlugin plugin = (GCFileManagerPlugin) Class.forName(className).newInstance();
		File pluginHomeDir = manager.fs.getPluginDir(plugin.getID());
		File index = new File(pluginHomeDir, "index.txt");
		if(index.exists()) return plugin;
		pluginHomeDir.mkdirs();
		CopyUtils.copyStringToFile(className, index);
		return plugin;
	}
	
	/**
	 * Exceptions are swallowed so that one failing plugin does not stop the others from shutting
	 * down.
	 */
	public void shutdown() {
		for(GCFileManagerPluginWrapper p : loadedPlugins.values()) {
			try {
				p.plugin.shutdown();
			} catch(Exception e) {
			}
		}
		
	}
	/**
	 * Builds relative paths such as "downloads/plugin_x/cache" for plugin ID x and folder cache. A
	 * failing plugin is reported through handleException and skipped.
	 */
	public List<String> getDoNotShareFoldersInsideDownloads() {
		ArrayList<String> result = new ArrayList<>();
		for(GCFileManagerPluginWrapper p : loadedPlugins.values()) {
			try {
				if(p.plugin == null) continue;
				List<String> dirs = p.plugin.getDoNotShareFolders();
				if(dirs != null)
					for(String d : dirs)
						result.add("downloads/plugin_" + p.getPluginID() + "/" + d);
			} catch(Exception e) {
				manager.handleException(e, "getDoNotShareFoldersInsideDownloads " + p.getPluginID());
			}
		}
		return result;
	}
	/**
	 * Each plugin is notified independently, and a failure is reported without interrupting the
	 * rest.
	 */
	public void projectWasClosed(GCFileManagerCurrentProject currentProject) {
		for(GCFileManagerPluginWrapper p : loadedPlugins.values()) {
			try {
				p.plugin.closedProject(currentProject);
			} catch(Exception e) {
				manager.handleException(e, "Closing project in plugin " + p.getPluginID());
			}
		}
	}
}
