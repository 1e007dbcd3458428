/*
 * Turns chosen MP4 videos into time-stamped photo sequences and tags each photo with a vehicle
 * coordinate taken from a GC file in the project. execute collects every setting through getInputs
 * and getGCF. It then hands the settings object to a runnable that a blocking progress window
 * drives. The runnable processes the videos one at a time: executeMP4 extracts and renames the
 * frames, then attachCoordinates writes the coordinates. executeMP4 is public and static so other
 * actions can reuse the frame extraction on its own. A null answer from any prompt before the GC
 * file name cancels the whole action before any work starts.
 */
package solvedex.filemanager.videosetup;

import solvedex.filemanager.FileChooserWrapper;
import solvedex.filemanager.imagesequencing.MetaFileGetter;
import solvedex.filemanager.scripts.videotools.VideoImportFile;
import solvedex.filemanager.scripts.videotools.VideoImportFileUtils;
import solvedex.traffic.formats.LatLongCoordinateInTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.ConvertVideoToImages;
import nortetec.ffmpeg.FFMPEG;

public class VideoCreateGeoPhotoSequence extends VideoSetupController_AbstractAction{
	public VideoCreateGeoPhotoSequence() {
		super("creategeophotosequence");
	}
	/**
	 * Holds every choice made during getInputs; the runnable only reads it afterwards.
	 */
	static class VideoCreateGeoPhotoSequenceInputs{
		List<File> mp4s;
		Boolean useCommonDirectory;
		Long secondsAdjustAdd;
		File gcf;
		AttachCoordinates attach;
		/**
		 * Fixed at one frame per second, so each extracted image stands for one second of video.
		 */
		final int framesPerSecond = 1;
		FFMPEG.CropArea cropArea = new FFMPEG.CropArea(0, 0);
		File FFMPEG;
	}
	/**
	 * Prompts in a fixed order: videos, directory mode, time shift, then the GC file name. Returns
	 * null as soon as one of the first three prompts is cancelled, which makes execute stop
	 * without doing anything.
	 */
	private VideoCreateGeoPhotoSequenceInputs getInputs(int MAX_HOURS) throws Exception {
		VideoCreateGeoPhotoSequenceInputs result = new VideoCreateGeoPhotoSequenceInputs();
		result.FFMPEG = getGCFileManager().fs.getFFMPEG();
		final FileChooserWrapper chooser = getGCFileManager().popup.newFileChooser("Choose Video",getWindow());
		chooser.addExtensionFilter(ConvertVideoFromEnum.mp4);
		result.mp4s = chooser.showOpenMultipleDialog();
		if(result.mp4s == null) return null;
		result.useCommonDirectory = getGCFileManager().popup.promptBoolean("Image output directory",new String[] {
			"true: Output to a common 'images' directory",
			"false: Output to a separate directory for each video"}, true, null);
		if(result.useCommonDirectory == null) return null;
		// With MAX_HOURS 12 this is 12*60*60 = 43,200, so the shift is limited to -43,200..43,200
		// seconds.
		long MAX_SECONDS = MAX_HOURS*60*60;
		result.secondsAdjustAdd = getGCFileManager().popup.promptLong("Adjust time",new String[] {
				"Adjust the GC file by a number of seconds", "Accounts for clock differences"}, 0l, 
				new Long[]{-MAX_SECONDS, MAX_SECONDS}, false, null);
		if(result.secondsAdjustAdd == null) return null;
		result.gcf = getGCF();
		// The shift is narrowed to int, which holds any value in the allowed range.
		result.attach = AttachCoordinates.createFromGCF(result.gcf, result.secondsAdjustAdd != null ? result.secondsAdjustAdd.intValue() : 0);
		return result;
	}
	@Override
	public void execute() throws Exception {
		int MAX_HOURS = 12;
		VideoCreateGeoPhotoSequenceInputs inputs = getInputs(MAX_HOURS);
		if(inputs == null) return;
				
		VideoCreateGeoPhotoSequenceRunnable runnable = new VideoCreateGeoPhotoSequenceRunnable(inputs);
		super.showBasicBlockingActivity("Create Street View Images", runnable, runnable);
	}
	/**
	 * Suggests the currently selected file's name as the default and resolves the typed name to a
	 * count file of the current project. Returns null if the prompt is cancelled and throws if no
	 * such file exists.
	 */
	private File getGCF() {
		File selectedFile = this.getGCFileManager().getUIState().fileSelectionManager.getFileSrc();
		String fileName = getGCFileManager().popup.prompt("Choose GCF File name", "Enter the name of the GC File in this project containing the vehicle coordinates",
				selectedFile != null ? selectedFile.getName() : null, true, null);
		if(fileName == null) return null;
		File f = this.getGCFileManager().getCurrentProject().counts().getBoundRawCountFile(fileName);
		if(!f.exists()) throw new RuntimeException("This file does not exist in the project: " + fileName);
		return f;
	}
	
	/**
	 * Called by the blocking window, first through accept, which stores the feedback callback, and
	 * then through apply, which runs the work. That order matters because apply and runOne both
	 * use feedback.
	 */
	static class VideoCreateGeoPhotoSequenceRunnable implements Function<DoublePredicate, Exception>, Consumer<Predicate<Object>>{
		int completed = 0;
		final double total;
		List<File> filesCreated;
		VideoCreateGeoPhotoSequenceRunnable(VideoCreateGeoPhotoSequenceInputs inputs) {
			this.inputs = inputs;
			total = inputs.mp4s.size();
		}
		private final VideoCreateGeoPhotoSequenceInputs inputs;
		private Predicate<Object> feedback;
		@Override
		public Exception apply(DoublePredicate progress) {
			Exception error = null;
			boolean shouldContinue = true;
			// A failed video is reported to feedback. If feedback answers false, the loop returns
			// that error at once; otherwise the failed video still counts as completed. The method
			// returns the last error seen, or null.
			for(File mp4 : inputs.mp4s) {
				try {
					runOne(mp4);
				} catch (Exception e) {
					error = e;
					shouldContinue = feedback.test(e);
					if(!shouldContinue) return error;
				}
				completed++;
				// total is a double, so this is a real fraction; for example, after two of three
				// videos it is 2 / 3.0 ≈ 0.667. A false answer ends the loop early.
				shouldContinue = progress.test(completed/total);
				if(!shouldContinue) break;
			}
			return error;
		}
		@Override
		public void accept(Predicate<Object> fb) {
			this.feedback = fb;
		}
		private void runOne(File mp4) throws Exception {
			File outputImgDir = null;
			// In common mode every video in a folder writes into the same sibling "images" folder.
			if(inputs.useCommonDirectory) {
				outputImgDir = new File(mp4.getParentFile(), "images");
				outputImgDir.mkdir();
			}
			// The working folder is named after the video up to its first dot, so
			// "drive.part1.mp4" uses a folder "drive" next to it.
			File tempImgDir = new File(mp4.getParentFile(), mp4.getName().substring(0, mp4.getName().indexOf('.')));
			
			filesCreated = executeMP4(inputs.FFMPEG, mp4, 
					tempImgDir, outputImgDir, inputs.framesPerSecond, inputs.cropArea, "jpg", this.feedback);
			
			// Coordinates are attached only when frames were produced and a coordinate source
			// exists.
			if(filesCreated.size() > 0 && inputs.attach != null) {
				attachCoordinates(filesCreated, inputs.attach);
			}
		}
		/**
		 * Pushes each image's name and capture time into a transaction, then writes every
		 * coordinate the transaction yields into metadata kept in the folder of the first image.
		 * All images are therefore expected to share that folder.
		 */
		private void attachCoordinates(List<File> filesCreated, AttachCoordinates attach) throws Exception {
			if(filesCreated.size() == 0) return;
			File imgSetDir = filesCreated.get(0).getParentFile();
			final AttachCoordinates.AttachCoordinatesTransaction txn = attach.createTransaction();
			SimpleDateFormat sdf = ConvertVideoToImages.createStandardPhotoSequenceFormat();
			for(File jpg: filesCreated) {
				// The pattern text is used only for its length of 18 characters, which is the
				// timestamp prefix that the renaming step puts on each file name.
				String dateStr = jpg.getName().substring(0, "yyyyMMdd_HHmmssSSS".length());
				long time = sdf.parse(dateStr).getTime();
				txn.push(jpg.getName(), time);
			}
			for(LatLongCoordinateInTime coord : txn) {
				// Each coordinate gets its own getter on the same folder and is stored under its
				// title.
				MetaFileGetter getter = new MetaFileGetter(imgSetDir);
				getter.setCoordinate(coord.title, coord);
			}
		}
		
	}
	/**
	 * Frame times start from the time coded in the video's file name, when VideoImportFileUtils
	 * recognises the name and gives a positive time; otherwise they start from the file's
	 * last-modified time. With a positive frame rate, frames are renamed into outputImgDir and
	 * that list is returned. With zero or less, the raw files left in tempImgDir are returned as
	 * they are.
	 */
	public static List<File> executeMP4(File ffmpegFile, File mp4, 
			File tempImgDir, File outputImgDir, int framesPerSecond, 
			FFMPEG.CropArea cropArea,
			String jpg_or_png,
			Predicate<Object> feedback)
			throws Exception{
		
		long fileDate = mp4.lastModified();
		String pattern = null;
		VideoImportFile vif = VideoImportFileUtils.getVideoFilename(mp4);
		if(vif != null) {
			final long t = vif.getTime();
			if(t > 0) fileDate = t;
		}
		
		// The folder is created first so the check below passes. Every plain file already in it is
		// then deleted so that frames from an earlier run are not picked up.
		tempImgDir.mkdirs();
		if(tempImgDir.exists())
		for(File f :tempImgDir.listFiles())
			f.delete();
		
		FFMPEG fmpeg = new FFMPEG(ffmpegFile);
		ConvertVideoToImages action = new ConvertVideoToImages();
		action.init(fmpeg);
		action.setFeedback(feedback);
		action.exec(mp4, framesPerSecond, tempImgDir, pattern, jpg_or_png, cropArea);	
		
		// Integer division: at 1 frame per second the period passed on is 1.
		if(framesPerSecond > 0)
			return ConvertVideoToImages.renamePhotoSequenceFiles(tempImgDir, outputImgDir, 1/framesPerSecond, fileDate);
		
		else {
			List<File> outputs = new ArrayList<>();
			for(File f :tempImgDir.listFiles())
				outputs.add(f);
			return outputs;
		}
	}
}
