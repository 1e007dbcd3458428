/*
 * Cuts each frame to a fixed rectangle; the crop happens entirely in the overridden output
 * factory, so doExecute is empty.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class CropElement extends FrameProcessingPipelineElement {
	final Rect roi;

	public CropElement(XYPoint roiXY, int roiWidth, int roiHeight) {
		roi = new Rect(roiXY.getXAsInt(), roiXY.getYAsInt(), roiWidth, roiHeight);
	}

	@Override
	protected Mat createOutput(Mat originalFrame) {
		// Gives a view that shares pixels with the frame rather than a copy.
		return new Mat(originalFrame, roi);
	}

	@Override
	public void doExecute(Mat src) {
	}

}
