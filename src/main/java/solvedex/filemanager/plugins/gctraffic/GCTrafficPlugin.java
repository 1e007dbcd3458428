/*
 * Registers a plugin that adds one menu entry when the host calls init, and keeps the host context
 * so getContext can hand it back later. The lifecycle, property and menu hooks have empty bodies,
 * showScene returns null rather than a UI node, getHelpID returns null, and no folders are
 * excluded from sharing.
 */
package solvedex.filemanager.plugins.gctraffic;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.GCFReaderApplicationUser;

import java.util.ArrayList;
import java.util.List;

public class GCTrafficPlugin implements GCFileManagerPlugin {
	/**
	 * Set only in init, so getContext returns null until the host has initialized the plugin.
	 */
	private GCFileManagerPluginContext ctx;

	@Override
	public String getName() {
		return "Publish to SOLVEDEX Traffic";
	}

	@Override
	public String getID() {
		return "gctraffic";
	}

	@Override
	public String getVersion() { return "1.04"; }

	@Override
	public GCFileManagerPluginContext getContext() { return ctx; }

	@Override
	public void init(GCFileManagerPluginContext context) throws Exception {
		this.ctx = context;
		// The menu entry is added only here, so it exists only after init has run; its text comes
		// from getName and the second argument is passed as null.
		context.addToMenu(getName(),null);
	}

	@Override
	public void closedProject(GCFileManagerCurrentProject project) throws Exception {
	}

	@Override
	public void shutdown() throws Exception {
	}

	@Override
	public Object showScene(GCFileManagerCurrentProject project, GCFReaderApplicationUser user) throws Exception {
		return null;
	}

	@Override
	public void testProperties(List<PluginProjectProperty> properties) throws Exception {

	}

	@Override
	public void propertiesChanged(List<PluginProjectProperty> properties) throws Exception {

	}

	@Override
	public ContextSensitiveHelpID getHelpID() {
		return null;
	}

	@Override
	public List<String> getDoNotShareFolders() { return new ArrayList<>(); }


	@Override
	public void activateFileMenu(String menuTitle) {
	}

	@Override
	public void activateHelpMenu(String menuTitle) {
	}

	@Override
	public void activateToolsMenu(String menuTitle) {
	}

}
