/*
 * Crops and optionally flips a video: setParams resets the settings and sets the crop rectangle,
 * setFlipParams adds flips, and exec comes last to set input and output and run ffmpeg. Calling
 * setParams after setFlipParams discards the flips, because it resets first.
 */
package nortetec.ffmpeg;

import java.io.File;

public class CropVideo extends FFMPEGOperation {

	public void setParams(int out_w, int out_h, int x, int y) {
		super.ffmpeg().reset();
		FFMPEG.CropArea size = new FFMPEG.CropArea(x, y);
		size.widthPx = out_w;
		size.heightPx = out_h;
		super.ffmpeg().vf_chain.setCropVideo(size);
	}

	public void setFlipParams(boolean addFlipH, boolean addFlipV) {
		super.ffmpeg().vf_chain.setFlipVideo(addFlipH, addFlipV);
	}

	public void exec(File input, File output) throws Exception {
		// Deletes any existing output and creates its parent directory, one level only, before
		// running.
		output.delete();
		output.getParentFile().mkdir();
		super.ffmpeg().input.setFile(input);
		super.ffmpeg().output.setFile(output);

		this.doExecAndWait();
	}

}
