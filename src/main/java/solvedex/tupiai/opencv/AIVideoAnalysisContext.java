package solvedex.tupiai.opencv;

import solvedex.tupiai.vrmodel.VREngine;
import solvedex.tupiai.vrmodel.VRModel;

import java.io.File;
import java.util.List;

/**
 * Container for video input and analysis classes used by the WK AI system
 * 
 *
 */
public class AIVideoAnalysisContext {

	/*
	 * resource inputs
	 */
	private Yolo_InputFiles useNN;
	
	/** Camera SVG file found by the geometry loader */
	public File cameraSVGFile; 
	
	/**
	 * Clears earlier inputs first, so a null or missing directory returns false and leaves
	 * getNNinputs() returning null.
	 */
	public boolean setNNinputs(File nnDir) throws Exception { 
		useNN = null;
		if (nnDir == null) return false;
		if (!nnDir.exists()) return false;
		useNN = Yolo_InputFiles.createDefault(nnDir);
		return true;
	}
	
	public Yolo_InputFiles getNNinputs() { return useNN; }
	
	public static AIVideoAnalysisContext loadFrom(File vrDir, File nnDir, boolean initGeometryPixels) throws Exception {
		AIVideoAnalysisContext result = new AIVideoAnalysisContext();
		// The result is ignored, so a missing NN directory still yields a context, and
		// getNNClassNames() then returns null.
		result.setNNinputs(nnDir);
		
		// vrEngine is already set here because the instance initializer runs during construction.
		VRGeometryLoader loader = VRGeometryLoader.load(vrDir, result.vrEngine.getVRModel().getGeometry());
		result.cameraSVGFile = loader.cameraSVGFile;
		if (initGeometryPixels) {
			result.vrEngine.getVRModel().initGeometryPixels();
		}
		return result;
	}
	
	/*
	 * VR Classification
	 */

	public final VREngine vrEngine;
	
	{
		vrEngine = new VREngine(new VRModel());
	}
	
	/**
	 * Return List of case sensitive common Class names compatible with VREngineClassifier,
	 * or null when no NN inputs are set
	 */
	public List<String> getNNClassNames() {
		return useNN==null ? null : useNN.getClassNames();
	}
	
}
