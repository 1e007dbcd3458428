/*
 * Builds one timelapse video from several MP4 files through TimeLapseBuilder. The no-argument
 * execute has the user pick one MP4 and collects every MP4 in the same folder. With fewer than two
 * files it shows error message 138 and stops. The two-argument execute sets up the builder with
 * the project output folder as its working folder and an optional target file. It runs the builder
 * in a blocking window, then logs and opens the result.
 */
package solvedex.filemanager.videosetup;

import solvedex.filemanager.scripts.videotools.TimeLapseBuilder;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;

public class VideoTimelapseAction extends VideoSetupController_AbstractAction{
	
	public VideoTimelapseAction() {
		super("timelapse");
	}
	@Override
	public void execute() throws Exception {
		final Supplier<List<File>> mp4s = getFilesInDirectoryFromSelectedFile(ConvertVideoFromEnum.mp4);
		if(mp4s == null) return;
		List<File> files = mp4s.get();
		if(files.size() < 2){
			this.getGCFileManager().popup.alert(
					this.getResourceMessage("TouchCounter.timelapse"), 
					this.getErrorMessage(138)
					);
			return;
		}
		// A null target leaves the builder's own output choice in place.
		execute(files, null);
	}
	public void execute(List<File> mp4s, File toFile) throws Exception {
		final File tempDir = this.getDefaultProjectOutputDir();
		
		TimeLapseBuilder tlBuilder = new TimeLapseBuilder(new FFMPEG(getGCFileManager().fs.getFFMPEG()), tempDir); 
		if(toFile != null) tlBuilder.setOutput(toFile);
		
		
		tlBuilder.addInputs(mp4s);
		// The builder receives fixed values of 300 and 1.
		tlBuilder.setFramePeriods(300, 1);
		tlBuilder.onComplete = tlb->{
			getGCFileManager().messageLog.info(tlb.getOutput());
			// The output path is already logged before this line, and any exception from opening
			// it is dropped.
			try {getGCFileManager().exec(tlb.getOutput());} catch (Exception e) {}
		};
		final String title = "Building Timelapse for "+mp4s.size()+" Files";
		super.showBasicBlockingActivity(title, tlBuilder, tlBuilder);
	}
}
