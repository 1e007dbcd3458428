/*
 * Builds a timelapse. For each input MP4 in the order added, frames are pulled every N seconds
 * into a temporary subfolder, moved into the frames directory with continuing numbers, and finally
 * joined by ffmpeg into the output video at the chosen frame rate. apply wraps doRun and returns
 * any exception instead of throwing it. doRun deletes the frames and their directory afterwards,
 * whether or not the run succeeded. Set the feedback through accept before running.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.filemanager.videoutils.GCFFMPEGVideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import nortetec.ffmpeg.ConvertImagesToVideo;
import nortetec.ffmpeg.FFMPEG;

public class TimeLapseBuilder implements Function<DoublePredicate, Exception>, Consumer<Predicate<Object>>
{
	private final FFMPEG ffmpeg;
		
	private final File framesDir;
	/**
	 * Shared by frame extraction and the "%03d" conversion pattern, so both must use the same
	 * prefix.
	 */
	private final String PREFIX = "img-";	
	
	private int  OUTPUT_FRAMES_PER_SECOND = 1;

	private final List<File> inputMP4s = new ArrayList();
	private Predicate<Object> feedback;
	/**
	 * Empties the existing frames directory. The default output lies inside framesDir, so once the
	 * video exists there, the directory delete at the end of doRun cannot remove the non-empty
	 * folder.
	 */
	public TimeLapseBuilder(FFMPEG ffmpeg, File framesDir) throws Exception
	{
		this.ffmpeg = ffmpeg;
		this.framesDir = framesDir;
		this.mp4Output = new File(framesDir, "timelapse.mp4");
		
		if (framesDir.exists())
		{
			for(File f : framesDir.listFiles())
				f.delete();
		}
				
		// The default utilities must be a GCFFMPEGVideoUtils, or the cast throws
		// ClassCastException.
		this.utils = (GCFFMPEGVideoUtils) VideoUtilsFactory.createDefault();		
		this.utils.init(ffmpeg);
	}

	/**
	 * With the default 60 s sampling and 1 output fps, one hour of input gives about 60 frames, so
	 * roughly 60 s of video.
	 */
	private int intervalSecsBetweenInputFrames = 60;
	private File mp4Output;
	private final GCFFMPEGVideoUtils utils;
	
	public void addInput(File mp4)
	{
		this.inputMP4s.add(mp4);
	}
	public void addInputs(List<File> mp4Inputs)
	{
		for(File mp4 : mp4Inputs)
			addInput(mp4);
	}
	public void setFramePeriods(int inputSampleSecs, int outputFPS)
	{
		this.intervalSecsBetweenInputFrames = inputSampleSecs;
		this.OUTPUT_FRAMES_PER_SECOND = outputFPS;
	}
	public void setOutput(File mp4)
	{
		this.mp4Output = mp4;
	}
	public File getOutput() { return this.mp4Output; }
			
	@Override
	public Exception apply(DoublePredicate progress)
	{
		try
		{
			this.doRun(progress);
		}catch(Exception e)
		{
			return e;
		}
		return null;
	}
	
	public void doRun(DoublePredicate progress)  throws Exception
	{								
		List<File> framesPng = new ArrayList();		
		try
		{
			createFramesAndVideo(progress, framesPng);
		}finally
		{
			// framesPng is filled as frames are moved, so this also removes the frames produced
			// before a failure or cancel.
			for(File f : framesPng) f.delete();
			framesDir.delete();
		}
	}
	
	public void createFramesAndVideo(DoublePredicate progress, List<File> framesPng)  throws Exception
	{
		this.utils.setFeedback(feedback);
		
		double total = this.inputMP4s.size();
		double current=0;
		for(File f : inputMP4s)
		{
			if (progress!=null)
			{
				// With 4 inputs, progress reports 0, 0.25, 0.5 and 0.75 before each input.
				// Returning false stops the run with no video and no onComplete.
				boolean doContinue = progress.test((double)current / (double)total);			
				if (!doContinue) return;
			}
			current++;
			
			// The first input leaves numbering to pullFrames2. After 10 frames, the next input
			// starts at 11.
			Integer startIndex = framesPng.size()>0 ? framesPng.size()+1 : null;
			final File tempDir = new File(this.framesDir, "_" + f.getName());
			tempDir.mkdir();
							
            List<File> newFrames = utils.pullFrames2(f, intervalSecsBetweenInputFrames, tempDir, PREFIX, startIndex);
            for(File oldFile : newFrames)
            {            	
            	File toFile = new File(this.framesDir,oldFile.getName());            
    			// The rename result is not checked, and the target path is recorded either way.
    			oldFile.renameTo(toFile);
    			framesPng.add(toFile);
            }
            // This delete succeeds only if every frame was moved out of the temporary folder.
            tempDir.delete();            
		}
		
		if (framesPng.size()==0) return;
	
		ConvertImagesToVideo ci2f = new ConvertImagesToVideo();		
		ci2f.init(ffmpeg);				
		GCFFMPEGVideoUtils._Naming naming = utils.toJPGNaming(mp4Output,0);										
		// Frame names must match the prefix plus a three-digit number for ffmpeg to pick them up
		// in order.
		ci2f.exec(this.framesDir, naming.EXT, PREFIX +"%03d", OUTPUT_FRAMES_PER_SECOND, mp4Output );
		
		// Runs only after conversion, before doRun's cleanup, so the frames still exist at this
		// point.
		if (onComplete!=null) onComplete.accept(this);
	}
	
	public Consumer<TimeLapseBuilder> onComplete;

	@Override
	public void accept(Predicate<Object> t) { this.feedback = t; }
}
