/*
 * Splits one video into PNG frames in a given folder inside a blocking window and runs a callback
 * afterwards. The work reuses VideoCreateGeoPhotoSequence.executeMP4 with a frame rate of 0 and no
 * rename folder, so the frames keep the names they were given at extraction.
 */
package solvedex.filemanager.videosetup;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.FFMPEG;

public class VideoSplitIntoFramesAction extends VideoSetupController_AbstractAction {
	public VideoSplitIntoFramesAction() {
		super("splitintoframes");
	}

	@Override
	public void execute() throws Exception {
		

	}
	/**
	 * Creates the output folder before the window opens, then runs the split and calls onComplete
	 * when it ends.
	 */
	public void execute(File mp4, File outputDir, Runnable onComplete) throws Exception {
		outputDir.mkdirs();
		SplitVideoIntoFramesRunnable runnableClick = new SplitVideoIntoFramesRunnable(this, mp4, outputDir, onComplete);
		showBasicBlockingActivity("Split " + mp4.getName() + " into frames", runnableClick, runnableClick);
	}
	
	/**
	 * The window calls accept with the feedback callback before apply, which passes that callback
	 * on to executeMP4.
	 */
	public static class SplitVideoIntoFramesRunnable implements Function<DoublePredicate, Exception>, Consumer<Predicate<Object>>{
		final Runnable openAgain;
		boolean didRun = false;
		final File selectedFile, outputDir;
		Predicate<Object> feedback;
		public final String OUTPUT_EXT = "png";
		final VideoSetupController_AbstractAction parent;
		
		SplitVideoIntoFramesRunnable(VideoSetupController_AbstractAction action, File file, File outDir, Runnable onComplete){
			parent = action;
			selectedFile = file;
			outputDir = outDir;
			openAgain  = onComplete;
		}
		@Override
		public Exception apply(DoublePredicate t) {
			Exception error = null;
			try {
				
				final FFMPEG.CropArea cropArea = null;
				
				// outputDir is used as executeMP4's working folder, so any files already in it are
				// deleted before extraction.
				VideoCreateGeoPhotoSequence.executeMP4(
						parent.getGCFileManager().fs.getFFMPEG(), 
						selectedFile, outputDir, null, 0,
						cropArea,OUTPUT_EXT,
						feedback);
			} catch (Exception e) {
				error = e;
			} finally {
				// onComplete runs in finally, so it runs after a failure as well as after success.
				if(openAgain != null) openAgain.run();
			}
			return error;
		}
		@Override
		public void accept(Predicate<Object> t) {
			this.feedback = t;
		}
	}
	
}
