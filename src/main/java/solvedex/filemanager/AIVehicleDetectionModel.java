/*
 * Holds the state of one video analysis: physical video details in size, the analysis context, and
 * the output files reached through the supplier given to the constructor. setVideo must run before
 * createConvertFrameToTime or playVideo, because both use size. context must be set before
 * computeVehicleTrajectories and playVideo, because both use context.vrEngine.
 * computeVehicleTrajectories decodes the objects log into a TrajectoryComputer and replaces the
 * trajectory text files with those of long-tracked objects. playVideo stores this run's state in
 * currentAnalysis and starts a frame thread, which stopVideo later stops.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.operators.DelimitedLineBuilder;
import solvedex.tupiai.opencv.AIVideoAnalysisContext;
import solvedex.tupiai.opencv.CocoClassificationEnum;
import solvedex.tupiai.opencv.ConvertFrameToTime;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.opencv.DetectedObjectPrinter;
import solvedex.tupiai.opencv.OpenCVImageUtils;
import solvedex.tupiai.opencv.ProcessFrameThread;
import solvedex.tupiai.opencv.ProcessFrameTimeKeeper;
import solvedex.tupiai.opencv.RGBColor;
import solvedex.tupiai.opencv.TopPortionColorDetector;
import solvedex.tupiai.trajectory.BestScoreObjectDetector;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisComparator;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;
import solvedex.tupiai.trajectory.ObjectTrajectoryCrossedLineManager;
import solvedex.tupiai.trajectory.TrajectoryComputer;
import solvedex.tupiai.vrmodel.VideoPhysicalDetails;

import java.io.File;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongUnaryOperator;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import javafx.scene.image.Image;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;

/**
 * Model behind the vehicle detection view: video details, analysis context
 * and trajectory computation.
 */
public class AIVehicleDetectionModel {
	public LongUnaryOperator createConvertFrameToTime(File video) {
		// Built from size, so setVideo has to run first to supply the frame timing.
		ConvertFrameToTime result = new ConvertFrameToTime(size);
		result.setFromName(video);
		return result;
	}
	
	private final Supplier<VROutputFiles> getVROutputFiles;
	
	public VideoPhysicalDetails size;
	public AIVideoAnalysisContext context;

	public AIVehicleDetectionModel(Supplier<VROutputFiles> getVR) {
		getVROutputFiles = getVR;
	}
	
	public interface ObjectCrossedLine  {
		void objectCrossed(DetectedObjectPlusAnalysis object, String lineName);
	}

	/**
	 * This contain the data that changes every time a new video runs.
	 * @see #playVideo
	 *
	 */
	static class AIVehicleDetectionController_CurrentVideoAnalysis {
		ProcessFrameThread processFrames;
		VideoCapture capture; 
		AIVehicleDetectionController.ObjectWasDetected2 onDetectObject2; 
		FindAndHighlightTheSupervisor wheresTheSupervisor;
		Consumer<DetectedObjectPlusAnalysisList> receiveFrameObjects;
		Consumer<Image> drawImage;
		ObjectTrajectoryCrossedLineManager crossedLineManager; 
		
		ObjectCrossedLine countReceiver; 
		DetectedObjectPrinter logFilePrinter; 
		File video;
		/**
		 * 100 ms matches the milliSecondsPerFrame that setVideo sets.
		 */
		long SLEEP_BETWEEN_FRAMES = 100;
		LongUnaryOperator convertFrameToTime;
		Consumer<ProcessFrameTimeKeeper> onComplete;
	}
	
	/**
	 * Data required when running a model for results and 
	 * decoration.
	 *
	 */
	static class AIVehicleDetectionController_DrawGeoOptions {
		float distanceGridOpacity = 0.1f;
		int distanceGridMarkerSize = 1;
		boolean distanceGridVisibility = true; // whether to draw the distance grid
		boolean canvasGeoVisibility = true; // whether to draw anything geo related on the canvas
		
		final SignalInferenceData supervisor = new SignalInferenceData();
		/**
		 * At 100 ms per frame, 50000 frames is 5000 seconds, about 83 minutes of video.
		 */
		int SVGMovieMaxFrames  = 50000;
		
		MysteryObjectEnum addMysteryObject;
	}
	
	/**
	 * Search criteria for the Crossing Supervisor algorithm
	 */
	static class SignalInferenceData {
		double MatchTopPortionFraction = 0.5;
		RGBColor MatchColor = new RGBColor(186, 188, 109);
		/**
		 * Passed as the search radius to createCrossingSupervisorAnalysis.
		 */
		int PixelSearchRadius = 30;
		/**
		 * Used as the supervisor ID when the crossing supervisor analysis is created.
		 */
		String ID = "supervisor";
		String Title = "CROSSING SUPERVISOR";
	}
	
	/**
	 * Object models that can be added to the scene, with their file type and scale.
	 *
	 */
	enum MysteryObjectEnum {
		/**
		 * getFilename joins the name and extension, for example "teapot.csv" or "bus.obj".
		 * ObjOrCSV is true for the obj entries.
		 */
		teapot("csv", false, 0.1),
		bus("obj", true, 1.8),
		car("obj", true, 3); 
		public final String fileExt;
		public final boolean ObjOrCSV;
		public final double scale;
		public String getFilename() {
			return name() + "." + fileExt;
		}
		MysteryObjectEnum(String fN, boolean  o_o_c, double scale){
			fileExt = fN;
			ObjOrCSV = o_o_c;
			this.scale = scale;
		}
	}
	

	/**
	 * Show End Of Frame counters
	 *
	 */
	public static class TrajectoryComputerTextDisplay implements Function<TrajectoryComputer, String> {
		@Override
		public String apply(TrajectoryComputer computer) {
			// Each accepted counter becomes one line, and the lines are joined with newlines in
			// toString.
			DelimitedLineBuilder.ConsumerWithLength t = DelimitedLineBuilder.createCountedFrom('\n');
			t.accept("Frames         = " + computer.numberOfFrames());
			t.accept("Objects        = " + computer.numberOfObjects());
			t.accept("Large Vehicles = " + computer.numberOfLargeVehicles());
			t.accept("Matched        = " + computer.numberOfMatchedObjects(0.8));
			t.accept("Vehicles       = " + computer.numberOfLastComputedVehicles());
			
			return t.toString();
		}
	}
	
	public void setVideo(File mp4) {
		// These details are fixed for every file: a 640x480 frame starting at time 0 and lasting
		// 30 minutes at 100 ms per frame. That is 10 frames per second, or 18000 frames.
		size = new VideoPhysicalDetails(640, 480);
		size.startTime = 0L;
		size.durationMinutes = 30;
		size.milliSecondsPerFrame = 100;
	}

	public static class ComputeVehicleTrajectoriesResult {
		public int deleted;
		public long vehicleID;
	}
	
	public ComputeVehicleTrajectoriesResult computeVehicleTrajectories() throws Exception {
		VROutputFiles dataFiles = getVROutputFiles();
		if (dataFiles.getObjectsLogExists() == false) {
			throw new Exception("Missing objects.csv");
		}
		// Trajectories are built against the geometry of context.vrEngine.
		TrajectoryComputer computer = new TrajectoryComputer(context.vrEngine.getGeometry());
		DetectedObjectDecoder.decodeAllIntoFrames(dataFiles.getObjectsLog(), computer);
		DetectedObjectPlusAnalysisComparator f = new DetectedObjectPlusAnalysisComparator();
		DetectedObjectPlusAnalysisList detectedObjects = computer.compute(f);
		ComputeVehicleTrajectoriesResult result = new ComputeVehicleTrajectoriesResult();
		// Old trajectory files are deleted before new ones are written, so files from an earlier
		// run do not remain. The number deleted is returned.
		result.deleted = dataFiles.deleteAllVehicleTrajectoryTXT();
		result.vehicleID = 0;
		for (DetectedObjectPlusAnalysis detectedObject : detectedObjects) {
			// This counts every computed object, including those too short to be written, so it is
			// not the number of files written.
			result.vehicleID++;
			int countFrames = detectedObject.connections.countNextContinuous();
			// Only objects with 9 or more continuous next-frame connections are written. An object
			// with a count of 8 is dropped.
			if (countFrames > 8) {
				AIVehicleDetectionController.printVehicleTrajectoryToTXT(detectedObject,
						dataFiles.getVehicleObject(detectedObject.getFrameID(), detectedObject.source.ID));
			}
		}
		return result;
	}
	
	/**
	 * Various object record like current thread running...
	 */
	protected final AIVehicleDetectionController_CurrentVideoAnalysis currentAnalysis =
			new AIVehicleDetectionController_CurrentVideoAnalysis();

	public void playVideo(Consumer<Image> drawImage, 
			ObjectCrossedLine countReceiver,
			Consumer<DetectedObjectPlusAnalysisList> receiveFrameObjects, boolean loadByTrajectoryOrByLog, 
			CocoClassificationEnum useOneClass,
			Consumer<Throwable> handleError) {
		VROutputFiles dataFiles = getVROutputFiles();
		currentAnalysis.video = dataFiles.getMP4File();
		currentAnalysis.drawImage = drawImage;
		// Registering all stop lines lets the manager detect crossings while the video plays.
		currentAnalysis.crossedLineManager = new ObjectTrajectoryCrossedLineManager(context.vrEngine);
		currentAnalysis.crossedLineManager.addAllStopLines();
		currentAnalysis.countReceiver = countReceiver;
		currentAnalysis.convertFrameToTime = createConvertFrameToTime(dataFiles.getMP4File());
		currentAnalysis.receiveFrameObjects = receiveFrameObjects;
		// The thread gets the data files, the load mode, the class filter and the callbacks, and
		// it starts right away.
		currentAnalysis.processFrames = new ProcessFrameThreadSVG(dataFiles, loadByTrajectoryOrByLog,
				useOneClass,
				drawImage,
				receiveFrameObjects, handleError);
		currentAnalysis.processFrames.start();
	}

	private VROutputFiles getVROutputFiles() {
		return getVROutputFiles.get();
	}

	void stopVideo(long sleepMSecs) {
		// If no video was ever played, there is no thread to stop.
		if (currentAnalysis.processFrames == null) {
			return;
		}
		currentAnalysis.processFrames.stopNow();
		// After signalling stop, this waits sleepMSecs. Zero or a negative value returns at once,
		// and an interrupted sleep is ignored.
		if (sleepMSecs <= 0) {
			return;
		}
		try {
			Thread.sleep(sleepMSecs);
		} catch (Exception e) {
		}
	}

	/**
	 * Highlights the best scoring object of a frame with its title and score.
	 */
	static class SingleObjectDetectorDisplay extends BestScoreObjectDetector {
		/**
		 * (0, 0, 255) is red in OpenCV's BGR channel order.
		 */
		final Scalar COLOR_HIGHLIGHT = new Scalar(0, 0, 255);
		private final String title;

		SingleObjectDetectorDisplay(String title, ToDoubleFunction<DetectedObject> alg) {
			super(alg);
			this.title = title;
		}

		public void runAtEndOfFrame() {
			// If no object was scored this frame, nothing is drawn.
			if (best == null) {
				return;
			}
			Mat m = OpenCVImageUtils.getMat(best);
			if (m == null) {
				return;
			}
			// The score is shown as a whole percentage, so a score of 0.734 gives "title 73".
			String text = title + " " + (int) (bestScore * 100);
			// Text width is estimated at 9 pixels per character. The text is centred on the box's
			// left edge, 15 pixels below its bottom.
			double lengthOfString = text.length() * 9;
			XYPoint atPoint = new XYPoint(best.boundingRect2.x - lengthOfString / 2, best.boundingRect2.br().y + 15);
			OpenCVImageUtils.addText(m, text, atPoint, false);

			Imgproc.rectangle(m, best.boundingRect2.tl(), best.boundingRect2.br(), COLOR_HIGHLIGHT, 2);
			// Resetting clears the best object so the next frame is scored from scratch.
			reset();
		}
	}
	
	/**
	 * Scores each object by the color of its top portion to find the supervisor.
	 *
	 */
	static class FindAndHighlightTheSupervisor implements Consumer<DetectedObject> {
		final ToDoubleFunction<DetectedObject> topPortionColorDetector;
		final SingleObjectDetectorDisplay alg;

		FindAndHighlightTheSupervisor(XYPoint screenSize, RGBColor matchColor, double topPortionFraction, String title) {
			// Each object is scored by the colour of its top portion, and alg keeps the best score
			// so it can be highlighted at the end of the frame.
			topPortionColorDetector = new TopPortionColorDetector(screenSize, matchColor, topPortionFraction);
			alg = new SingleObjectDetectorDisplay(title, topPortionColorDetector);
		}

		@Override
		public void accept(DetectedObject object) {
			alg.accept(object);
		}
	}
}
