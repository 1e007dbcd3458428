/*
 * Wraps ffmpeg operations to grab single frames, grab frames at fixed intervals, read a video's
 * specs and build a video from numbered PNG frames. init must run first, because each operation
 * hands the stored FFMPEG handle to a fresh GrabFrame, GetFileSpecs or ConvertImagesToVideo
 * object. The _Naming classes produce the numbered frame file names, zero-padded to three digits
 * like the "%03d" pattern that convertImagesToVideo passes on.
 */
package solvedex.filemanager.videoutils;

import solvedex.filemanager.GCFileManagerFileSystem;
import solvedex.imageutils.VideoFrameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertImagesToVideo;
import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.GetFileSpecs;
import nortetec.ffmpeg.GrabFrame;

public class GCFFMPEGVideoUtils implements VideoFrameUtils {
	private FFMPEG ffmpeg;
	private Predicate<Object> feedback;

	@Override
	public void init(Object source) throws Exception {
		// Accepts an ffmpeg executable as a File or a path String, or an existing FFMPEG. Anything
		// else is cast to GCFileManagerFileSystem to use its ffmpeg, so any other type throws
		// ClassCastException.
		if(source instanceof File) {
			this.ffmpeg = new FFMPEG((File)source);

		} else if(source instanceof String) {
			this.ffmpeg = new FFMPEG((String)source);

		} else if(source instanceof FFMPEG) {
			this.ffmpeg = (FFMPEG)source;

		} else {
			final GCFileManagerFileSystem fs = (GCFileManagerFileSystem)source;
			this.ffmpeg = new FFMPEG( fs.getFFMPEG() );
		}
	}
	
	public void setFeedback(Predicate<Object> fb) {
		this.feedback=fb;
	}

	/**
	 * Public and mutable; it sets both the frame chosen by pullFrame(File, File) and the value
	 * that method returns.
	 */
	public int DEFAULT_FRAMEGRAB_SEC = 5;
	
	@Override
	public long pullFrame(File mp4File, File videoPNG) throws Exception {
		// With DEFAULT_FRAMEGRAB_SEC at 5, this is frame 150.
		final int frameID_KLUDGE = DEFAULT_FRAMEGRAB_SEC * 30; //frame at DEFAULT_FRAMEGRAB_SEC seconds, assuming 30 frames per second
		return pullFrame(mp4File, videoPNG, frameID_KLUDGE);
	}

	private long pullFrame(File mp4File, File videoPNG, int frameID) throws Exception {
		final GrabFrame frameGrabber = new GrabFrame();
		frameGrabber.init(ffmpeg);
		frameGrabber.exec(mp4File, frameID, videoPNG);

		// Returns DEFAULT_FRAMEGRAB_SEC in milliseconds, e.g. 5000, whatever frameID was asked
		// for.
		return DEFAULT_FRAMEGRAB_SEC * 1000; //milliseconds
	}

	public GetFileSpecs.GetFileSpecsOutput getLengthOfMP4(File mp4File) throws Exception {
		final GetFileSpecs specsGetter = new GetFileSpecs();
		specsGetter.init(ffmpeg);

		final GetFileSpecs.GetFileSpecsOutput specs = specsGetter.exec(mp4File);
		return specs;
	}
	
	
	
	@Override
	public List<File> pullFrames(File mp4File, int intervalSeconds, File outputDir) throws Exception {
		return this.pullFrames(mp4File, intervalSeconds, outputDir, null);
	}
	
	
	
	/**
	 * Unlike pullFrames, this passes naming and interval to GrabFrame.execMulti in one call and
	 * reports through the feedback set by setFeedback.
	 */
	public List<File> pullFrames2(File mp4File, int intervalSeconds, File outputDir, String PREFIX, Integer startIndex) throws Exception {
		final GrabFrame frameGrabber = new GrabFrame();
		frameGrabber.init(ffmpeg);
		frameGrabber.setFeedback(feedback);
		
		return frameGrabber.execMulti(PREFIX, startIndex, mp4File, intervalSeconds, outputDir);
	}
	
	
	/**
	 * Grabs one frame every intervalSeconds, which must be positive, from second 0 up to just
	 * before the end, looking up each frame ID separately. Example: a 20-second video at interval
	 * 5 grabs at 0, 5, 10 and 15 into clip.mp4_001.PNG to clip.mp4_004.PNG and reports progress
	 * 0.25, 0.5, 0.75 and 1.0.
	 */
	public List<File> pullFrames(File mp4File, int intervalSeconds, File outputDir, Function<Double, Boolean> progress) throws Exception {
		final List<File> result = new ArrayList<File>();
		final GetFileSpecs.GetFileSpecsOutput mp4Specs =  getLengthOfMP4(mp4File);
		
		int i=1;
		double totalNumber= mp4Specs.durationSecs() / intervalSeconds;
		for(int targetFrameSec = 0; targetFrameSec < mp4Specs.durationSecs(); targetFrameSec+=intervalSeconds, i++) {
			final File destinationPNG = new File(outputDir, this.toPNGNaming(mp4File, i).toString() );

			final int frameID = mp4Specs.getFrameID(targetFrameSec);
			pullFrame(mp4File, destinationPNG, frameID);

			result.add(destinationPNG);
			if(progress!=null) {
				// The Boolean that progress returns is ignored, so it cannot stop the loop.
				progress.apply(i/totalNumber);
			}
		}

		//reset progress
		if(progress!=null) {
			progress.apply(0D);
		}
		
		return result;
	}

	public _Naming toPNGNaming(File mp4File, int index) {
		return new PNG_Naming(mp4File, index);
	}

	public _Naming toJPGNaming(File mp4File, int index) {
		return new JPG_Naming(mp4File, index);
	}
	
	

	public static abstract class _Naming {
		private final String srcName;
		public final String EXT;
		public final int value;
		public final String IMAGE2_PATTERNTYPE = "%03d";

		_Naming(String ext, File src, int index) {
			this.EXT=ext;
			this.srcName = src.getName();
			this.value=index;
		}

		private String padWithZeros() {
			StringBuilder result = new StringBuilder();
			// pads to at least three digits, like "%03d"
			if (value < 100) {
				result.append('0');
				if (value < 10) {
					result.append('0');
				}
			}

			result.append(value);
			return result.toString();
		}

		@Override
		public String toString() {
			// Keeps the source's extension, e.g. clip.mp4 with index 7 gives clip.mp4_007.PNG;
			// from 1000 up, the number simply has more digits.
			return srcName + "_" + padWithZeros() + EXT;
		}

	}

	public static class PNG_Naming extends _Naming {
		PNG_Naming(File src, int index) {
			super(".PNG", src, index);
		}
	}

	public static class JPG_Naming extends _Naming {
		JPG_Naming(File src, int index) {
			super(".jpg", src, index);
		}
	}

	@Override
	public void convertImagesToVideo(File framesDir, int framesPerSecond, File mp4) throws Exception {
		final ConvertImagesToVideo converter = new ConvertImagesToVideo();
		converter.init(this.ffmpeg);

		// Index 0 only builds a naming object, and only its pattern is used.
		final _Naming naming = toPNGNaming(mp4, 0);
		converter.exec(framesDir, /*TODO Prefix*/null, naming.IMAGE2_PATTERNTYPE , framesPerSecond, mp4);
	}	

}
