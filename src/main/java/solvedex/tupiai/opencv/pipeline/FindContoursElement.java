/*
 * Finds contours in a binary frame and, when iterated, yields only those whose area exceeds a
 * per-contour minimum from the caller. Each doExecute replaces the contour list and hierarchy, so
 * iterate after the frame of interest has been processed.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.imgproc.Imgproc;

public class FindContoursElement extends FrameProcessingPipelineElement implements Iterable<MatOfPoint>{
	List<MatOfPoint> outputContours=new ArrayList<MatOfPoint>();
	final ToDoubleFunction<MatOfPoint> getMinAreaPx;
	Mat lastHierarchy;

	public FindContoursElement(ToDoubleFunction<MatOfPoint> getMinAreaPx) {
		this.getMinAreaPx=getMinAreaPx;
	}

	@Override
	public void doExecute(Mat originalFrame) {
		this.outputContours=new ArrayList<MatOfPoint>();
		lastHierarchy = new Mat();
		// RETR_TREE keeps the full nesting in lastHierarchy; CHAIN_APPROX_SIMPLE stores only the
		// end points of straight runs.
		Imgproc.findContours(originalFrame, outputContours, lastHierarchy, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);
	}


	@Override
	public Iterator<MatOfPoint> iterator() {
		if (this.outputContours==null)
			return this.outputContours.iterator();
		List<MatOfPoint> result=new ArrayList<MatOfPoint>();
		for (MatOfPoint cnt : outputContours) {
			final double areaPx = Imgproc.contourArea(cnt);
			// The test is strict, so a 100 px contour with a minimum of 100 is dropped.
			if (areaPx>getMinAreaPx.applyAsDouble(cnt))
				result.add(cnt);
		}
		return result.iterator();
	}


}
