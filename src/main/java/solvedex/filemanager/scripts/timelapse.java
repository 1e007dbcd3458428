/*
 * Builds time-lapse videos in one of three ways, picked in doExec by which parameters are present.
 * A filename selects one database video; otherwise input selects mp4 files on disk; otherwise the
 * station and camera IDs select all of one camera's videos. The two database paths first look for
 * a stored time lapse and copy its data into the project temp directory. Otherwise they build one,
 * either with TimeLapseBuilder or by taking one frame per video. The file-system path time-lapses
 * each mp4 separately and then joins the results, and after any step the feedback callback can
 * stop the run.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.filemanager.scripts.videotools.FilesCreatedForTimelapse;
import solvedex.filemanager.scripts.videotools.TimeLapseBuilder;
import solvedex.filemanager.scripts.videotools.VideoUtilsFactory;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.imageutils.VideoFrameUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.DoublePredicate;

import nortetec.ffmpeg.ConvertVideoFromEnum;
import nortetec.ffmpeg.FFMPEG;

public class timelapse extends GCFMScriptedVideoCommand {
	
	@Override
	public void setTypicalParams(TypicalParams result) {
		result.group = CommandGroup.video;
		
		result.add("filename", "Name of file in database").setOptional();		
		
		result.add("stationid").setOptional();
		result.add("camera_id").setOptional();

		// The defaults 60 and 1 are repeated in the substituteInt calls in doExec, so keep both
		// places in step.
		result.addInt("interval", "Interval in seconds").setOptional(60);

		result.addInt("outputfps", "Output frames per second").setOptional(1);

		result.addPath("input", "An mp4 file path or a directory name containing mp4 files").setOptional();

		result.inlineParams.add("input").add("interval").add("outputfps");
		
	}

	
	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		String fileName = context.substituteString(params, "filename"); 
		String input = context.substituteString(params, "input");
		String stationID = context.substituteString(params, "stationid");
		String cameraID = context.substituteString(params, "camera_id");
		int intervalSecs = context.substituteInt(params, "interval", 60);
		int outputFPS = context.substituteInt(params, "outputfps", 1);

		// Always true, so the file-system path always finishes with a join.
		boolean join = true; 
		
		File outputJoinedMP4 = context.uiService.getCurrentProject().getTempDir().newFile("timelapse_", "mp4");
		
		
		FFMPEG ffmpeg = getFFMPEG(context);
		
		// Precedence is filename, then input, then camera: if both filename and input are given,
		// the database file is used and input is ignored.
		timelapse_processing_enum p;
		if (fileName != null) {
			p = timelapse_processing_enum.dbfile;
		} else if (input != null) {
			p = timelapse_processing_enum.filesystemfile;
		} else {
			p = timelapse_processing_enum.dbcamera;
		}
		
		switch (p)  {
			case dbfile : {
				SolveDexProjectVideoFile originalMP4File = context.getCurrentProject().getPs().scenes().getVideoFile(stationID, cameraID, fileName);
				
				// This path ignores interval and outputfps, because doTimeLapseForDBFile uses
				// fixed periods of 60 and 1.
				return doTimeLapseForDBFile(originalMP4File, context.getCurrentProject(), context.uiService.getFS(), context.getCallback().getProgress());
			}
			case dbcamera: {
				// May return null when the camera has no videos or no usable frames.
				return doTimeLapseForCamera(stationID, cameraID, context.getCurrentProject(), context.uiService.getFS());
			}
			case filesystemfile: {
				String MP4_EXT = "." + ConvertVideoFromEnum.mp4.name(); 
				
				ArrayList<File> mp4OutputFiles = new ArrayList<>();
				
				Set<File> mp4InputFiles = exportsingle.getFilesFromInputString(input, MP4_EXT, false, context);
				
				for (File mp4Input : mp4InputFiles) {
					FilesCreatedForTimelapse out = doTimelapseForFile(mp4Input, intervalSecs, outputFPS, ffmpeg, context.getCallback().getProgress());
					
					mp4OutputFiles.add(out.mp4Output);
					
					// Only the frame and png directories go; the per-file mp4 in the timelapse
					// directory stays, because the join below needs it.
					out.cleanup(); // Delete the frame,png directories 
					
					// A false answer stops the run before the remaining files and skips the join.
					boolean cont = context.getCallback().getFeedback().test(out.mp4Output);
					if (!cont) {
						return null;
					}
				}
				
				if (join) {
					context.getCallback().getFeedback().test("Joining");
					
					// Get all mp4s as output from previous step. Join them, and repost.
					joinvideos.exec(getFFMPEG(context), mp4OutputFiles, outputJoinedMP4, context.getCallback().getProgress(), context.getCallback().getFeedback());
						
						boolean cont = context.getCallback().getFeedback().test(outputJoinedMP4);
						if (!cont) {
							return null;
						}
				}
				
			}
		}

		// The file-system path also ends here with null, so the joined video is reported only
		// through the feedback callback.
		return null;
	}

	
	/**
	 * Works next to the input file: frames go to a sibling "temp" directory, and the output keeps
	 * the input's name inside a sibling "timelapse" directory. For example, /v/a.mp4 becomes
	 * /v/timelapse/a.mp4. Inputs in the same directory share both directories, and mkdir leaves an
	 * existing one as it is.
	 */
	public static FilesCreatedForTimelapse doTimelapseForFile(File mp4Input, int intervalSecs, int outputFPS, FFMPEG ffmpeg, DoublePredicate progress) throws Exception {

		FilesCreatedForTimelapse result = new FilesCreatedForTimelapse();
		
		result.outputDir = new File(mp4Input.getParentFile(), "timelapse");
		result.outputDir.mkdir();
		
		result.framesDir = new File(mp4Input.getParentFile(), "temp");
		result.framesDir.mkdir();
		
		result.mp4Output = new File(result.outputDir, mp4Input.getName());

		TimeLapseBuilder timelapseBuilder = new TimeLapseBuilder(ffmpeg, result.framesDir);
		timelapseBuilder.addInput(mp4Input); 
		timelapseBuilder.setFramePeriods(intervalSecs, outputFPS);
		timelapseBuilder.setOutput(result.mp4Output);
		
		// result.framesPng is passed along with progress, so the returned result holds the frame
		// list that cleanup works from.
		timelapseBuilder.createFramesAndVideo(progress, result.framesPng);
				
		return result;
	}
	

	
	enum timelapse_processing_enum {
		dbfile, dbcamera, filesystemfile
	}
	

	
	/**
	 * The default VideoFrameUtils must be initialised with the file system before pullFrame or
	 * convertImagesToVideo is called.
	 */
	public static VideoFrameUtils createGCVideoUtils(GCFileManagerFileSystem fs) throws Exception {
		VideoFrameUtils result = VideoUtilsFactory.createDefault();
		result.init(fs);
		return result;
	}
		
	public static File doTimeLapseForDBFile(SolveDexProjectVideoFile originalMP4File, GCFileManagerCurrentProject currentProject,
			GCFileManagerFileSystem fs, DoublePredicate progress) throws Exception {
		KeyProjectFiles.ProjectTempDir kpf = currentProject.getKeyFiles().getProjectTempDir();
		File timeLapseMP4 = kpf.getFile(originalMP4File.getName() + "_timelapse.MP4");
		
		SolveDexProjectVideoFile timeLapse = currentProject.getPs().scenes().getTimelapseVideoFile(originalMP4File);
		// A stored time lapse is copied out rather than rebuilt, and the stream is closed even if
		// the copy fails.
		if (timeLapse != null) {
			InputStream in = currentProject.getPs().scenes().getImageFileData(timeLapse.getID());
			try {
				CopyUtils.copy(in, timeLapseMP4);
			} finally {
				in.close();
			}						
			return timeLapseMP4;
		}

		File mp4File_src = new File(originalMP4File.getOriginalDirectory(), originalMP4File.getName());
		
		// Frames go to a fresh temp directory, and the periods are fixed at 60 and 1 whatever the
		// command's parameters are.
		TimeLapseBuilder timelapserBuilder = new TimeLapseBuilder(new FFMPEG(fs.getFFMPEG()), kpf.newDir());
		timelapserBuilder.addInput(mp4File_src);
		timelapserBuilder.setFramePeriods(60, 1);
		timelapserBuilder.setOutput(timeLapseMP4);
		
		
		timelapserBuilder.doRun(progress);
	
		return timeLapseMP4;		
	}
	
	/**
	 * Builds a camera-wide time lapse from one frame per video, named after the IDs: station S1
	 * and camera C2 give S1_C2_timelapse.MP4.
	 */
	public static File doTimeLapseForCamera(String stationID, String cameraID, GCFileManagerCurrentProject currentProject, 
			GCFileManagerFileSystem fs) throws Exception {
		
		KeyProjectFiles.ProjectTempDir kpf = currentProject.getKeyFiles().getProjectTempDir();
		File timeLapseMP4 = kpf.getFile(stationID + "_" + cameraID + "_timelapse.MP4");


		SolveDexProjectVideoFile timeLapse = currentProject.getPs().scenes().getTimelapseVideoFile(stationID, cameraID);
		if (timeLapse != null) {
			InputStream in = currentProject.getPs().scenes().getImageFileData(timeLapse.getID());
			try {
				CopyUtils.copy(in, timeLapseMP4);
			} finally {
				in.close();
			}						
			return timeLapseMP4;
		}
		
		
		List<SolveDexProjectVideoFile> mp4s = currentProject.getPs().scenes().getAllVideos(stationID, cameraID);
		if (mp4s.size() == 0) {
			return null;
		}

		VideoFrameUtils utils = createGCVideoUtils(fs);
				
		File tempPngDir = kpf.newDir();
		
		List<File> framesPng = new ArrayList<>();
		
		for (SolveDexProjectVideoFile mp4File : mp4s) {
			// A frame already stored as an image file is reused. Otherwise one is pulled from the
			// source video and stored. A video whose source file is missing gives no frame and is
			// skipped.
			SolveDexProjectVideoFile camFile = currentProject.dbfile().getImageFile(stationID, mp4File.getCameraID(), mp4File.getName());

			File videoPNGFile = null;
			if (camFile == null) {
				File mp4File_src = new File(mp4File.getOriginalDirectory(), mp4File.getName());				
				if (mp4File_src.exists()) {
					videoPNGFile = new File(tempPngDir, mp4File.getName() + ".png");
					
					long msecs = utils.pullFrame(mp4File_src, videoPNGFile);
					
					SolveDexProjectVideoFile f = new SolveDexProjectVideoFile();
					f.set(videoPNGFile);
					f.setCameraID(cameraID);
					f.stationID.set(stationID);
					// The frame's time is the video's time plus the offset pullFrame returned; for
					// example, 1000 plus 500 gives 1500.
					f.setCreateTime(mp4File.getTime() + msecs);
					f.setText(mp4File.getName());
					
					currentProject.dbfile().createImageFile(f);
				}
			} else {
				InputStream in = currentProject.dbfile().getImageFileData(camFile.getID());
				try {
					videoPNGFile = new File(tempPngDir, camFile.getName());
					CopyUtils.copy(in, videoPNGFile);
				} finally {
					in.close();
				}						
			}
			if (videoPNGFile != null) {
				framesPng.add(videoPNGFile);
			}
		}
		
		// When no frames were found the empty temp directory is removed and nothing is stored.
		if (framesPng.size() == 0) {
			tempPngDir.delete();
			return null;
		}
				
		timeLapseMP4.getParentFile().mkdirs();

		try {
			// Every png in the temp directory becomes a frame. The pngs are deleted in finally
			// even if conversion fails, because File.delete removes a directory only when it is
			// empty.
			utils.convertImagesToVideo(tempPngDir, 1, timeLapseMP4);			
		} finally {
			for (File tempPng : framesPng) {
				tempPng.delete();
			}
			tempPngDir.delete();
		}

		// Store the time lapse in the database
		timeLapse = new SolveDexProjectVideoFile(); 
		timeLapse.set(timeLapseMP4);
		timeLapse.setCameraID(cameraID);
		timeLapse.stationID.set(stationID);
		
		currentProject.dbfile().storeTimelapseVideo(timeLapse);
		
		return timeLapseMP4;
	}

}
