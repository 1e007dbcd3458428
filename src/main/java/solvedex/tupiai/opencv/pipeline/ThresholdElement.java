/*
 * Binarises each frame: pixels above the threshold become maxValue and all others become 0, so
 * threshold 127 with maxValue 255 turns 128 into 255 and 127 into 0.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ThresholdElement extends FrameProcessingPipelineElement {
	double thresh=254;
	double maxval=255;
	int type=Imgproc.THRESH_BINARY ;
	public double lastResult;

	public ThresholdElement( double threshold, double maxValue) {
		thresh=threshold;
		maxval=maxValue;		
	}

	@Override
	public void doExecute(Mat originalFrame) {
		// Keeps the threshold that OpenCV reports as used.
		lastResult = Imgproc.threshold(originalFrame, output, thresh, maxval, type);
	}

}
