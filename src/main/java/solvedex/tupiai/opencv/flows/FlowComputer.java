package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.opencv.DetectedObjectsInFrame;

import java.util.function.Predicate;

/**
 * Reads frame and hit data from {@link DetectedObjectsInFrame}, and compute
 * flow values. After calls to {@link #addToFrame(long, XYPoint)}, read
 * {@link #flows} to get the results.
 */
public class FlowComputer implements Predicate<DetectedObjectsInFrame> {
    public ScreenGrid currentFrame;
    public ScreenGrid previousFrame;
    public ScreenFlowGrid flows;

    public FlowComputer(int xPixels, int yPixels, int pixelsPerCell) {
        currentFrame = new ScreenGrid(xPixels, yPixels, pixelsPerCell, false);
        previousFrame = new ScreenGrid(xPixels, yPixels, pixelsPerCell, true);
        // Links each previous-frame cell to current-frame cells so that computeFlow can compare
        // the two frames.
        previousFrame.assignNeighbors(currentFrame);
        flows = new ScreenFlowGrid(currentFrame.cols(),currentFrame.rows());
    }
    /**
     * Hits must arrive grouped by frame; a change of frameID closes the current frame, and
     * returning to an earlier ID starts a new one.
     */
    public void addToFrame(long frameID, XYPoint hit) {
        // A frameID of -1 marks a grid that has not received any frame yet.
        if (currentFrame.frameID == -1) {
            currentFrame.frameID = frameID;
        }
        if (frameID != currentFrame.frameID) {
            // Flows are computed before the hits are shifted, so they are taken from the pair of
            // frames that were previous and current before this change.
            computeFlowsThenAdd();
            // Order matters: copy first, then clear, so the previous grid keeps the finished
            // frame's hits.
            previousFrame.copyHitsFrom(currentFrame);
            currentFrame.clearHits();
            previousFrame.frameID = currentFrame.frameID;
            currentFrame.frameID = frameID;
        }
        currentFrame.hit(hit);
    }

    /**
     * For every cell of the previous frame, computes its flow and adds it to {@link #flows}.
     */
    private void computeFlowsThenAdd() {
        // No flow exists until two frames have been seen; the first frame change only fills the
        // previous grid.
        if (previousFrame.frameID == -1) {
            return;
        }
        for (int x=0 ; x < previousFrame.cols() ; x++) {
            for (int y=0 ; y < previousFrame.rows() ; y++) {
                FlowData flow = previousFrame.getCell(x,y).computeFlow();
                flows.add(flow);
            }
        }


    }

    @Override
    public boolean test(DetectedObjectsInFrame frame) {
        for (DetectedObject obj : frame) {
            addToFrame(frame.getFrameID(), obj.getCenterOfBoundingRect());
        }
        // Always true, so every frame passes when this is used as a filter.
        return true;
    }
}
