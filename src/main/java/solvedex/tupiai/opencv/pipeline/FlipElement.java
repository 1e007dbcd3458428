/*
 * Mirrors each frame left to right into output; flip code 1 flips it around the vertical axis.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class FlipElement extends FrameProcessingPipelineElement {
	@Override
	public void doExecute(Mat src) {
		Core.flip(src, output, 1);
	}
}
