/*
 * Runs a YOLO detection pipeline over each frame read from a VideoCapture and turns each output
 * rectangle into a DetectedObjectPlusAnalysis. doRun builds the pipeline from the input files and
 * then loops. Each pass executes the pipeline on the current frame, wraps each rectangle, hands
 * each object to the per-object callback, passes the frame's list to the draw callback and the
 * frame to the show callback, and then reads the next frame. One Mat is reused for every read. A
 * per-lap timer records how long each stage took, and each lap is folded into timeKeeper, which
 * goes to onCompleted once the loop ends.
 */
package solvedex.tupiai.opencv;

import solvedex.tupiai.opencv.pipeline.Rect2dPlusConfidence;
import solvedex.tupiai.opencv.pipeline.YoloAbstractElement;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;

import java.util.function.Consumer;

import org.opencv.core.Mat;
import org.opencv.videoio.VideoCapture;

public class ProcessFrameThreadNN extends ProcessFrameThread{

	private final Yolo_InputFiles useNN;

	private final Consumer<DetectedObjectPlusAnalysis>detectedObjectsCallback2;

	private final VideoCapture capture;

	private final Consumer<Mat>showFrameCallback;

	private final Consumer<ProcessFrameTimeKeeper>onCompleted;

	/**
	 * Built once from the capture in the constructor; the current frame position and the total
	 * frame count are both answered through it.
	 */
	private final OpenCVImageUtils.VideoCaptureKeyInformation keyInfo;

	public ProcessFrameThreadNN(VideoCapture capture,Yolo_InputFiles useNN,Consumer<DetectedObjectPlusAnalysis>onDetectObject2,Consumer<Mat>onShowFrame,Consumer<DetectedObjectPlusAnalysisList>onDrawRect,Consumer<Throwable>handleError, Consumer<ProcessFrameTimeKeeper>onCompleted){
		super(onDrawRect, handleError);
		this.capture=capture;
		this.showFrameCallback=onShowFrame;
		this.detectedObjectsCallback2=onDetectObject2;
		this.useNN=useNN;
		this.onCompleted=onCompleted;

		keyInfo = OpenCVImageUtils.getVideoKeyInformation(capture);
	}

	@Override
	public long getCurrentFrame() {
		return keyInfo.getCurrentFrame();
	}

	@Override
	public long getTotalFrames() {
		return keyInfo.getTotalFrames();
	}

	/**
	 * Reset at the start of each run and given one lap per processed frame through addLap.
	 */
	public final ProcessFrameTimeKeeper timeKeeper=new ProcessFrameTimeKeeper();

	@Override
	public void doRun()throws Exception{
		this.timeKeeper.reset();
		YoloAbstractElement pipeline=FrameProcessingPipeline.createNN(useNN);
		final Mat frame = new Mat();
		this.doRun(pipeline, frame);
		if(this.onCompleted!=null) {
			this.onCompleted.accept(timeKeeper);
		}
	}

	private void doRun(YoloAbstractElement pipeline,Mat frame){
		// Detection IDs start at 1 and keep counting across frames, so each object found in one
		// run gets a distinct ID.
		long ID=1;
		boolean continueReading = capture.read(frame);
		// split indices refer to these checkpoint labels
		ProcessFrameTimeKeeper lapTimer=new ProcessFrameTimeKeeper(
			"readNextFrame","executePipeline","getCurrentFrame",
			"detectedObjects","drawRectangles","showFrame"
		);
		while(continueReading){
			lapTimer.startLap();
			if(!shouldContinue())
				break;

			if(frame.empty()) {
				break;
			}

			pipeline.doExecute(frame);
			// A split index names the stage that just ended: split(1) covers everything since
			// startLap, including the shouldContinue and empty-frame checks, and split(0) is taken
			// last, after the next read.
			lapTimer.split(1);

			long currentFrameID=this.getCurrentFrame();
			lapTimer.split(2);

			DetectedObjectPlusAnalysisList detectedObjectsInFrame=new DetectedObjectPlusAnalysisList();
			for(Rect2dPlusConfidence rect:pipeline.outputRectangles){
				DetectedObjectPlusFrame source=new DetectedObjectPlusFrame(ID++,rect);
				// Every detection points at the same Mat, which the next capture.read overwrites
				// in place, so its pixels reflect this frame only until the loop moves on.
				source.frame=frame;
				source.frameID=currentFrameID;
				DetectedObjectPlusAnalysis d=new DetectedObjectPlusAnalysis(source);

				if(detectedObjectsCallback2!=null){
					detectedObjectsCallback2.accept(d);
				}

				detectedObjectsInFrame.add(d);
			}
			lapTimer.split(3);

			if(onDrawRects!=null){
				onDrawRects.accept(detectedObjectsInFrame);
			}
			lapTimer.split(4);

			if(showFrameCallback!=null){
				showFrameCallback.accept(frame);
			}
			lapTimer.split(5);

			continueReading=capture.read(frame);
			lapTimer.split(0);
			timeKeeper.addLap(lapTimer);
		}

	}



}
