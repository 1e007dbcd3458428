/*
 * Runs background-subtraction detection on a VideoCapture in the worker thread. Each frame is read
 * into a pipeline that inverts it, subtracts the learned background, applies a threshold and finds
 * contours, and each contour's bounding box becomes a detected object. Objects go to the detection
 * callback one at a time, then to the draw callback as a list after overlap reduction, and the
 * frame itself then goes to the show callback.
 */
package solvedex.tupiai.opencv;

import solvedex.tupiai.opencv.pipeline.FindContoursElement;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;

public class ProcessFrameThreadCV extends ProcessFrameThread {
	private final Consumer<DetectedObjectPlusFrame> detectedObjectsCallback;
	private final VideoCapture capture;
	private final Consumer<Mat> showFrameCallback;
	private final OpenCVImageUtils.VideoCaptureKeyInformation keyInfo;

	public ProcessFrameThreadCV(VideoCapture capture, Consumer<DetectedObjectPlusFrame> onDetectObject, Consumer<Mat> onShowFrame, Consumer<DetectedObjectPlusAnalysisList> onDrawRect, Consumer<Throwable> handleError) {
		super(onDrawRect,handleError);
		this.capture = capture;
		this.showFrameCallback = onShowFrame;
		this.detectedObjectsCallback = onDetectObject;
		this.keyInfo = OpenCVImageUtils.getVideoKeyInformation(this.capture);
	}

	//--------------------------------------------------------------------------------------------
	@Override public long getCurrentFrame() {
		return keyInfo.getCurrentFrame();
	}
	@Override public long getTotalFrames() {
		return keyInfo.getTotalFrames();
	}

	//--------------------------------------------------------------------------------------------
	@Override protected void doRun() throws Exception {
		GetMinContourArea getMinContourArea = new GetMinContourArea();

		FrameProcessingPipeline pipeline = new FrameProcessingPipeline();
		pipeline.addInvertImage();
		// The first flag selects the subtractor kind; history is 100, the variance threshold is
		// 40, and shadow detection is off.
		pipeline.addBackgroundSubtractor(true, 100, 40.0, false);
		pipeline.addThreshold();
		FindContoursElement findContours = pipeline.addFindContours(getMinContourArea);
		
		runPipeline(pipeline,findContours);
	}
	
	private static class GetMinContourArea implements ToDoubleFunction<MatOfPoint> {
		/**
		 * Returns 400 for every contour, whatever its shape.
		 */
		int minContourArea = 400;
		@Override
		public double applyAsDouble(MatOfPoint value) {
			return minContourArea;
		}
	}
	
	private void runPipeline(FrameProcessingPipeline pipeline, FindContoursElement findContours) {
		// IDs start at 1 and keep counting across frames, so each detection in one run gets its
		// own number.
		long ID = 1;
		// Each frame is read straight into the pipeline's input Mat. The loop stops when the read
		// fails, a stop is requested, or the frame is empty. Because the read happens first, one
		// more frame is consumed after stopNow.
		while (capture.read(pipeline.originalFrame()) &&
			this.shouldContinue() && // ProcessFrameThread
			!pipeline.originalFrame().empty()) {
			pipeline.execute();
			List<Rect> rects = new ArrayList<>();
			for (MatOfPoint cnt : findContours) {
				Rect rec = Imgproc.boundingRect(cnt);
				rects.add(rec);
			}
			DetectedObjectsInFrame detectedObjectsInFrame = new DetectedObjectsInFrame();
			for (Rect rect : rects) {
				DetectedObjectPlusFrame detected = DetectedObjectPlusFrame.create_DEPRECATED(ID++,rect);
				// Every detection in a frame shares this one Mat, which the next read refills.
				detected.frame = pipeline.originalFrame();
				detected.frameID = this.getCurrentFrame();
				// This callback runs before overlap reduction, so it also receives objects that
				// are hidden afterwards.
				this.detectedObjectsCallback.accept(detected);
				detectedObjectsInFrame.add(detected);
			}
			reduceObjectsBasedOnOverlaps(detectedObjectsInFrame);
			DetectedObjectPlusAnalysisList trajectoriesInFrame = new DetectedObjectPlusAnalysisList();
			// Hidden objects are still added to the list; only their show flag marks them.
			for(DetectedObject detected : detectedObjectsInFrame) {
				trajectoriesInFrame.add(detected);
			}
			this.onDrawRects.accept(trajectoriesInFrame);
			// Show the frame with rectangles drawn around each contour
			this.showFrameCallback.accept(pipeline.originalFrame());
		}
	}
}
