/*
 * Adds one file-manager menu entry that starts creating a 3D file from either the selected file or
 * the selected station. init stores the plugin context in ctx and registers the entry with no
 * sub-menu. showScene reads ctx, so init must run first. With a file selected, showScene loads
 * that file's station scene, pairs the file in the project's bound folder with an XML output in
 * the export folder, and returns a confirmation pane for the caller to display. With only a
 * station selected, it shows the pane itself and returns null.
 */
package solvedex.filemanager.plugins.threedimensional;

import solvedex.filemanager.ContextSensitiveHelpID;
import solvedex.filemanager.FilesTableRowWrapper_File;
import solvedex.filemanager.FilesTableRowWrapper_Station;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.plugins.GCFileManagerPlugin;
import solvedex.filemanager.plugins.GCFileManagerPluginContext;
import solvedex.filemanager.plugins.PluginProjectProperty;
import solvedex.gcfreader.GCFReaderApplicationUser;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.scenes.ComponentScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThreeDPlugin implements GCFileManagerPlugin {

	private GCFileManagerPluginContext ctx;
	
	public String getName() {
		return "Create Microsim 3D";
	}

	public String getID() {
		return "microsim3d";
	}

	public void testProperties(List<PluginProjectProperty> properties) throws Exception {
	}

	public void propertiesChanged(List<PluginProjectProperty> properties) throws Exception {
	}

	public ContextSensitiveHelpID getHelpID() {
		return null;
	}

	public String getVersion() {
		return null;
	}

	public List<String> getDoNotShareFolders() {
		return new ArrayList<String>();
	}

	public void closedProject(GCFileManagerCurrentProject project) throws Exception {
	}

	public void shutdown() throws Exception {
	}

	public Object showScene(GCFileManagerCurrentProject project, GCFReaderApplicationUser user) throws Exception {
		// A selected file takes priority; the station selection is checked only when no file is
		// selected.
		FilesTableRowWrapper_File f = ctx.getFileManager().getUIState().fileSelectionManager.getFile();
		if(f != null){
			//generate a 3D file from a microsim file
			KeyProjectFiles files = project.getKeyFiles();
			String selectedFilename = f.fileName.toString();
			// Paths are resolved against project folders, so a selected name run1 maps to
			// boundDir/run1 for input and exportDir/run1.xml for output.
			File selectedFile = new File(files.getBoundDir(), selectedFilename);
			File outputDir = files.getExportFileDir();
			//get the station's scene data
			ComponentScene scene = null;
			try{
				scene = ctx.getFileManager().getStationScene(files.getProjectID(), f.fileName.getStationID());
			}catch(Exception ex){
				ctx.handleException(ex, "Parsing the scene file");
				return null;
			}
			File outputFile = new File(outputDir, selectedFilename + ".xml");
			Create3DFromFile onOk = new Create3DFromFile(selectedFile, outputFile, scene);
			Create3DPane pane = new Create3DPane(ctx.getFileManager(), "Create 3D file from " + selectedFilename + "?", onOk);
			return pane;
		}else{
			FilesTableRowWrapper_Station stn = ctx.getFileManager().getUIState().getSelectedStation();
			// With neither a file nor a station selected, the user is alerted and returned to the
			// project file list.
			if(stn == null){
				ctx.getPopup().alert("You must select a file");
				ctx.showProjectFiles();
				return null;
			}
			Create3DFromStation onOk = new Create3DFromStation(stn.getStationID());
			Create3DPane pane = new Create3DPane(ctx.getFileManager(), null, onOk);
			// This branch displays the pane directly and then falls through to return null,
			// whereas the file branch hands its pane back to the caller.
			pane.show(true);
			
		}
		return null;
	}

	public GCFileManagerPluginContext getContext() {
		return ctx;
	}

	public void init(GCFileManagerPluginContext context) throws Exception {
		this.ctx = context;
		//no sub-menu
		ctx.addToMenu(getName(), null);
	}

	public void activateFileMenu(String menuTitle) {
	}

	public void activateToolsMenu(String menuTitle) {
	}

	public void activateHelpMenu(String menuTitle) {
	}

}
