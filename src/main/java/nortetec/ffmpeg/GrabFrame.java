package nortetec.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GrabFrame extends FFMPEGOperation {

	/** Grabs the frame with the given index
	 * @param outputPNG e.g. jpg, png,...*/
	public void exec(File input,int frameID, File outputPNG) throws Exception{
		ffmpeg().reset();
		outputPNG.delete();
		outputPNG.getParentFile().mkdir();

		ffmpeg().input.setFile(input);
		ffmpeg().output.setFile(outputPNG);

		// Selects the frame with index frameID, counted from 0, and vframes=1 stops ffmpeg after
		// writing that one frame.
		ffmpeg().vf_chain.setSelectEq(frameID);
		ffmpeg().vframes=1;

		doExecAndWait();
	}

	/**
	 * @param secondsFromEnd e.g. secondsFromEnd=2 will grab frame T-2s from endtime
	 */
	public void execSecondsFromEnd(File input, int secondsFromEnd, File outputJPG) throws Exception {
		outputJPG.delete();
		outputJPG.getParentFile().mkdir();

		ffmpeg().input.setFile(input);
		ffmpeg().output.setFile(outputJPG);

		ffmpeg().input.seek.fromEnd(secondsFromEnd);
		// update=1 rewrites a single image file instead of treating the output name as a numbered
		// pattern.
		ffmpeg().update=1;
		ffmpeg().vframes=1;

		doExecAndWait();
	}


	/** Grabs one image per interval in seconds into outputDir */
	public List<File> execMulti(String PREFIX, Integer startIndex,File input,int intervalSecs, File outputDir) throws Exception {
		//ffmpeg -i input.avi -vf fps=fps=1/20 -vsync 0 -q:v 0 output_%d.jpg
		if(!outputDir.exists())
		 outputDir.mkdir();
		// Checked again because mkdir creates only one level and may fail silently.
		if(!outputDir.exists())
			throw new IOException("Cannot create directory "+outputDir.getAbsolutePath());
		// The old files are cleared so the returned list contains only the frames from this run.
		for(File f:outputDir.listFiles())
			f.delete();

		ffmpeg().input.setFile(input);
		// "%03d" numbers the frames with three digits, e.g. PREFIX001.jpg, starting at startIndex
		// when it is given.
		ffmpeg().output.setDirWithWildcardExtension(outputDir,PREFIX+"%03d",".jpg",startIndex);

		ffmpeg().vf_chain.setFPS(1,intervalSecs);

		doExecAndWait();

		ArrayList<File> result=new ArrayList<>() ;
		for(File j:outputDir.listFiles())
			if(j.isFile()&& j.getName().startsWith(PREFIX))
				result.add(j);
		return result;
	}

}
