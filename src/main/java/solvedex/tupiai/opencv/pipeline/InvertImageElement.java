/*
 * Inverts every bit of each frame into output, so for 8-bit pixels 0 becomes 255 and 200 becomes
 * 55.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class InvertImageElement extends FrameProcessingPipelineElement {

	@Override
	public void doExecute(Mat originalFrame) {
		Core.bitwise_not(originalFrame, output);
	}

}
