/*
 * Builds a singly linked chain of OpenCV image steps that starts at a fixed input Mat and runs
 * each frame through every attached step in order. Callers fill originalFrame() with a frame, call
 * execute(), and then read results, with finalFrame() giving the output of the last step. Each add
 * method attaches a new element after the current tail and makes it the new tail, so steps run in
 * the order they were added. createNN stands apart from the chain and builds a YOLO network
 * element based on which model file exists.
 */
package solvedex.tupiai.opencv;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.pipeline.BackgroundSubtractorElement;
import solvedex.tupiai.opencv.pipeline.CropElement;
import solvedex.tupiai.opencv.pipeline.EqualizeHistElement;
import solvedex.tupiai.opencv.pipeline.FindContoursElement;
import solvedex.tupiai.opencv.pipeline.GrayScaleElement;
import solvedex.tupiai.opencv.pipeline.InvertImageElement;
import solvedex.tupiai.opencv.pipeline.ThresholdElement;
import solvedex.tupiai.opencv.pipeline.YoloAbstractElement;
import solvedex.tupiai.opencv.pipeline.YoloV10Element;
import solvedex.tupiai.opencv.pipeline.YoloV3Element;
import solvedex.tupiai.opencv.pipeline.YoloV5Element;
import solvedex.tupiai.opencv.pipeline.YoloV8Element;

import java.util.function.ToDoubleFunction;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class FrameProcessingPipeline {
	/** The final element in the pipeline. */
	public FrameProcessingPipelineElement lastElement;
	/**
	 * This Mat is created once and reused for every frame, and callers write each new frame into
	 * it before execute().
	 */
	private InitialImage originalFrame = new InitialImage();
	
	public FrameProcessingPipeline() {
		this.lastElement = originalFrame;
	}

	public static FrameProcessingPipeline createStandard() {
		FrameProcessingPipeline result = new FrameProcessingPipeline();
		result.addGrayScale();
		result.addEqualizeHist();
		return result;
	}
	
	/**
	 * Model files are checked in the order V3, V5, V8, V10, and the first one that exists decides
	 * the element type. Output size and scalar are set only when the inputs supply a width and
	 * height.
	 */
	public static YoloAbstractElement createNN(Yolo_InputFiles inputs) throws Exception {
		YoloAbstractElement result = null;
		if(inputs.V3.exists())result = new YoloV3Element();
		else if(inputs.V5.exists())result = new YoloV5Element();
		else if(inputs.V8.exists())result = new YoloV8Element();
		else if(inputs.V10.exists())result = new YoloV10Element();
		result.initDNN(inputs);
		XYPoint widthHeight = inputs.getWidthHeight();
		if(widthHeight != null) result.dnnData.setOutputImageInfo(widthHeight, inputs.getImageScalar());
		return result;
	}
	
	public Mat originalFrame() {return originalFrame.output;}
	public Mat finalFrame() {return lastElement.output;}
	
	public void execute() {
		// Execution starts at the input element, which forwards its Mat unchanged; each later
		// element then runs and passes its own output on.
		originalFrame.execute();
	}
	
	//------------------------------------------------------------------------------------------------------------
	public FrameProcessingPipelineElement addGrayScale() {
		GrayScaleElement result = new GrayScaleElement();
		lastElement = lastElement.attach(result);
		return result;
	}
	
	public FrameProcessingPipelineElement addEqualizeHist() {
		EqualizeHistElement result = new EqualizeHistElement();
		lastElement = lastElement.attach(result);
		return result;
	}

	public FrameProcessingPipelineElement addCropElement(XYPoint roiXY, int widthPx, int heightPx) {
		CropElement result = new CropElement(roiXY,widthPx,heightPx);
		lastElement = lastElement.attach(result);
		return result;
	}
	
	public FrameProcessingPipelineElement addThreshold() {
		// No reason to have these be other than that threshold - 1 will be black and threshold and above will be white.
		ThresholdElement result = new ThresholdElement(254,255);
		lastElement = lastElement.attach(result);
		return result;
	}
	
	/**
	 * The concrete element is returned so the caller can iterate over the contours it holds after
	 * execute().
	 */
	public FindContoursElement addFindContours(ToDoubleFunction<MatOfPoint> getMinContourArea) {
		FindContoursElement result = new FindContoursElement(getMinContourArea);
		lastElement = lastElement.attach(result);
		return result;
	}
	
	public InvertImageElement addInvertImage() {
		InvertImageElement result = new InvertImageElement();
		lastElement = lastElement.attach(result);
		return result;
	}

	public FrameProcessingPipelineElement addBackgroundSubtractor(boolean useMOG2_or_KNN, int history, double varThreshold, boolean detectShadows) {
		BackgroundSubtractorElement result = new BackgroundSubtractorElement(useMOG2_or_KNN, history, varThreshold, detectShadows);
		lastElement = lastElement.attach(result);
		return result;
	}
	
	public FrameProcessingPipelineElement addBackgroundSubtractor(boolean useMOG2_or_KNN, double learningRate) {
		BackgroundSubtractorElement result = new BackgroundSubtractorElement(useMOG2_or_KNN, learningRate);
		lastElement = lastElement.attach(result);
		return result;
	}
	
	//------------------------------------------------------------------------------------------------------------
	static class InitialImage extends FrameProcessingPipelineElement {
		InitialImage() {
			this.output = new Mat();
		}
		
		public void execute() {
			if(next!=null)next.execute(output);
		}

		@Override public void doExecute(Mat src) {	}
	}
}
