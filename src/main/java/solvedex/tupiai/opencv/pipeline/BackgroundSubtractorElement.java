/*
 * Wraps an OpenCV background subtractor as a pipeline element: each frame given to doExecute
 * updates the model and writes the foreground mask to output. True selects MOG2 and false selects
 * KNN, and the model keeps its state from one frame to the next.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;

import org.opencv.core.Mat;
import org.opencv.video.BackgroundSubtractor;
import org.opencv.video.Video;

public class BackgroundSubtractorElement extends FrameProcessingPipelineElement {
	final double learningRate;
	final BackgroundSubtractor backSub;

	public BackgroundSubtractorElement( boolean MOG2_or_KNN, double learningRate) {
		this.learningRate=learningRate;
		if (MOG2_or_KNN)
			backSub = Video.createBackgroundSubtractorMOG2();
		else
			backSub = Video.createBackgroundSubtractorKNN();
	}
	/**
	 * For KNN the second number is used as OpenCV's squared distance threshold.
	 */
	public BackgroundSubtractorElement(boolean MOG2_or_KNN, int history, double varThreshold, boolean detectShadows) {
		learningRate=0;
		if (MOG2_or_KNN)
			backSub=Video.createBackgroundSubtractorMOG2(history,  varThreshold,  detectShadows);
		else
			backSub=Video.createBackgroundSubtractorKNN(history,  varThreshold,  detectShadows);
	}

	@Override
	public void doExecute(Mat src) {
		// Only a positive rate is passed; zero, which the second constructor always sets, or a
		// negative value lets OpenCV pick the rate automatically.
		if (learningRate>0)
			backSub.apply(src, output, learningRate);
		else
			backSub.apply(src, output);
	}

}
