/*
 * Builds a video from a directory of images: exec resets the settings, sets an output that is
 * overwritten, chooses the input form, sets the input frame rate, pixel format yuv420p and bitrate
 * 1500k, then runs ffmpeg and waits.
 */
package nortetec.ffmpeg;

import java.io.File;

/**
 * Uses FFMPEG to build a video from a directory of images.
 *
 */
public class ConvertImagesToVideo extends FFMPEGOperation {

	public void exec(File inputDirWithImages, String inputDirExtension, String patternType, int framesPerSecond,
			File outputMP4) throws Exception {
		super.ffmpeg().reset();
		super.ffmpeg().output.setFile(outputMP4);
		super.ffmpeg().output.overwrite(true);
		// With a patternType the directory input uses that pattern; without one, format image2
		// with glob matching on the extension is used.
		if (patternType != null)
			super.ffmpeg().input.setDirWithWildcardExtension(inputDirWithImages, patternType, inputDirExtension, null);
		else {
			super.ffmpeg().f.set("image2");
			super.ffmpeg().pattern_type = "glob";
			super.ffmpeg().input.setDirWithWildcardExtension(inputDirWithImages, inputDirExtension);
		}
		super.ffmpeg().input_framerate.set(framesPerSecond);
		super.ffmpeg().advanced_pxfmt = "yuv420p";
		super.ffmpeg().b = "1500k";
		this.doExecAndWait();
	}

}
