/*
 * Spreads the intensity histogram of each frame into output to raise contrast; OpenCV requires
 * 8-bit single-channel input.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class EqualizeHistElement extends FrameProcessingPipelineElement {
	@Override
	public void doExecute(Mat src) {
		Imgproc.equalizeHist(src, output);
	}
}
