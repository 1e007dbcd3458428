/*
 * Action with id "pullframes": it asks the user to pick one count file from the current project
 * and, once a name is chosen, shows a blocking activity titled from the resource message.
 * Cancelling the pick ends the action without opening the window.
 */
package solvedex.filemanager.videosetup;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.exports.multi.MultiFileReceiverList;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

public class VideoPullFramesAction extends VideoSetupController_AbstractAction {
	public VideoPullFramesAction() {
		super("pullframes");
	}
	@Override
	public void execute() throws Exception {
		VideoPullFramesActionInputs inputs = getInputs();
		if(inputs == null) return;
		
		VideoPullFramesActionRunnable runnable = new VideoPullFramesActionRunnable(inputs);
		String title = this.getResourceMessage("menu.videotools.pullframes");
		super.showBasicBlockingActivity(title, runnable, runnable);
	}
	/**
	 * Loads the project's counts and offers their file names as the choices in a selection prompt.
	 * Returns null when no name is chosen, and execute then stops.
	 */
	private VideoPullFramesActionInputs getInputs() throws Exception {
		VideoPullFramesActionInputs result = new VideoPullFramesActionInputs();
		final Predicate<RawTrafficDataPlusFilenameAndTags> filter = null;
		final MultiFileReceiverList files = super.getGCFileManager().getCurrentProject().getCounts(false, -1, filter);
		List<RawTrafficDataFilename> filesList = files.getFileNames();
		result.fileName = super.getGCFileManager().popup.prompt("Select File", null, filesList, null, null);
		if(result.fileName == null) return null;
		return result;
	}
	static class VideoPullFramesActionRunnable implements Function<DoublePredicate, Exception>, Consumer<Predicate<Object>>{
		public VideoPullFramesActionRunnable(VideoPullFramesActionInputs inputs) {
			
		}

		@Override
		public void accept(Predicate<Object> t) {
		
			
		}

		@Override
		public Exception apply(DoublePredicate t) {
			
			return null;
		}

	}
	
	static class VideoPullFramesActionInputs {
		String fileName;
	}
}
