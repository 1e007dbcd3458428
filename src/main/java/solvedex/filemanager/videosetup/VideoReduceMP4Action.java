/*
 * Re-encodes chosen MP4 files into smaller MP4s inside this action's project output folder.
 * execute asks for the files, the lossiness (1 to 50, default 31), whether to keep audio and the
 * output frame rate (-1 to 60). A null answer ends the action. The answers fill a
 * VideoReduceMP4ActionExec, which runs in a blocking window and converts each file in turn through
 * convert2mp4.convertFile. Afterwards the output folder is shown in the file explorer.
 */
package solvedex.filemanager.videosetup;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.scripts.convert2mp4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;

public class VideoReduceMP4Action extends VideoSetupController_AbstractAction{
	
	public VideoReduceMP4Action() {
		super("reducevideos");
	}
	@Override
	public void execute() throws Exception {
		String title = this.getResourceMessage("menu.videotools.reducemp4");
		FileChooserWrapper fileChooser = super.getGCFileManager().popup.newFileChooser(title);
		fileChooser.addExtensionFilter(ConvertVideoFromEnum.mp4);

		List<File> files = fileChooser.showOpenMultipleDialog();
		if(files == null) {
			return;
		}
		VideoReduceMP4ActionExec action = new VideoReduceMP4ActionExec();
		action.mp4Files.addAll(files);

		// An empty selection ends the action before any prompt.
		if(action.mp4Files.size() == 0) return;
		Long lossy = super.getGCFileManager().popup.promptLong(getResourceMessage("menu.videotools.reducemp4.lossiness"), 						 
				new String[] {"1 = Best/Largest/Slowest",
						"50 = Worst/Smallest/Fastest"},
						31L, new Long[] {1L, 50L}, true, null);
		if(lossy == null) return;
		action.includeAudio = super.getGCFileManager().popup.promptBoolean("Retain audio", new String[] {
		"true = preserve any audio from source file",
		"false = remove audio"}, action.includeAudio, null);
		if(action.includeAudio == null) return;
		
		// The default shown is the exec's outputFPS, which starts as null.
		Long outputFPS = super.getGCFileManager().popup.promptLong("Output FPS", null, action.outputFPS, 
				new Long[] {-1L, 60L}, true, null);
		if(outputFPS == null) return;
		action.outputFPS = outputFPS;
		
		action.outputDir = super.getDefaultProjectOutputDir();
		action.ffmpeg = new FFMPEG(super.getGCFileManager().fs.getFFMPEG());
		action.lossiness = new convert2mp4.LossinessParam(lossy.intValue());
		super.showBasicBlockingActivity(title, action, action);
		super.getGCFileManager().showFileInExplorer(action.outputDir);
	}
	/**
	 * Settings are filled in by execute before the window runs it. scaleToWidthPx stays -1 because
	 * no prompt sets it.
	 */
	static class VideoReduceMP4ActionExec implements Function<DoublePredicate, Exception>, Consumer<Predicate<Object>>{
		private List<File> mp4Files = new ArrayList<>();
		File outputDir;
		FFMPEG ffmpeg;
		convert2mp4.LossinessParam lossiness;
		int scaleToWidthPx = -1;
		Boolean includeAudio = false;
		Long outputFPS = null;
		private Predicate<Object> feedback;
		private File lastCompleted;
		@Override
		public void accept(Predicate<Object> fb) {
			this.feedback = fb;
		}
		/**
		 * Before each file, its path is sent to feedback and progress is reported as files done
		 * over total; with four files that is 0.5 before the third. A false answer from either
		 * callback stops the loop and returns null rather than an error. The first exception skips
		 * the remaining files and is returned. lastCompleted keeps the result of the latest
		 * conversion.
		 */
		@Override
		public Exception apply(DoublePredicate t) {
			this.lastCompleted = null;
			int completed = 0;
			try {
				for(File mp4 : mp4Files) {
					boolean shouldCont = feedback.test(mp4.getAbsolutePath());
					if(!shouldCont) return null;
					shouldCont = t.test((double)completed/mp4Files.size());
					if(!shouldCont) return null;
					this.lastCompleted = convert2mp4.convertFile(feedback, ffmpeg, mp4, outputDir, 
							ConvertVideoFromEnum.mp4, 
							lossiness, scaleToWidthPx, includeAudio, outputFPS != null ? outputFPS.intValue() : -1);	
					completed++;
				}
				return null;
			} catch (Exception e) {
				return e;
			}
		}
	}
}
