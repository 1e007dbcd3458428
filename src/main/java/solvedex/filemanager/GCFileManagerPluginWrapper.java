package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.filemanager.plugins.PluginUserInteraction;
import solvedex.gcf.export.FileExportInfo;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * Exposes the file manager to one plugin, keeping per-plugin menu titles, a private data folder
 * and the default project and general properties that the plugin registers.
 */
public class GCFileManagerPluginWrapper implements GCFileManagerPluginContext {
	private static final String PROJECT_PROPS = "project.properties";
	private static final String GENERAL_PROPS = "general.properties";
	protected final GCFileManager fm;
	protected final GCFileManagerPlugin plugin;
	private final File dataDir;
	private final Map<PluginMenu, List<String>> mnuTitles = new HashMap<>();
	private final ArrayList<PluginProjectProperty> defaultGeneralProperties = new ArrayList<PluginProjectProperty>();
	private final ArrayList<PluginProjectProperty> defaultProjectProperties = new ArrayList<PluginProjectProperty>();
	/**
	 * Creates a plugin wrapper for a GCFileManagerPlugin
	 * @param plugin
	 * @param parent
	 * @param pluginDataDir
	 */
	protected GCFileManagerPluginWrapper(GCFileManagerPlugin plugin, GCFileManager parent, File pluginDataDir) {
		this.plugin = plugin;
		this.fm = parent;
		// The data folder is a "data" subfolder of the plugin's folder; mkdir creates only that
		// last level and quietly does nothing if it already exists.
		this.dataDir = new File(pluginDataDir, "data");
		this.dataDir.mkdir();
		// Every menu gets an empty list up front, so getTitles, getTitle and hasMenu never see a
		// null list for a known menu.
		for (PluginMenu m : PluginMenu.values()) {
			mnuTitles.put(m, new ArrayList<>());
		}
	}

	@Override
	public void listProjects(Predicate<PsSingleProject> callback) {
		try {
			fm.engine.projects.getProjects(callback, null);
		} catch (Exception e) {
			GCThrowException.RuntimeException(e);
		}
	}

	/**
	 * Get a list of menu titles
	 * @param mnu
	 * @return 
	 */
	public List<String> getTitles(PluginMenu mnu) {
		return mnuTitles.get(mnu);
	}

	/**
	 * Get a menu title
	 * @param mnu
	 * @param index Index of list of menu items
	 * @return Title of menu
	 */
	public String getTitle(PluginMenu mnu, int index) {
		List<String> t = mnuTitles.get(mnu);
		// An index past the end gives null rather than an exception, so a menu event can be built
		// with a null title.
		if (t.size() > index) {
			return t.get(index);
		}
		return null;
	}

	/**
	 * Check if a menu has any menu items
	 * @param mnu
	 * @return 
	 */
	public boolean hasMenu(PluginMenu mnu) {
		return mnuTitles.get(mnu).size() > 0;
	}

	/**
	 * Get the plugin's ID
	 * @return 
	 */
	public String getPluginID() {
		return plugin.getID();
	}

	public String getVersion() {
		return plugin.getVersion();
	}

	/**
	 * Get the plugin's context sensitive help ID to avoid conflict with the main engine
	 * @return 
	 */
	public ContextSensitiveHelpID getHelpID() {
		ContextSensitiveHelpID result = plugin.getHelpID();
		// When the plugin gives no help ID, one is built from "screen_tool" plus the plugin ID,
		// with no separator; for example ID "abc" gives "screen_tool" followed by "abc".
		return result != null ? result : new GCFileManager.DefaultStringContextSensitiveHelpID("screen_tool" + plugin.getID());
	}

	/**
	 * Get a file reserved for the plugin
	 * @param name
	 * @return 
	 */
	@Override
	public File getFile(String name) {
		return new File(dataDir, name);
	}

	/**
	 * Get a project file for the plugin relative to the plugin's ID
	 * @param projectID
	 * @param fileName
	 * @return 
	 */
	private File getProjectFile(long projectID, String fileName) {
		// mkdirs runs on every lookup, including read-only checks such as hasProjectProperties, so
		// the folder exists before any file in it is written.
		File pluginHome = fm.fs.getPluginDataDir(projectID, plugin.getID());
		pluginHome.mkdirs();
		return new File(pluginHome, fileName);
	}

	@Override
	public GCFileManager getFileManager() {
		return fm;
	}

	@Override
	public GCFReaderApplication getEngine() {
		return fm.engine;
	}

	@Override
	public void showProjectOptions() {
		try {
			fm.showEditProject(getPluginID());
		} catch (Exception ex) {
		}
	}

	@Override
	public void showProjectFiles() {
		fm.showFileWorkbench(false);
	}

	private final PluginUserInteraction pluginPopup = new GCFileManagerPluginUserInteractionWrapper(this);

	/**
	 * Gets a wrapped popup manager for the plugin
	 * @return 
	 */
	@Override
	public PluginUserInteraction getPopup() {
		return pluginPopup;
	}

	/**
	 * Handle an exception for the plugin
	 * @param ex
	 * @param requestingController 
	 */
	@Override
	public void handleException(Throwable ex, Object requestingController) {
		// The user sees an alert first and then the file manager's own handling runs;
		// ex.getMessage() may be null and is passed as it is.
		fm.popup.alert("Error in " + plugin.getName(), ex.getMessage(), "[" + requestingController + "]");
		fm.handleException(ex, requestingController);
	}


	/**
	 * A null title is dropped, so a plugin can pass null for a menu it does not want.
	 */
	private void addToMenu(PluginMenu mnu, String title) {
		if (title != null) {
			mnuTitles.get(mnu).add(title);
		}
	}

	/**
	 * Adds a tools menu item and a help menu item for the plugin.
	 * @param tools The main menu item for the tools submenu
	 * @param help The menu item under the main help menu
	 */
	@Override
	public void addToMenu(String tools, String help) {
		addToToolsMenu(tools);
		addToMenu(PluginMenu.help, help);
	}

	/**
	 * Adds an item to the GCF Manager 'File' menu
	 * @param title 
	 */
	@Override
	public void addToFileMenu(String title) {
		addToMenu(PluginMenu.file, title);
	}

	@Override
	public void addToToolsMenu(String title) {
		addToMenu(PluginMenu.tools, title);
	}

	/**
	 * Add an export to the main software, this allows the file manager to extend the main
	 * features of the the file manager without making method calls on the main software
	 */
	@Override
	public void addToExports(FileExportInfo export) {
		fm.engine.getExportTypes().addExternalExportType(export);
	}

	/**
	 * Throw an exception with the given message
	 * @param message
	 * @throws Exception
	 */
	@Override
	public void throwException(String message) throws Exception {
		GCThrowException.throwException(message);
	}

	/**
	 * Get and return a menu event that will be fired by the file manager when selected.
	 * @param mnu
	 * @param index Index of the menu item
	 * @return 
	 */
	protected GCFileManager.PluginMenuEvent getAction(PluginMenu mnu, int index) {
		switch (mnu) {
			case file:
				return new GCFileManager.PluginFileMenuEvent(this, getTitle(mnu, index));
			case help:
				return new GCFileManager.PluginHelpMenuEvent(this, getTitle(mnu, index));
			case tools:
				// Tools item 0 is the plugin's main tools entry, added by addToMenu(tools, help);
				// every later index is an extra tools item found by its title.
				if (index == 0) {
					return new GCFileManager.PluginToolsMainMenuEvent(this);
				} else {
					return new GCFileManager.PluginToolsOtherMenuEvent(this, getTitle(mnu, index));
				}
			default:
				return null;
		}

	}

	/**
	 * Add a default attribute, this can be a project attribute or general attribute.
	 * @param property 
	 */
	@Override
	public void addToAttributes(PluginProjectProperty property) {
		// A true scopeIsProjectOrGeneral goes to the project defaults and false to the general
		// defaults.
		if (property.scopeIsProjectOrGeneral) {
			defaultProjectProperties.add(property);
		} else {
			defaultGeneralProperties.add(property);
		}
	}

	/**
	 * Save the attributes of the current project, this will persist the stored value otherwise, null or
	 * some default value will be stored in the project
	 */
	@Override
	public void saveCurrentProjectAttributes() {
		Properties propsProject = new Properties();
		for (PluginProjectProperty p : defaultProjectProperties) {
			// Only project-scoped properties with a value are written; the file is replaced as a
			// whole, so keys left out here disappear from the stored file.
			if (p.scopeIsProjectOrGeneral && p.value != null) {
				propsProject.setProperty(p.key, p.getValueAsString());
			}
		}
		GCFileManagerCurrentProject cp = fm.getCurrentProject();
		File propsFile = getProjectFile(cp.getID(), PROJECT_PROPS);
		try {
			CopyUtils.storeProperties(propsProject, propsFile, null);
		} catch (Exception ex) {
			fm.handleException(ex, "Saving plugin project properties");
		}
	}

	/**
	 * Check if the project has a non-empty plugin properties file
	 * @param projectID
	 * @return 
	 */
	public boolean hasProjectProperties(long projectID) {
		File f = getProjectFile(projectID, PROJECT_PROPS);
		return f.exists() && f.length() > 0;
	}

	/**
	 * Defaults are cloned so that loading values into the result never changes the registered
	 * defaults. Keys are getId(), so two defaults with the same ID keep only the last one.
	 */
	private Map<String, PluginProjectProperty> cloneDefaultProjectProps() {
		Map<String, PluginProjectProperty> result = new HashMap<>();
		for (PluginProjectProperty d : defaultProjectProperties) {
			PluginProjectProperty value = d.clone();
			result.put(value.getId(), value);
		}
		return result;
	}

	private List<PluginProjectProperty> cloneDefaultGeneralProps() {
		List<PluginProjectProperty> result = new ArrayList<>();
		for (PluginProjectProperty d : defaultGeneralProperties) {
			PluginProjectProperty value = d.clone();
			result.add(value);
		}
		return result;
	}

	/**
	 * Load the project properties of the plugin from the properties file of the project,
	 * starting from the defaults
	 *
	 * @return
	 */
	@Override
	public Map<String, PluginProjectProperty> getProjectAttributes(long projectID) {
		Map<String, PluginProjectProperty> result = cloneDefaultProjectProps();
		File f = getProjectFile(projectID, PROJECT_PROPS);
		try {
			if (f.exists()) {
				Properties values = CopyUtils.loadProperties(f);
				for (PluginProjectProperty p : result.values()) {
					// Every default is overwritten when the file exists; a key missing from the
					// file goes through Nullifier before setValue, instead of keeping the default.
					String newValue = Nullifier.nullify(values.getProperty(p.getId()));
					p.setValue(newValue);
				}
			} // else it just returns the defaults
		} catch (Exception ex) {
			fm.handleException(ex, "Loading plugin project properties");
		}
		return result;
	}

	/**
	 * Get the general properties set for the plugin
	 * @return 
	 */
	@Override
	public List<PluginProjectProperty> getGeneralAttributes() {
		List<PluginProjectProperty> result = cloneDefaultGeneralProps();
		File f = new File(fm.fs.getPluginDir(plugin.getID()), GENERAL_PROPS);
		try {
			if (f.exists()) {
				Properties values = CopyUtils.loadProperties(f);
				for (PluginProjectProperty p : result) {
					// Unlike project attributes, general ones look up by key rather than getId(),
					// and a missing key keeps the default value.
					String newValue = values.getProperty(p.key);
					if (newValue != null) {
						p.setValue(newValue);
					}
				}
			} // else it just returns the defaults
		} catch (Exception ex) {
			fm.handleException(ex, "Loading plugin general properties");
		}
		return result;
	}

	/**
	 * Set general or project properties
	 * @param projectOrGeneral
	 * @param projectID
	 * @param key
	 * @param value
	 * @throws Exception 
	 */
	public void setProjectProperty(boolean projectOrGeneral, long projectID, String key, Object value)
			throws Exception {
		Properties currentProperties = null;
		File f = null;
		if (projectOrGeneral) {
			f = getProjectFile(projectID, PROJECT_PROPS);
		} else {
			f = new File(fm.fs.getPluginDir(plugin.getID()), GENERAL_PROPS);
		}
		if (f.exists()) {
			currentProperties = CopyUtils.loadProperties(f);
		} else {
			currentProperties = new Properties();
		}
		// Null is stored as an empty string, because Properties cannot hold null values.
		currentProperties.setProperty(key, value != null ? value.toString() : "");

		// This is a read-modify-write of the whole file with no locking, so other keys in it are
		// kept.
		CopyUtils.storeProperties(currentProperties, f, null);

	}

	public boolean hasDefaultProperties() {
		return defaultProjectProperties.size() > 0 || defaultGeneralProperties.size() > 0;

	}

	@Override
	public GCFileManagerCurrentProject getCurrentProject() {
		return fm.getCurrentProject();
	}

	@Override
	public GCFReaderApplicationUser getCurrentUser() {
		return fm.engine.user;
	}

	@Override
	public boolean ensureSignedIn(boolean onErrorOpenProgramOptions) {
		return fm.ensureSignedIn(plugin.getName(), onErrorOpenProgramOptions);
	}

	@Override
	public void info(Object info) {
		fm.info(info);
	}

	/**
	 * Adds the plugin's name as the title to popups shown through the file manager's popup.
	 */
	static class GCFileManagerPluginUserInteractionWrapper implements PluginUserInteraction {

		private final GCFileManagerPluginWrapper parent;

		public GCFileManagerPluginUserInteractionWrapper(GCFileManagerPluginWrapper gcFileManagerPluginWrapper) {
			this.parent = gcFileManagerPluginWrapper;
		}

		private UserInteraction getParentPopup() {
			return parent.fm.popup;
		}

		@Override
		public void alert(String... message) {
			getParentPopup().alert(parent.plugin.getName(), message);
		}

		@Override
		public boolean confirm(String... question) {
			return getParentPopup().confirm(parent.plugin.getName(), question);
		}

		@Override
		public String prompt(String title, String message, Object defaultValue, boolean returnBlanksAsNull) {
			return getParentPopup().prompt(parent.plugin.getName() + ":" + title, message, defaultValue, returnBlanksAsNull,
					null);
		}

		@Override
		public String prompt(String title, String message, Object[] options, String defaultValue) {
			// This options prompt is the only one passed on without the plugin name in the title.
			return getParentPopup().prompt(title, message, options, defaultValue, null);
		}

		@Override
		public void error(String optionalTitle, Throwable e) {
			getParentPopup().error(parent.plugin, optionalTitle, e);
		}
	}

}
