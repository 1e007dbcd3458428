/*
 * Each step in the chain works the same way: execute allocates a fresh output Mat with the input's
 * size and type, the subclass fills it in doExecute, and that output is passed to the next step,
 * recursing to the end. attach replaces any earlier successor and returns the new element so it
 * can become the tail.
 */
package solvedex.tupiai.opencv;

import org.opencv.core.Mat;

public abstract class FrameProcessingPipelineElement {
	public FrameProcessingPipelineElement next;
	protected Mat output;
	
	public FrameProcessingPipelineElement() {
	}

	public FrameProcessingPipelineElement attach(FrameProcessingPipelineElement n) {
		next = n;
		return n;
	}

	protected Mat createOutput(Mat originalFrame) {return new Mat(originalFrame.rows(),originalFrame.cols(),originalFrame.type());}
	
	public abstract void doExecute(Mat src);

	public final void execute(Mat originalFrame) {
		output = createOutput(originalFrame);
		doExecute(originalFrame);
		if(next!=null) {
			next.execute(output);
		}
	}
}
