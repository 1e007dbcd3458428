/*
 * Joins videos without re-encoding: it writes the inputs into a gc-videos.txt list beside the
 * output, then runs -f concat -safe 0 with -c:v copy and overwriting enabled.
 */
package nortetec.ffmpeg;

import java.io.File;

public class JoinVideos extends FFMPEGOperation {

	public JoinVideos() {
	}

	public void exec(Iterable<File> inputs, File outputMP4) throws Exception{

		File videolist = new File(outputMP4.getParentFile(),"gc-videos.txt");
		int num = VideoListFileIO.print(inputs, videolist);
		// An empty list means nothing to join, so ffmpeg is not run.
		if(num==0)return;
		outputMP4.delete();
		super.ffmpeg().
			f.setConcat(true);
		super.ffmpeg().input.setFile(videolist);
		super.ffmpeg().codec.v=FFMPEG.VideoCodecLibXEnum.copy;
		super.ffmpeg().output.setFile(outputMP4);
		super.ffmpeg().output.overwrite(true);

		super.doExecAndWait();
	}
}
