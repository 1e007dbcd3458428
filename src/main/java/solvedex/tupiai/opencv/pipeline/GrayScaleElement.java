/*
 * Converts each frame from three-channel BGR colour, OpenCV's usual order, into a single-channel
 * grey image in output.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class GrayScaleElement extends FrameProcessingPipelineElement {

	@Override
	public void doExecute(Mat src) {
		Imgproc.cvtColor(src, output, Imgproc.COLOR_BGR2GRAY);
	}

}
