/*
 * Steps through frames of detected objects for a VR model; the frames are keyed by frame ID in
 * allFrames, within the bounds held in frameIDBoundaries. reset places the cursor at the lowest
 * frame ID. Each next call fires onFrame for the current frame and then advances.
 */
package solvedex.tupiai.vrmodel;

import solvedex.filemanager.MinMaxLong;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysisList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Loads the camera's geometry and steps through the detected objects
 * of a set of frames.
 * 
 * @see VREngineClassifierFactory
 *
 */
public class VREngine {

    private final VRModel vrModel;

    public VREngine(VRModel vr) {
        this.vrModel = vr;
    }

    public VRModel getVRModel() {
        return vrModel;
    }

    public SceneGeometry getGeometry() {
        return vrModel.getGeometry();
    }

    public final VREngineLoader loader = new VREngineLoader(this);

    /**
     * All channels, with traffic signal data for those channels
     */
    public final AllSignalsContext signals = new AllSignalsContext();

    public Predicate<VREngine> onFrame;

    private long currentFrameID;

    private long totalFrames;

    /**
     * Projects both stop line ends into pixels and writes them into the anchors' own pixel fields
     * before building the condition, so the stored stop line itself is changed.
     */
    public CrossedLineCondition createCrossedLineCondition(String stopLineID) {
        SceneStopLine stopLine = vrModel.getGeometry().getStopLine(stopLineID);
        ImageAnchorPoint s1 = stopLine.getStart();
        s1.getPixel().copyFrom(vrModel.toPixels(s1));
        ImageAnchorPoint s2 = stopLine.getEnd();
        s2.getPixel().copyFrom(vrModel.toPixels(s2));
        return new CrossedLineCondition(stopLine.getStart(), stopLine.getEnd());
    }

    public long getFrameID() {
        return currentFrameID;
    }

    public long getTotalFrames() {
        return totalFrames;
    }

    /**
     * totalFrames takes the maximum frame ID, not a count.
     */
    public void reset() {
        currentFrameID = frameIDBoundaries.min;
        totalFrames = frameIDBoundaries.max;
    }

    protected final Map<Long, DetectedObjectPlusAnalysisList> allFrames = new HashMap<>();
    protected final MinMaxLong frameIDBoundaries = new MinMaxLong();

    /**
     * A negative class index means no filter. Otherwise it skips ahead to the first later frame
     * that contains the class, then steps back one so that next() fires onFrame one frame before
     * the match and moves onto it. Any gap in frame IDs ends the walk with false.
     */
    public boolean next(int classIndex) {
        if (classIndex < 0)
            return next();
        ++currentFrameID;
        DetectedObjectPlusAnalysisList d = allFrames.get(currentFrameID);
        if (d == null)
            return false;
        //Skip ahead to the next frame containing the classification
        while(!d.containsClassification(classIndex)) {
            ++currentFrameID;
            d = allFrames.get(currentFrameID);
            if (d == null)
                return false;
        }
        --currentFrameID;
        return next();
    }

    public boolean next() {
        if (onFrame != null)
            onFrame.test(this);
        ++currentFrameID;
        // Returns false once the advanced cursor reaches the maximum frame ID.
        return currentFrameID < frameIDBoundaries.max;
    }

    public DetectedObjectPlusAnalysisList getDetectedObjects() {
        return allFrames.get(currentFrameID);
    }

    public File getFramePNG() {
        return loader.dataFiles.getFramePNG(getFrameID());
    }

    static class VREngineOntology {

    }
    
}
