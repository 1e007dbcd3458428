/*
 * Base class for the video actions. Each subclass passes a fixed id, receives its controller
 * through init and implements execute. Every helper reaches the file manager, project, resources
 * or window through that controller, so init must run before any of them.
 * getDefaultProjectOutputDir gives each action and project its own folder under the configured
 * video root. showBasicBlockingActivity runs a work function in a popup with progress and feedback
 * callbacks.
 */
package solvedex.filemanager.videosetup;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.popupwindows.BasicBlockingActivity;
import solvedex.gcfreader.GCFReaderApplication;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.stage.Window;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public abstract class VideoSetupController_AbstractAction {
	/**
	 * Stays null until init is called.
	 */
	private GCFileManagerAbstractController parent;
	protected final String actionID;
	VideoSetupController_AbstractAction(String id){
		this.actionID = id;
	}

	public abstract void execute() throws Exception;

	public void init(GCFileManagerAbstractController controller) {
		parent = controller;
	}
	protected GCFileManagerCurrentProject getCurrentProject(){
		return getGCFileManager().getCurrentProject();
	}
	protected GCFileManager getGCFileManager() {
		return parent.getGCFileManager();
	}
	protected GCFReaderApplication getEngine() {
		return getGCFileManager().engine;
	}
	protected String getResourceMessage(String ID) {
		return getGCFileManager().resources.getResourceMessage(ID);
	}
	protected String getErrorMessage(int index) {
		return getGCFileManager().resources.getErrorMessage(index);
	}
	protected Window getWindow() {
		return parent.getWindow();
	}
	/**
	 * Uses the file manager's window as the chooser's owner rather than the controller's
	 * getWindow.
	 */
	protected Supplier<List<File>> getFilesInDirectoryFromSelectedFile(ConvertVideoFromEnum ... e){
		return getFilesInDirectoryFromSelectedFile(getGCFileManager().getWindow(), e);
	}
	

	/**
	 * The enum constant's name supplies the extension, so prefix "clip" gives "clip.mp4" in the
	 * project output folder.
	 */
	public File getDefaultOutputMP4(String prefix) {
		File outputDir = getDefaultProjectOutputDir();
		return new File(outputDir, prefix+"."+ConvertVideoFromEnum.mp4.name());
	}
	/**
	 * Builds videoRoot/actionID/projectID, for example root/timelapse/42. mkdirs runs on every
	 * call, so callers can write into the folder straight away.
	 */
	public File getDefaultProjectOutputDir() {
		GCFileManagerCurrentProject project = getCurrentProject();
		File result = new File(
				new File(getEngine().config.getVideoRootDir(),
				this.actionID),
				Long.toString(project.getID()));
		result.mkdirs();
		return result;
	}
	/**
	 * The user picks any supported video. Then every file in the same folder whose lower-cased
	 * name ends in one of the given extensions is collected, including the picked file if it
	 * matches. Returns null when the chooser is cancelled.
	 */
	protected Supplier<List<File>> getFilesInDirectoryFromSelectedFile(
			Window window,
			ConvertVideoFromEnum ... options
			){

		final FileChooserWrapper chooser = getGCFileManager().popup.newFileChooser("Choose Video",window);
		chooser.addExtensionFilter(ConvertVideoFromEnum.values());
		final File f = chooser.showOpenDialog();
		if(f == null) return null;
		final SelectedFiles result = new SelectedFiles();
		for(File ff: f.getParentFile().listFiles()) {
			// Subfolders are skipped.
			if(! ff.isFile()) continue;
			for(ConvertVideoFromEnum e : options) {
				if(ff.getName().toLowerCase().endsWith(e.getExtLwrcase())){
					// The break stops a file from being added twice when it matches several
					// options.
					result.add(ff); break;
				}
			}
		}
		return result;
	}
	/**
	 * Shows the title with the shared "please wait" message. actionToRun receives the progress
	 * callback and initFeedback receives the feedback callback.
	 */
	protected BasicBlockingActivity showBasicBlockingActivity(
			String title, 
			Function<DoublePredicate, Exception> actionToRun,
			Consumer<Predicate<Object>> initFeedback) throws Exception {
		
		final String pleaseWait = getResourceMessage("common.pleasewait");
		return getGCFileManager().popupWindows.showBasicBlockingActivity(title, pleaseWait, actionToRun, initFeedback);
	}
}
