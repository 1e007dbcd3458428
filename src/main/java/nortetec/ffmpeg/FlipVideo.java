package nortetec.ffmpeg;

import java.io.File;

public class FlipVideo extends FFMPEGOperation {

public FlipVideo() {
}

	public void exec(File input, boolean horizonal,boolean vertical, File output) throws Exception {
		output.delete();
		output.getParentFile().mkdir();
		ffmpeg().input.setFile(input);
		ffmpeg().output.setFile(output);
		// reset runs after the paths are set; it does not clear input or output, so both survive.
		ffmpeg().reset();
		ffmpeg().vf_chain.setFlipVideo(horizonal, vertical);

		super.doExecAndWait();
	}
//To flip video, use the hflip and vflip parameters

}
