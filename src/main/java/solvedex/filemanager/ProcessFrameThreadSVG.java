/*
 * Replays a saved analysis output frame by frame on a worker thread. The constructor points the
 * engine's loader at the output files. doRun loads objects from trajectories or from the log, then
 * steps the engine and hands each frame's PNG image and detection list to the callbacks.
 */
package solvedex.filemanager;

import solvedex.tupiai.opencv.CocoClassificationEnum;
import solvedex.tupiai.opencv.ProcessFrameThread;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;
import solvedex.tupiai.vrmodel.VREngine;

import java.io.File;
import java.util.function.Consumer;

import javafx.scene.image.Image;

public class ProcessFrameThreadSVG extends ProcessFrameThread {
	final VREngine engine = new VREngine(null);
	private final boolean loadByTrajectoryOrByLog;
	private final CocoClassificationEnum useOneClass;
	private final Consumer<Image> drawImage;
	
	public ProcessFrameThreadSVG( VROutputFiles dataFiles, boolean loadByTrajectoryOrByLog, CocoClassificationEnum useOneClass, 
			Consumer<Image> drawImage, // receives each frame image, or null when the frame has none
			Consumer<DetectedObjectPlusAnalysisList> onDrawRect, Consumer<Throwable> handleError
			) {
		super(onDrawRect, handleError);
		this.drawImage = drawImage;
		engine.loader.init(dataFiles);
		this.loadByTrajectoryOrByLog = loadByTrajectoryOrByLog;
		this.useOneClass = useOneClass;
	}

	@Override
	public long getCurrentFrame() {
		return engine.getFrameID();
	}

	@Override
	public long getTotalFrames() {
		return engine.getTotalFrames();
	}
	@Override
	protected void doRun() throws Exception {
		// One shared empty list is sent for every frame without detections, so consumers always
		// receive non-null.
		DetectedObjectPlusAnalysisList NONE = new DetectedObjectPlusAnalysisList();
		if(loadByTrajectoryOrByLog)
			engine.loader.loadObjectsFromTrajectories();
		else
			engine.loader.loadObjectsFromLog();	
		// -1 requests frames for all classes; otherwise only the chosen class's index is passed.
		int classIndex = useOneClass != null ? useOneClass.getTC() : -1;
		// Stops when frames run out or when the thread is told to stop.
		while(engine.next(classIndex) && shouldContinue()) {
			File vehiclePng = engine.getFramePNG();
			Image img = toImage(vehiclePng);
			if(img != null) drawImage.accept(img); else drawImage.accept(null);
			DetectedObjectPlusAnalysisList rects = engine.getDetectedObjects(); 
			onDrawRects.accept(rects != null ? rects : NONE);					
		}
	}
	/**
	 * A missing or unreadable PNG yields null, so the frame is drawn without an image instead of
	 * aborting the run.
	 */
	private Image toImage(File vehiclePng) throws Exception {
		if(!vehiclePng.exists()) return null;
		try {
			return new Image(vehiclePng.toURI().toURL().toString());
		} catch(Exception e) {
			return null;
		}
	}

}
