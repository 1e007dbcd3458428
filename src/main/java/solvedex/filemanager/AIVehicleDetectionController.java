/*
 * Drives a JavaFX screen for AI video analysis of traffic cameras. Choosing a project's output
 * files runs one reset path: it stores the files, clears every sub-controller, loads the analysis
 * context and video, sizes the overlay canvases to the camera, and fills the summary grids.
 * Buttons then play the raw video, run neural-network inference that writes an object log, replay
 * logged objects while drawing boxes and counting line crossings, or export trajectory text, a
 * perspective SVG, a distances file or an SVG movie. Nested helpers keep a back-reference to the
 * controller and serve as callbacks for frame threads. They share the model's current analysis and
 * context, and the file holder, which must be set before any action reads it.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

import solvedex.filemanager.scripts.aicountvideo;
import solvedex.gcf.export.OutputFileInUseException;
import solvedex.gcfreader.KeyProjectFiles;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYZPoint;
import solvedex.tupiai.opencv.AIVideoAnalysisContext;
import solvedex.tupiai.opencv.CocoClassificationEnum;
import solvedex.tupiai.opencv.DetectedObjectDecoder;
import solvedex.tupiai.opencv.DetectedObjectPrinter;
import solvedex.tupiai.opencv.OpenCVImageUtils;
import solvedex.tupiai.opencv.ProcessFrameThread;
import solvedex.tupiai.opencv.ProcessFrameThreadNN;
import solvedex.tupiai.opencv.RGBColor;
import solvedex.tupiai.opencv.VRGeometryLoader;
import solvedex.tupiai.opencv.VideoSummaryArray;
import solvedex.tupiai.opencv.flows.DistancePrinter;
import solvedex.tupiai.opencv.flows.FlowSVGPrinter;
import solvedex.tupiai.opencv.flows.GetGrayScaleFromCoordinates;
import solvedex.tupiai.opencv.flows.LogFileSVGPrinter;
import solvedex.tupiai.opencv.flows.PerspectiveComputer;
import solvedex.tupiai.opencv.flows.RasterImageBuilder;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisComparator;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;
import solvedex.tupiai.trajectory.ObjectTrajectoryCrossedLineManager;
import solvedex.tupiai.trajectory.PositionInBoxThatConnectsToGround;
import solvedex.tupiai.trajectory.TrajectoryComputer;
import solvedex.tupiai.vrmodel.ImageAnchorPoint;
import solvedex.tupiai.vrmodel.LatLongScreen;
import solvedex.tupiai.vrmodel.ScenePolygon;
import solvedex.tupiai.vrmodel.SceneStopLine;
import solvedex.tupiai.vrmodel.VREngineClassifier;
import solvedex.tupiai.vrmodel.VRModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;

import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;

/**
 * The stop, isRunning and runtime overrides act on the frame thread that is held in the current
 * analysis, so one controller runs at most one playback or inference thread at a time through that
 * field.
 */
public class AIVehicleDetectionController extends GCFileManagerAbstractController implements GCFMCallbackFactory.Stoppable {
	/**
	 * Shows the details of a clicked pixel and the one-line error summaries built by
	 * doHandleError.
	 */
	@FXML
	TextField txtDebugValue;
	/**
	 * Delay in milliseconds between frames; initialize fills it with the allowed values.
	 */
	@FXML
	ChoiceBox<Long> cbSleep;

    @FXML
    ImageView viewVideo;
    @FXML
    Canvas canvasGeo;
    @FXML
    Canvas canvasCamera;
    @FXML
    Canvas canvasDistanceGrid;
    @FXML
    Canvas canvasBoxes;
    @FXML
    TextArea textDetails;
	/**
	 * The three summary grids show the pedestrian, car and truck slices of one shared
	 * VideoSummaryArray.
	 */
	@FXML
	AIVehicleDetectionVideoSummaryGridController videoPedSummaryGridController;
	@FXML
	AIVehicleDetectionVideoSummaryGridController videoCarSummaryGridController;
	@FXML
	AIVehicleDetectionVideoSummaryGridController videoTruckSummaryGridController;
    @FXML
    AIVehicleDetectionObjectsDisplayController objectsDisplayController;
    @FXML
    AIVehicleDetectionRealTimeSummaryController objectsSummaryController;

    @FXML
    AIVehicleDetectionVRSetupController vrSetupController;
    @FXML
    AIVehicleDetectionPathsController pathsController;
    
    @FXML
    AIVehicleDetectionAnalysisController analysisController;

    /**
     * Built in the constructor with the getVROutputFiles supplier, so the model always reads
     * whichever files are currently selected.
     */
    private final AIVehicleDetectionModel model;
    /**
     * One shared frame consumer, passed both to plain playback and to inference threads.
     */
    private final DisplayFrame displayFrame;
    private final OnChangeVRSceneListener onchangeVRScene;
    private final OnChangePathsListener onchangePaths;
    /**
     * Holds the selected data files; it is null until a selection is accepted, and again whenever
     * an empty selection arrives.
     */
    protected final GetVROutputFiles getVROutputFiles;

    public AIVehicleDetectionModel getModel() {
    	return model;
    }
    
    /**
     * Returns a mutable object that the helpers and frame threads read and write; it is not a
     * copy.
     */
    protected AIVehicleDetectionModel.AIVehicleDetectionController_CurrentVideoAnalysis getCurrentAnalysis() {
    	return getModel().currentAnalysis;
    }
    
    
    
    /**
     * Reads through model.context at each call, so after the files change it returns the geometry
     * of the newly loaded context.
     */
    public VRModel getVRModel() {
    	return getModel().context.vrEngine.getVRModel();
    }
    
    /**
     * Builds a fresh options object on each call; only the mystery object is taken from the UI,
     * and every other option keeps its default.
     */
    protected AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions createOptionsFromUI()
    {
    	AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options = new AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions();
    	options.addMysteryObject = vrSetupController.teapotObject.getSelectionModel().getSelectedItem();
    	return options;
    }
    
    /**
     * The helpers are created before the model because the model's constructor needs
     * getVROutputFiles; their constructors only store this reference, so they can be built before
     * the fields are set.
     */
    public AIVehicleDetectionController() {
    	displayFrame = new DisplayFrame(this);
    	onchangeVRScene = new OnChangeVRSceneListener(this);
    	onchangePaths = new OnChangePathsListener(this);
    	getVROutputFiles = new GetVROutputFiles(this);
    	model = new AIVehicleDetectionModel(getVROutputFiles);
    }

    /**
     * Called after FXML injection. It offers sleep delays from 0 to 500 ms, defaults to 10, and
     * hooks the VR setup controls so that any change redraws the scene.
     */
    @FXML
    public void initialize() {
        super.setNodeForAdjustingPopup(viewVideo);
        
        this.cbSleep.getItems().setAll(0L, 10L, 50L, 100L, 200L, 500L);
        this.cbSleep.setValue(10L);
        textDetails.setFont(Font.font("Monospaced", 14));
        
        vrSetupController.init(this, onchangeVRScene);
        pathsController.init(onchangePaths);
    }
    
    /**
     * Runs before each display. It reads the project's key files, lets the paths controller offer
     * data files, and pushes them through the full reset path.
     */
    public void beforeShow() {
    	analysisController.init(this);
    	KeyProjectFiles kpf = getCurrentProjectKeyFiles();
    	pathsController.beforeShow(kpf);
        onchangePaths.accept(pathsController.newDataFiles());
    }

    /**
     * The single reset path for a new file selection; beforeShow, reset, recompute and the object
     * replays all come through here.
     */
    static class OnChangePathsListener
    extends AIVehicleDetectionController_Parented
    implements Consumer<VROutputFiles>
    {
    	OnChangePathsListener(AIVehicleDetectionController p) {
    		super(p);
    	}

		@Override
		public void accept(VROutputFiles dataFiles) {
        	// Stores the files first, so that later steps and the deferred grid runnable read the
        	// new selection through get().
        	parent.getVROutputFiles.set(dataFiles);
        	parent.pathsController.clear();
        	parent.analysisController.clear();
    		parent.videoPedSummaryGridController.clear();
    		parent.videoCarSummaryGridController.clear();
    		parent.videoTruckSummaryGridController.clear();
        	// An empty selection leaves every control cleared and skips the loading and the
        	// redraw.
        	if(dataFiles == null) {
        		return;
        	}
        	parent.pathsController.setFrom(dataFiles);
        	parent.analysisController.setFrom(dataFiles);

        	try {
        		// The context must be loaded before the canvas sizing below, because getVRModel
        		// reads it from model.context.
        		parent.getModel().context = AIVideoAnalysisContext.loadFrom(dataFiles.getCameraContextDir(), parent.pathsController.getNNFile(), true);
        		parent.getModel().setVideo(dataFiles.getMP4File());
        		// All four overlay canvases take the camera's pixel size, so boxes, zones and the
        		// distance grid line up with the video frame.
        		setCanvasDimensions(parent.canvasCamera, parent.getVRModel().getGeometry().getCamera().dimensions);
        		setCanvasDimensions(parent.canvasGeo, parent.getVRModel().getGeometry().getCamera().dimensions);
        		setCanvasDimensions(parent.canvasDistanceGrid, parent.getVRModel().getGeometry().getCamera().dimensions);
        		setCanvasDimensions(parent.canvasBoxes, parent.getVRModel().getGeometry().getCamera().dimensions);
        		
        		// The grids are filled later on the FX thread; the runnable reads the file holder
        		// only when it runs.
        		GCFileManager.runLater.accept(new DisplaySummaryGridControllerRunnable(parent));
        	} catch(Exception e) {
        		parent.doHandleError(e, null);
        	}
        	// These steps run after the catch whether or not the loading above threw.
        	parent.vrSetupController.applyVRGeometryToUI(parent.getVRModel().getGeometry());
        	parent.vrSetupController.reset();
        	parent.redrawScene();
		}
    }
    
    /**
     * Decodes the whole object log into a list, reduces it to a summary array sized by model.size,
     * and hands the same array to the three class grids.
     */
    static class DisplaySummaryGridControllerRunnable 
    extends AIVehicleDetectionController_Parented 
    implements Runnable
    {
    	VREngineClassifier vc = null;
    	
    	private DisplaySummaryGridControllerRunnable(AIVehicleDetectionController p) {
    		super(p);
    	}
    	
		@Override
		public void run() {
			VROutputFiles dataFiles = parent.getVROutputFiles.get();
			List<DetectedObjectPlusAnalysis> objects = new ArrayList<DetectedObjectPlusAnalysis>();
    		try {
    			// Without a log the list stays empty, and the grids still receive a summary built
    			// from it.
    			if(dataFiles.getObjectsLogExists()) {
    	        	DetectedObjectDecoder.decodeAll(dataFiles.getObjectsLog(), objects);
    			}
        	} catch(Exception e) {
        		// A decode error is reported, and the summary is still built from the list as it
        		// stands.
        		parent.doHandleError(e, null);
        	}
        	VideoSummaryArray summary = AIVehicleDetectionVideoSummaryGridController.toArray(parent.getModel().size, vc, objects);

    		parent.videoPedSummaryGridController.set(summary, VideoSummaryArray.PedCarTruck.ped);
    		parent.videoCarSummaryGridController.set(summary, VideoSummaryArray.PedCarTruck.car);
    		parent.videoTruckSummaryGridController.set(summary, VideoSummaryArray.PedCarTruck.truck);
		}
    }
    
    /**
     * Base for the nested helpers. getContext reads model.context on every call, so a helper sees
     * a context that was replaced after it was built.
     */
    static abstract class AIVehicleDetectionController_Parented {
    	protected final AIVehicleDetectionController parent;
    	AIVehicleDetectionController_Parented(AIVehicleDetectionController p) {
    		parent = p;
    	}
    	
        protected AIVehicleDetectionModel.AIVehicleDetectionController_CurrentVideoAnalysis getCurrentAnalysis() {
        	return parent.getCurrentAnalysis();
        }
        
        protected AIVideoAnalysisContext getContext() {
        	return parent.model.context;
        }
    }
    
    /**
     * A plain mutable holder. The same instance is given to the model and used by the controller,
     * so one set() updates both.
     */
    static class GetVROutputFiles
    extends AIVehicleDetectionController_Parented
    implements Supplier<VROutputFiles> 
    {
    	GetVROutputFiles(AIVehicleDetectionController p) {
    		super(p);
    	}
    	
    	private VROutputFiles dataFiles;

		public void set(VROutputFiles dataFiles) {
			this.dataFiles = dataFiles;
		}

		@Override
		public VROutputFiles get() {
			return this.dataFiles;
		}
    }

    
    /**
     * Any invalidation of a VR setup control triggers a full scene redraw.
     */
    static class OnChangeVRSceneListener 
    extends AIVehicleDetectionController_Parented 
    implements InvalidationListener 
    {
    	protected OnChangeVRSceneListener(AIVehicleDetectionController p) {
    		super(p);
    	}
    	
        /**
         * Changes to a double property produce no output; any other observable is printed through
         * parent.debug.
         */
        private void debug(Observable ov) {
        	if (ov instanceof DoubleProperty) {
        		DoubleProperty s = (DoubleProperty)ov;
        		String ID = "";
        		if (s.getBean() instanceof Slider) {
        			Slider slider = (Slider)s.getBean();
        			ID = slider.getId();
        		}
        	} else {
        		parent.debug("OnChangeVRSceneListener invalidated " + ov);
        	}
        }
        
    	@Override
        public void invalidated(Observable ov) {
        	debug(ov);
            parent.redrawScene();
        }
    };

    /**
     * Stops any current playback, then replays with three sinks: frames go to the camera canvas,
     * crossings go to a new CountEventReceiver (its constructor clears the counts), and trajectory
     * boxes are drawn on canvasBoxes using the current crossed-line manager.
     */
    private void runFramesWithObjects(boolean loadByTrajectoryOrByLog, CocoClassificationEnum useOneClass) {
    	model.stopVideo(2000);
    	getModel().playVideo(new DrawImageOnCanvas(canvasCamera), 
    						 new CountEventReceiver(this), 
    						 new ReceiveAndDrawTrajectories(this, getCurrentAnalysis().crossedLineManager, canvasBoxes), 
    						 loadByTrajectoryOrByLog, useOneClass, super.getGCFileManager().errorHandler);
    }

    /**
     * The order matters: stop the old thread, check the video, set the frame-to-time converter,
     * refuse a non-empty log, open the printer and capture, build the callbacks, and start only at
     * the end. A throw partway through leaves the fields already set in place.
     */
    protected void execInferenceOnMP4(File vid, File logFile, AIVideoAnalysisContext context, AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options) throws Exception {
    	model.stopVideo(2000);

    	if(!vid.exists()) {
    		throw new FileNotFoundException(vid.getAbsolutePath());
    	}
    	getCurrentAnalysis().video = vid;
    	getCurrentAnalysis().convertFrameToTime = model.createConvertFrameToTime(vid);
    	
		// An existing non-empty log aborts the run, so a finished run's results are not
		// overwritten; an absent or zero-length log lets inference proceed.
		if(logFile.exists() && logFile.length() > 0) {
			/* The log file for tracking objects already exists - STOP HERE(!) */
			throw new OutputFileInUseException(logFile);
		}

		// The printer is created only after the overwrite check has passed.
		getCurrentAnalysis().logFilePrinter = new DetectedObjectPrinter(logFile);

    	getCurrentAnalysis().capture = new VideoCapture();
    	getCurrentAnalysis().capture.open(getCurrentAnalysis().video.getAbsolutePath());
		if( !getCurrentAnalysis().capture.isOpened() ) {
			/* Failed to load video */
			throw new Exception("Could not open video capture");
		}

		// For each detection this sets its time from the converter assigned above, its ground
		// point and its zone.
		getCurrentAnalysis().onDetectObject2 = new ObjectWasDetected2(this);
		
		// The supervisor finder works in camera pixel dimensions and uses the match colour,
		// top-portion fraction and title from the options.
		getCurrentAnalysis().wheresTheSupervisor = new AIVehicleDetectionModel.FindAndHighlightTheSupervisor(
				context.vrEngine.getVRModel().getGeometry().getCamera().dimensions,
				options.supervisor.MatchColor,
				options.supervisor.MatchTopPortionFraction,
				options.supervisor.Title);
		
		// Draws each frame's shown detections, appends them to the log, then runs the supervisor's
		// end-of-frame step.
		getCurrentAnalysis().receiveFrameObjects = new HighlightObject(
				getCurrentAnalysis().logFilePrinter, 
				context.getNNClassNames(),
				getCurrentAnalysis().wheresTheSupervisor);
		

		getCurrentAnalysis().processFrames = new ProcessFrameThreadNN(
				getCurrentAnalysis().capture,
				context.getNNinputs(),
				getCurrentAnalysis().onDetectObject2,
				displayFrame,
				getCurrentAnalysis().receiveFrameObjects,
				super.getGCFileManager().errorHandler,
				getCurrentAnalysis().onComplete);

		// Nothing runs until this start; the thread then drives all the callbacks built above.
		getCurrentAnalysis().processFrames.start();
    }

    
    /**
     * Decodes the log frame by frame into a TrajectoryComputer, links the detections into
     * trajectories, shows the computer's text summary, and writes one text file per trajectory
     * long enough to keep.
     */
    @FXML
    private void btnComputeFlowImageOnClick(ActionEvent evt) {
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	if(dataFiles == null) {
    		return;
    	}
    	if(!dataFiles.getObjectsLogExists()) {
    		return;
    	}
		try {
	    	TrajectoryComputer computer = new TrajectoryComputer(getVRModel().getGeometry());
			DetectedObjectDecoder.decodeAllIntoFrames(dataFiles.getObjectsLog(), computer);
			DetectedObjectPlusAnalysisComparator comparator = new DetectedObjectPlusAnalysisComparator();
			List<DetectedObjectPlusAnalysis> vehicles = computer.compute(comparator);
			final AIVehicleDetectionModel.TrajectoryComputerTextDisplay textDisplay = new AIVehicleDetectionModel.TrajectoryComputerTextDisplay();
			textDetails.setText(textDisplay.apply(computer));
			
			long vehicleID = 0;
			for(DetectedObjectPlusAnalysis vehicle : vehicles) {
				vehicleID++;
				int countFrames = vehicle.connections.countNextContinuous();
				// Only chains with at least 8 continuous following frames are written; shorter
				// ones are skipped but still counted toward progress.
				if(countFrames >= 8) {
					// Each file is keyed by the trajectory's first frame ID and its source object
					// ID.
					File txtFile = dataFiles.getVehicleObject(vehicle.getFrameID(), vehicle.source.ID);
					printVehicleTrajectoryToTXT(vehicle, txtFile);
				}
				// Progress is index over total, so with 4 vehicles it reports 0.25, 0.5, 0.75 and
				// 1.0, and is then reset to 0 after the loop.
				super.getGCFileManager().setProgress((double)vehicleID / (double)vehicles.size());
			}
			super.getGCFileManager().setProgress(0);
		} catch (Exception e) {
			doHandleError(e, null);
		}
    }
    
    /**
     * Writes the head detection, then follows connections.next until it reaches null, so the file
     * lists the chain in link order. mkdir creates only the immediate parent directory, not
     * missing ancestors.
     */
    public static void printVehicleTrajectoryToTXT(DetectedObjectPlusAnalysis vehicle, File txtFile) throws Exception {
    	 txtFile.getParentFile().mkdir();
    	 DetectedObjectPrinter printer = new DetectedObjectPrinter(txtFile);
    	 printer.accept(vehicle.source);
    	 
    	 DetectedObjectPlusAnalysis current = vehicle.connections.next;
    	 while(current != null) {
    		 printer.accept(current.source);
    		 current = current.connections.next;
    	 }
    	 
    }
    
    /**
     * Accumulates per-pixel data from every detection in the log at camera resolution, writes it
     * as a perspective SVG, and opens the result.
     */
    @FXML
    private void btnComputePerpectiveImageOnClick(ActionEvent evt) {
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	if(dataFiles == null) {
    		return;
    	}
    	if(!dataFiles.getObjectsLogExists()) {
    		return;
    	}
		try {
	    	PerspectiveComputer computer = new PerspectiveComputer(getVRModel().getGeometry().getCamera().getWidthPx(), getVRModel().getGeometry().getCamera().getHeightPx());
			DetectedObjectDecoder.decodeAll(dataFiles.getObjectsLog(), computer);
	    	FlowSVGPrinter printer = new FlowSVGPrinter();
			printer.printPerspective(computer.pixels, dataFiles.getPerpectiveSVG());
			super.getGCFileManager().exec(dataFiles.getPerpectiveSVG());
		} catch (Exception e) {
			doHandleError(e, null);
		}
    }
    
    /**
     * First reports how much of the screen has coordinates, then builds the same per-pixel data as
     * the perspective export and writes it as a distances file, which is then opened.
     */
    @FXML
    private void btnComputeDistancesOnClick(ActionEvent evt) {
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	if(dataFiles == null) {
    		return;
    	}
    	if(!dataFiles.getObjectsLogExists()) {
    		return;
    	}
		try {
			LatLongScreen latlngScreen = getVRModel().getLLS();
			// The coverage is computed in double: 1500 of 3000 pixels gives 50.0%, and a total of
			// zero gives NaN or infinity instead of throwing.
			String percentDone = "Percent complete\nPixels with Coordinates: " + 
								latlngScreen.getPixelsSet() + 
								"\n" + 
								(100.0 * (double)latlngScreen.getPixelsSet() / latlngScreen.getTotalPixels()) + 
								"%";
			super.getGCFileManager().popup.alert("Pixels with Distances", percentDone);
			
	    	PerspectiveComputer computer = new PerspectiveComputer(getVRModel().getGeometry().getCamera().getWidthPx(), getVRModel().getGeometry().getCamera().getHeightPx());
			DetectedObjectDecoder.decodeAll(dataFiles.getObjectsLog(), computer);
	    	DistancePrinter printer = new DistancePrinter();
	    	File output = dataFiles.getDistancesFile();
			printer.print(computer.pixels, output);
			super.getGCFileManager().exec(output);
		} catch (Exception e) {
			doHandleError(e, null);
		}
    }
    
    /**
     * A frame thread that plays the video with no detection and hands each decoded frame straight
     * to the display consumer.
     */
    static class RunPlainVideo extends ProcessFrameThread {
        private final VideoCapture capture;
        private final OpenCVImageUtils.VideoCaptureKeyInformation keyInfo;
        private final Consumer<Mat> displayFrame;
    	
        public RunPlainVideo(VideoCapture videoCapture, Consumer<Mat> displayFrame, Consumer<Throwable> handleError) {
    		super(null, handleError);
            this.capture = videoCapture;
            this.displayFrame = displayFrame;
            // The frame counters come from key information read once from the capture at
            // construction.
            this.keyInfo = OpenCVImageUtils.getVideoKeyInformation(capture);
        }

    	public long getCurrentFrame() {
    		return keyInfo.getCurrentFrame();
    	}

    	public long getTotalFrames() {
    		return keyInfo.getTotalFrames();
    	}

    	/**
    	 * One Mat is reused for every read, so the consumer must finish with a frame before the
    	 * next read overwrites it. The loop ends at end of stream, on an empty frame, or once
    	 * shouldContinue turns false.
    	 */
    	protected void doRun() throws Exception {
            Mat frame = new Mat();
			boolean continueReading = capture.read(frame);
			while (continueReading && shouldContinue() && !frame.empty()) {
                displayFrame.accept(frame);
                continueReading = capture.read(frame);
            }
    	}
    }
    
    /**
     * Builds a fresh VRModel from the UI values and stores its geometry as SVG in the camera
     * config directory. With no files selected, the call fails inside the try and is reported
     * through doHandleError.
     */
    @FXML
    private void btnSaveCurrentVRSetup(ActionEvent evt) {
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	VRModel vrModel = new VRModel();
        vrSetupController.applyUIToVRGeometry(vrModel);
        try {
			VRGeometryLoader.storeSVG(dataFiles.getCameraConfigDir(), vrModel.getGeometry());
		} catch (Exception ex) {
			doHandleError(ex, null);
		}
    }
    
    /**
     * Stops any thread, redraws the overlays, then opens the MP4 and plays it through
     * RunPlainVideo.
     */
    @FXML
    private void btnRunVideoOnClick(ActionEvent evt) {
    	model.stopVideo(2000);
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	if(dataFiles == null) {
    		return;
    	}

    	redrawScene();

    	try {
        	getCurrentAnalysis().video = dataFiles.getMP4File();
        	getCurrentAnalysis().capture = new VideoCapture();
        	getCurrentAnalysis().capture.open(getCurrentAnalysis().video.getAbsolutePath());
    		if( !getCurrentAnalysis().capture.isOpened() ) {
    			/* Failed to load video */
    			throw new Exception("Could not open video capture");
    		}

    		getCurrentAnalysis().processFrames = new RunPlainVideo(
    				getCurrentAnalysis().capture,
    				displayFrame,
    				super.getGCFileManager().errorHandler);

    		getCurrentAnalysis().processFrames.start();
    	} catch(Exception ex) {
    		doHandleError(ex, null);
    	}
    }

    public static CrossingSupervisorAnalysis createCrossingSupervisorAnalysis(VROutputFiles dataFiles, String signalID, VRModel vrModel, int pixelSearchRadius) throws IOException {
    	return new CrossingSupervisorAnalysis(dataFiles, signalID, vrModel, pixelSearchRadius);
    }

	/**
	 * Checks that the VR engine is ready, writes an SVG movie of the whole log under the selected
	 * supervisor's signal data, and shows it in the external browser.
	 */
	@FXML
	private void btnCreateSVGMovieOnClick(ActionEvent evt)  {
    	VROutputFiles dataFiles = this.getVROutputFiles.get();
    	if(dataFiles == null) {
    		return;
    	}
		if(!dataFiles.getObjectsLogExists()) {
			return;
		}
		try {
			AIVehicleDetectionAnalysisController.assertModelReady(model.context.vrEngine);
			AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options = createOptionsFromUI();
			File output = dataFiles.getSignalData(options.supervisor.ID).getSVGMovie();
			// Creates the directories up to the output's grandparent.
			output.getParentFile().getParentFile().mkdirs();
			LogFileSVGPrinter printer = new LogFileSVGPrinter(output, this.getVRModel(), options.SVGMovieMaxFrames);
			try {
				DetectedObjectDecoder.decodeAll(dataFiles.getObjectsLog(), printer);
			} finally {
				// Closing in finally completes the SVG even when decoding throws partway through.
				printer.close();
			}
			super.getGCFileManager().fs.externalBrowser.show(output);
		} catch (Exception e) {
			doHandleError(e, null);
		}
	}

	/**
	 * Re-runs the full reset path with the paths controller's current file choice.
	 */
	protected void recomputeAnalysisTab() {
        onchangePaths.accept(pathsController.newDataFiles());
	}
	
    @FXML
    private void btnRunSVGOnClick(ActionEvent evt) {
    	// True replays by trajectory over all classes; the per-class buttons below pass false
    	// together with one class.
    	boolean loadByTrajectoryOrByLog = true;
    	runObjectVideo(loadByTrajectoryOrByLog, null);
    }
    
    /**
     * Resets first, which reloads the files and redraws, then hides the distance grid so it does
     * not cover the replayed boxes.
     */
    private void runObjectVideo(boolean loadByTrajectoryOrByLog, CocoClassificationEnum useOneClass) {
    	btnResetOnClick(null);
    	canvasDistanceGrid.setVisible(false);
		try {
			runFramesWithObjects(loadByTrajectoryOrByLog, useOneClass);
		} catch (Exception e) {
			doHandleError(e, null);
		}
    }
    
    @FXML
    private void btnRunSVGPedestriansOnClick(ActionEvent evt) {
    	runObjectVideo(false, CocoClassificationEnum.Person);
    }
    
    @FXML
    private void btnRunSVGCarsOnClick(ActionEvent evt) {
    	runObjectVideo(false, CocoClassificationEnum.Car);
    }
    
    @FXML
    private void btnRunSVGTrucksOnClick(ActionEvent evt) {
    	runObjectVideo(false, CocoClassificationEnum.Truck);
    }
    
    
    @FXML
    private void btnStopVideoOnClick(ActionEvent evt) {
    	stop();
    }
    
    /**
     * Passes 0 to stopVideo, where the other callers pass 2000 before starting a new thread.
     */
    @Override
    public void stop() {
    	model.stopVideo(0);
    }

    
    
    @FXML
    private void btnDrawSceneOnClick(ActionEvent evt) {
        redrawScene();
    }
    
    /**
     * Pushes the UI values into the live VR model before drawing, so the canvases reflect the
     * sliders. It returns false after reporting any error.
     */
    protected boolean redrawScene()
    {
    	vrSetupController.applyUIToVRGeometry(getVRModel());
    	    	
    	try {
    		drawGeo(canvasGeo.getGraphicsContext2D(), 
    				canvasCamera.getGraphicsContext2D(),
    				canvasDistanceGrid.getGraphicsContext2D(),
    				canvasBoxes.getGraphicsContext2D());
            updateTextDisplay();
            return true;
    	} catch (Exception e) {
    		doHandleError(e, null);
    	}
    	return false;
    }

    @FXML
    private void btnResetOnClick(ActionEvent evt) {
        onchangePaths.accept(pathsController.newDataFiles());
    }
    
    private void updateTextDisplay() {
        textDetails.setText(toModelTextDisplay.apply(getVRModel()));
    }
    
    /**
     * Initialized before the constructor body runs, like every field initializer.
     */
    private VRModelTextDisplay toModelTextDisplay = new VRModelTextDisplay(this);
    
    /**
     * Every key moves the joystick; HOME also reloads the selected files, and a failure there is
     * only printed.
     */
    @FXML
    private void onJoystickKeyPressed(KeyEvent event) {
    	vrSetupController.moveJoystick(event.getCode());
    	if(event.getCode() == KeyCode.HOME) {
    		try {
    			btnResetOnClick(null);
    		} catch (Exception e) {
    			debug(e);
    		}
    	}
    }

    static {
    	// Loads the native libraries once, when the class is first initialized and before any Mat
    	// or VideoCapture is used here.
    	aicountvideo.loadLibraries();
    }

	private ImageAnchorPointToStr imagePointToString = new ImageAnchorPointToStr();
    
    /**
     * Maps the clicked pixel to a screen coordinate and to any polygon node within 3 pixels. The
     * text is "ID x,y : Distance d m", with a node shown as a bracketed second part. The field is
     * cleared when neither is found.
     */
    @FXML
    private void clickedDistanceGrid(MouseEvent e) throws Exception
    {
    	XYPoint ptPixel = new XYPoint(e.getX(), e.getY());
    	ImageAnchorPoint llh = getVRModel().getCoordinateFromPixel(ptPixel);
    	
    	double pixelRadius = 3;
    	ImageAnchorPoint nearestNode = getVRModel().getGeometry().getNearestPolygonNodeFromPixel(ptPixel, pixelRadius); 
    	
    	StringBuilder text = new StringBuilder();
    	if (llh != null) {
    		text.append(imagePointToString.apply(llh));
    	}
    	if (nearestNode != null) {
    		if(text.length() > 0) {
    			text.append(' ');
    		}
    		text.append('[');
    		text.append(imagePointToString.apply(nearestNode));
    		text.append(']');
    	}
    	if(text.length() > 0) {
    		txtDebugValue.setText(text.toString());
    	} else {
    		txtDebugValue.setText(null);
    	}
    	
    }
    
    /**
     * Format: an optional surface type name for polygon parents, then the parent ID, the integer
     * pixel and the camera distance to two decimals; a distance of 7.5 prints as "7.50m".
     */
    static class ImageAnchorPointToStr implements Function<ImageAnchorPoint, String> {
    	final DecimalFormat df2 = new DecimalFormat("0.00");
    	
		@Override
		public String apply(ImageAnchorPoint llh) {
    		StringBuilder message = new StringBuilder();
    		if (llh.getParent() instanceof ScenePolygon) {
    			ScenePolygon poly = (ScenePolygon)llh.getParent();
    			message.append(poly.surfaceType.name());
    			message.append(' ');
    		}
    		message.append(llh.getParent().getID());
    		message.append(' ');
    		message.append(llh.getPixel().getXAsInt());
    		message.append(',');
    		message.append(llh.getPixel().getYAsInt());
    		message.append(" : Distance ");
    		message.append(df2.format(llh.getDistanceToCamera()));
    		message.append("m");
			return message.toString();
		}
    	
    }
    
    
	/**
	 * Prints to standard output only.
	 */
	@Override
	public void debug(Object io) {
		System.out.println(io);
	}

	/**
	 * Reports false before any thread has been created; after that it reflects whether the last
	 * thread is still alive.
	 */
	@Override
	public boolean isRunning() {
		if(getCurrentAnalysis().processFrames == null) {
			return false;
		}
		return getCurrentAnalysis().processFrames.isAlive();
	}

	/**
	 * Returns 0 when no thread exists; otherwise the thread's own duration.
	 */
	@Override
	public long runtime() {
		if(getCurrentAnalysis().processFrames == null) {
			return 0;
		}
		return getCurrentAnalysis().processFrames.getDuration();
	}

	/**
	 * The delay is stored in the current analysis and read on every frame by DisplayFrame and
	 * ReceiveAndDrawTrajectories, so a running video picks it up on its next frame.
	 */
	@FXML
	private void cbSleepChanged(ActionEvent evt) throws Exception {
		getCurrentAnalysis().SLEEP_BETWEEN_FRAMES = cbSleep.getValue();
	}
    
	static void setCanvasDimensions(Canvas target, XYPoint dimensions) {
		target.setWidth(dimensions.x);
		target.setHeight(dimensions.y);
	}
    
    /**
     * The roadway canvas is always cleared. When geometry is visible it is redrawn with lanes and
     * sidewalks at width 1 and crossings and stop lines at width 2. The distance grid is cleared
     * to camera size and refilled only when visible.
     */
    private void drawGeo(GraphicsContext gcRoadway, GraphicsContext gcZones, GraphicsContext gcDistanceGrid, GraphicsContext gcBoxes) throws Exception {
    	VRModel vrModel = getVRModel();
    	AIVehicleDetectionModel.AIVehicleDetectionController_DrawGeoOptions options = createOptionsFromUI();
    	
        GeoToCanvas geoToCanvas = new GeoToCanvas(gcRoadway, vrModel);
        geoToCanvas.clear();
        
        if(options.canvasGeoVisibility) {
            if (options.addMysteryObject != null) {
            }
            
            for(ScenePolygon road : vrModel.getGeometry().getRoadLanes()) {
            	geoToCanvas.addPolygon(road.all(), road.getColor(), 1.0);
            }
            for(ScenePolygon path : vrModel.getGeometry().getSidewalks()) {
            	geoToCanvas.addPolygon(path.all(), path.getColor(), 1.0);
            }
            for(ScenePolygon crossing : vrModel.getGeometry().getCrossings()) {
            	geoToCanvas.addPolygon(crossing.all(), crossing.getColor(), 2.0);
            }
            for(SceneStopLine stopline : vrModel.getGeometry().getStopLines()) {
            	geoToCanvas.addLine(stopline.all(), stopline.getColor(), 2.0);
            }
        }

        RasterImageBuilderCanvas rib = new RasterImageBuilderCanvas(gcDistanceGrid);
        rib.clear(vrModel.getCamera().getWidthPx(), vrModel.getCamera().getHeightPx());
        if(options.distanceGridVisibility) {
        	// The grid opacity is applied as the global alpha of the grid canvas's context.
        	if(options.distanceGridOpacity != 1.0) {
        		gcDistanceGrid.setGlobalAlpha(options.distanceGridOpacity);
        	}
        	LatLongScreen latlngScreen = vrModel.getLLS();
        	rib.setSize(options.distanceGridMarkerSize);
        	createDistanceGrid(vrModel.getCamera(), latlngScreen, rib);
        }
        
    }
    
    /**
     * Builds a one-line summary such as "Camera ID: C 'msg' java.io.IOException objects.log ctx",
     * omitting the parts that are null. It shows the summary in the debug field, then hands the
     * error to the superclass handler.
     */
    protected void doHandleError(Exception e, Object context) {
		VROutputFiles dataFiles = getVROutputFiles.get();
		
		StringBuilder result = new StringBuilder();
		if(dataFiles != null && dataFiles.getCameraID() != null) {
			result.append("Camera ID: " + dataFiles.getCameraID() + " ");
		}
		if(e.getMessage() != null) {
			result.append('\'');
			result.append(e.getMessage());
			result.append('\'');
			result.append(' ');
		}
		result.append(e.getClass().getName());

		if(dataFiles != null) {
			File logFile = dataFiles.getObjectsLog();
			if(logFile != null) {
				result.append(' ');
				result.append(logFile.getName());
			}
		}
		if(context != null) {
			result.append(' ');
			result.append(context.toString());
		}
    	txtDebugValue.setText(result.toString());
		super.handleError(e, context);
    }
    
    /**
     * Shades each mapped pixel in grey by where its distance from the observer falls between the
     * nearest and furthest mapped points. start() is always called, but with no mapped point the
     * method returns before writing any pixel.
     */
    public static void createDistanceGrid(LatLongCoordinate observer, LatLongScreen latlngScreen, RasterImageBuilder output)
    {
    	output.start();
        final ImageAnchorPoint near = latlngScreen.getNearestPoint(observer);
        if(near == null) {
            return;
        }
        final ImageAnchorPoint far = latlngScreen.getFurthestPoint(observer);
        GetGrayScaleFromCoordinates grayscale = new GetGrayScaleFromCoordinates(observer, near, far);
        RGBColor.WHITE();
        for(int x = 0; x < latlngScreen.getWidthPx(); x++) {
        	for(int y = 0; y < latlngScreen.getHeightPx(); y++) {
        		ImageAnchorPoint iap = latlngScreen.get(x, y);
        		// Pixels with no coordinate are left as start() set them.
        		if(iap != null) {
        			int rgb = grayscale.applyAsInt(iap);
        			output.setRGB(x, y, rgb);
        		}
        	}
        }
    }

    /**
     * Translate the XYZ coordiate in VR space, and scale from meters to screen space
     */
    static class TranslateAndScaleXYZPoint 
    extends AIVehicleDetectionController_Parented
    implements Consumer<XYZPoint> 
    {
    	/**
    	 * Multiplies each axis before the teapot offsets are added.
    	 */
    	private final double scale;
    	
    	TranslateAndScaleXYZPoint(AIVehicleDetectionController p, double scale) {
    		super(p);
    		this.scale = scale;
    	}

		/**
		 * Mutates the point in place, scaling first and then translating: (1,2,0) with scale 2 and
		 * offsets (10,0,5) becomes (12,4,5).
		 */
		@Override
		public void accept(XYZPoint geoXYZ) {
			 geoXYZ.x *= scale;
			 geoXYZ.y *= scale;
			 geoXYZ.z *= scale;
			 geoXYZ.x += parent.vrSetupController.teapotX.getValue();
			 geoXYZ.y += parent.vrSetupController.teapotY.getValue();
			 geoXYZ.z += parent.vrSetupController.teapotZ.getValue();
		}
    	
    }
    
    /**
     * Paces and shows frames: it sleeps on the calling frame thread for the configured delay, then
     * converts the Mat to a JavaFX image for the video view.
     */
    static class DisplayFrame
    extends AIVehicleDetectionController_Parented
    implements Consumer<Mat> 
    {
    	int count = 0;
    	
    	DisplayFrame(AIVehicleDetectionController p) { super(p); }

    	@Override
		public void accept(Mat frame) {
			// Null or empty frames, or a view that is not injected, are skipped and not counted.
			if (frame == null || frame.empty() || parent.viewVideo == null) {
				return;
			}
			count++;
			try {
				if(getCurrentAnalysis().SLEEP_BETWEEN_FRAMES > 0) {
					Thread.sleep(getCurrentAnalysis().SLEEP_BETWEEN_FRAMES);
				}
			} catch (Exception e) {
				// A failed or interrupted sleep stops playback, but the current frame is still
				// shown.
				parent.stop();
			}
     		Image imageToShow = AIVehicleDetectionImageUtils.mat2JFXImage(frame);
     		if (imageToShow != null) {
     			parent.viewVideo.setImage(imageToShow);
     		}
		}
    }

    /**
     * Gives a detection its ground point and every zone polygon that contains that point.
     */
    static class ObjectWasDetected_DEPRECATED implements Consumer<DetectedObjectPlusAnalysis> {
    	private final AIVideoAnalysisContext context;
		private PositionInBoxThatConnectsToGround getPosition; 
    	
		ObjectWasDetected_DEPRECATED(AIVideoAnalysisContext context) {
			this.getPosition = new PositionInBoxThatConnectsToGround();
    		this.context = context;
    	}
		
		@Override
		public void accept(DetectedObjectPlusAnalysis result) {
			result.getPreliminary().estimatedGroundXY = getPosition.apply(result.source);
			result.getPreliminary().zones = context.vrEngine.getVRModel().getGeometry().selectPolygons(result.getPreliminary().estimatedGroundXY).getAllPolygons();
		}
    	
    }
    
    /**
     * Enriches each detection coming from the inference thread with its time, its ground contact
     * point and its zone.
     */
    static class ObjectWasDetected2 
    extends AIVehicleDetectionController_Parented
    implements Consumer<DetectedObjectPlusAnalysis> {
    	private long ID;
		private PositionInBoxThatConnectsToGround getPosition; 
    	
		ObjectWasDetected2(AIVehicleDetectionController p) {
			super(p);
			this.getPosition = new PositionInBoxThatConnectsToGround();
    	}
		
		@Override
		public void accept(DetectedObjectPlusAnalysis result) {
			ID++;
			// Relies on convertFrameToTime, which execInferenceOnMP4 assigns before the thread
			// starts.
			result.setTime(getCurrentAnalysis().convertFrameToTime.applyAsLong(result.getFrameID()));

			result.getPreliminary().estimatedGroundXY = getPosition.apply(result.source);

			// If the zone lookup fails, the detection is left with whatever zone it already had,
			// and the frame still proceeds.
			try {
				ScenePolygon zone = getContext().vrEngine.getVRModel().getZone(result.getPreliminary().estimatedGroundXY);
				result.getPreliminary().setZone(zone);
			} catch (Exception e) {
			}
		}
    	
    }
    
    /**
     * Receives each frame's detections on the playback thread and redraws their boxes on the FX
     * thread. Only the latest list is kept, so lists that arrive before the FX thread runs are
     * replaced and never drawn.
     */
    static class ReceiveAndDrawTrajectories 
    extends AIVehicleDetectionController_Parented
    implements Consumer<DetectedObjectPlusAnalysisList>, Runnable {
    	SVGToCanvas toCanvas;
    	ObjectTrajectoryCrossedLineManager crossedLine;
    	String DEFAULT_COLOR = "orange";
    	private DetectedObjectPlusAnalysisList objects;
    	
    	ReceiveAndDrawTrajectories(AIVehicleDetectionController p, ObjectTrajectoryCrossedLineManager crossedLine, Canvas gc) {
    		super(p);
    		toCanvas = new SVGToCanvas(gc);
    		this.crossedLine = crossedLine;
    	}
    	
		@Override
		public void accept(DetectedObjectPlusAnalysisList detectedObjectsInFrame) {
			// The list is swapped in without the lock that run() holds.
			this.objects = detectedObjectsInFrame;
			GCFileManager.runLater.accept(this);

			try {
				// Sleeping here paces the replay at the chosen delay per frame.
				if(getCurrentAnalysis().SLEEP_BETWEEN_FRAMES > 0) {
					Thread.sleep(getCurrentAnalysis().SLEEP_BETWEEN_FRAMES);
				}
			} catch (Exception e) {
				parent.handleError(e);
			}
		}

		@Override
		public synchronized void run() {
			toCanvas.clear();
			for(DetectedObjectPlusAnalysis detected : objects) {
				if(detected.source.show) {
					drawObject(detected);
				}
			}
		}
		
		/**
		 * The box colour comes from the first zone, or orange without one. A detected line
		 * crossing is counted and drawn in red at width 2. Errors in the crossing check are
		 * swallowed and leave the zone colour.
		 */
		private void drawObject(DetectedObjectPlusAnalysis detectedObject) {
			ScenePolygon zone = detectedObject.getPreliminary().getFirstZone();
			String lineColor = zone != null ? zone.getColor() : DEFAULT_COLOR;
			double lineWidth = 1;
			
			String crossedLineID = null;
			try {
				if(crossedLine != null) {
					crossedLineID = crossedLine.getLineCrossed(detectedObject);
					if( crossedLineID != null) {
						// Counting happens while drawing. CountEventReceiver ignores trajectories
						// it has already counted, so redraws do not inflate the totals.
						getCurrentAnalysis().countReceiver.objectCrossed(detectedObject, crossedLineID);
				    	lineColor = "red";
				    	lineWidth = 2;
					}
				}
			} catch (Exception e) 
			{}
			
			toCanvas.rectangle(detectedObject.source.getArea(), lineColor, lineWidth);
			// The label sits 3 pixels above the box's top-left corner and shows the trajectory ID
			// and the class index.
			PointXY textPoint = PointXYMath.newPointXY(detectedObject.source.tl().x, detectedObject.source.tl().y - 3);
			toCanvas.strokeText(textPoint, detectedObject.getTrajectoryID() + " [" + detectedObject.source.classIndex + "]");
		}
    }
    
    
    /**
     * Counts line crossings per line ID, with each trajectory counted once. The classifier is
     * taken from the analysis controller at construction, and clear() runs before it is read.
     */
    static class CountEventReceiver 
    	extends AIVehicleDetectionController_Parented 
    	implements AIVehicleDetectionModel.ObjectCrossedLine {
    	
    	final Set<Long> setOfUniqueTrajectories = new HashSet<Long>();
    	final Map<String, ObjectCounts> summaries = new HashMap<String, ObjectCounts>();
    	final VREngineClassifier vc;
    	
    	CountEventReceiver(AIVehicleDetectionController p) {
    		super(p);
    		clear();
    		vc = parent.analysisController.cbObjectClassifier.getValue();
    	}
    	
    	/**
    	 * Also clears the live object list and the summary display, so a new receiver starts from
    	 * empty views.
    	 */
    	public void clear() {
    		parent.objectsDisplayController.clear();
    		parent.objectsSummaryController.clear();
    		setOfUniqueTrajectories.clear();
			summaries.clear();
    	}
    	
		@Override
		public void objectCrossed(DetectedObjectPlusAnalysis detectedObject, String lineID) {
			if(lineID == null) {
				return;
			}
			
			if(setOfUniqueTrajectories.contains(detectedObject.getTrajectoryID())) {
				//A single trajectory can hit multiple stop lines - keep the first line, ignore the rest
				return;
			}
			
			setOfUniqueTrajectories.add(detectedObject.getTrajectoryID());
			
			// A count is created the first time a line is hit. If trajectories 7 and 9 cross "A"
			// and 7 later crosses "B", then "A" holds 2 and "B" never appears.
			ObjectCounts s = summaries.get(lineID);
			if(s == null) {
				s = new ObjectCounts(lineID, vc);
				summaries.put(lineID, s);
			}
			s.accept(detectedObject);
			parent.objectsDisplayController.addObject(lineID, detectedObject, s);
			// After each new crossing, the summary receives the counts for every line.
			parent.objectsSummaryController.setCurrentCounts(summaries.values());
		}

    }
    
    /**
     * Draws each shown detection onto its own frame Mat and appends it to the log; after the whole
     * frame is done, it runs the supervisor's end-of-frame step.
     */
    static class HighlightObject implements Consumer<DetectedObjectPlusAnalysisList> {
    	
    	final Scalar GREEN = new Scalar(0, 255, 0);
		private final DecimalFormat df1 = new DecimalFormat("0.0");
		private final DetectedObjectPrinter logFilePrinter;
		private final List<String> listOfTypes;
		private HashMap<String, Scalar> colors = new HashMap<String, Scalar>();
		private final AIVehicleDetectionModel.FindAndHighlightTheSupervisor wheresTheSupervisor;

		HighlightObject(DetectedObjectPrinter logFilePrinter, 
				List<String> listOfTypes,
				AIVehicleDetectionModel.FindAndHighlightTheSupervisor wheresTheSupervisor) {
			this.logFilePrinter = logFilePrinter;
    		this.listOfTypes = listOfTypes;
    		this.wheresTheSupervisor = wheresTheSupervisor;
    	}
		
		/**
		 * Maps a colour name to an OpenCV Scalar and caches each one, so every name is converted
		 * once; a null name gives null.
		 */
		private Scalar toColor(String color) {
			if(color == null) {
				return null;
			}
			Scalar result = colors.get(color);
			if(result == null) {
				result = OpenCVImageUtils.newColor(color);
				colors.put(color, result);
			}
			return result;
		}

		@Override
		public void accept(DetectedObjectPlusAnalysisList detectedObjectsInFrame) {
			for(DetectedObjectPlusAnalysis detObj : detectedObjectsInFrame) {
				if(detObj.source.show) {
					drawObject(detObj);
				}
			}
			if(wheresTheSupervisor != null) {
				wheresTheSupervisor.alg.runAtEndOfFrame();
			}
		}
		
		private void drawObject(DetectedObjectPlusAnalysis detObj) {
			ScenePolygon zone = detObj.getPreliminary().getFirstZone();
			Scalar zonecolor = zone != null ? toColor(zone.getColor()) : GREEN;

			// The deprecated rectangle takes priority. The rect2 path draws only when a supervisor
			// exists, and that supervisor sees the object first.
			if(detObj.source.boundingRect_DEPRECATED != null) {
				highlightRect_DEPRECATED(detObj, zonecolor);
			}
			else if (detObj.source.boundingRect2 != null && wheresTheSupervisor != null) {
				this.wheresTheSupervisor.accept(detObj.source);
				highlightRect2d(detObj, zonecolor);
			}

			// Logging does not depend on which path drew the box; objects with show false are
			// never reached, so they are neither drawn nor logged.
			if(logFilePrinter != null) {
				logFilePrinter.accept(detObj.source);
			}
			
		}
		
		/**
		 * The label shows the integer box area, the hypotenuse distance and the confidence as a
		 * percent to one decimal (0.873 gives "87.3%"). It sits 2 pixels left of the box and 8
		 * pixels above it.
		 */
		private void highlightRect_DEPRECATED(DetectedObjectPlusAnalysis detObj, Scalar zonecolor) {
			Mat m = OpenCVImageUtils.getMat(detObj.source);
			if(m == null) {
				return;
			}
				
			String label = (int)detObj.source.boundingRect_DEPRECATED.area() + 
							" " + 
							detObj.getPreliminary().distanceFromCamera.getHypotenuse() + 
							" " + 
							df1.format(detObj.source.confidence * 100) +
							"%";
			OpenCVImageUtils.addText(m,
					label,
					new XYPoint(detObj.source.boundingRect_DEPRECATED.x - 2
						, detObj.source.boundingRect_DEPRECATED.y - 8),
					false);
			
			Imgproc.rectangle(m, detObj.source.boundingRect_DEPRECATED, zonecolor, 1);
			// Thickness -1 fills a 3-size square at the estimated ground contact point.
			Imgproc.rectangle(m, OpenCVImageUtils.createSquare(detObj.getPreliminary().estimatedGroundXY, 3), zonecolor, -1);
		}
		
		/**
		 * Uses the class name from the list at the class index, falling back to "Cl=n" when the
		 * lookup fails, and appends the zone ID when there is one. The text sits 6 pixels above
		 * the box.
		 */
		private void highlightRect2d(DetectedObjectPlusAnalysis detObj, Scalar zonecolor) {
			Mat m = OpenCVImageUtils.getMat(detObj.source);
			if(m == null) {
				return;
			}
			String classInfo = "Cl=" + detObj.source.classIndex;
			try {
				classInfo = this.listOfTypes.get(detObj.source.classIndex);
			} catch(Exception e) {}
			ScenePolygon zone = detObj.getPreliminary().getFirstZone();
			String label = classInfo;
			if(zone != null) {
				label += " " + zone.getID();
			}
			OpenCVImageUtils.addText(m,
					label,
					new XYPoint(detObj.source.boundingRect2.x - 2
						, detObj.source.boundingRect2.y - 6),
					false);
			Imgproc.rectangle(m, detObj.source.boundingRect2.tl(), detObj.source.boundingRect2.br(), zonecolor, 1);
			Imgproc.rectangle(m, OpenCVImageUtils.createSquare(detObj.getPreliminary().estimatedGroundXY, 3), zonecolor, -1);
		}
		
    }
    
    /**
     * Keeps only the most recent image and redraws it at the origin on the FX thread; a null image
     * clears the whole canvas.
     */
    static class DrawImageOnCanvas implements Consumer<Image>, Runnable {
    	private final GraphicsContext gc;
    	private Image lastImage; 
    	final Canvas canvas;
    	
    	DrawImageOnCanvas(Canvas c) {
    		this.canvas = c;
    		this.gc = c.getGraphicsContext2D();
    	}
    	
		@Override
		public void accept(Image img) {
			lastImage = img;
			GCFileManager.runLater.accept(this);
		}
		
		@Override
		public synchronized void run() {
			if(lastImage == null) {
				gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());
			} else {
				gc.drawImage(lastImage, 0, 0);
			}
		}
    	
    }

	
}
