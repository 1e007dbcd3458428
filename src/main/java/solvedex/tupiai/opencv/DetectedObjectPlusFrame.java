/*
 * A DetectedObject that also carries a Mat for display. It is built either from a
 * Rect2dPlusConfidence's box, confidence and class, or through the deprecated integer Rect path.
 */
package solvedex.tupiai.opencv;

import solvedex.tupiai.opencv.pipeline.Rect2dPlusConfidence;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Extend DetectedObject with a Mat for displaying
 * 
 *
 */
public class DetectedObjectPlusFrame extends DetectedObject {

	/** The most recently captured frame */
	public Mat frame;
	
	public DetectedObjectPlusFrame(long ID, Rect2dPlusConfidence r) {
		super(r.boundingRect2,r.confidence,r.classIndex);
		super.ID = ID;
	}
	
	private DetectedObjectPlusFrame(long ID, Rect r) {
		// Passing a null Rect2d makes getBoundingRect fall back to converting
		// boundingRect_DEPRECATED.
		super(null,0,0);
		boundingRect_DEPRECATED = r;
		super.ID = ID;
	}
	
	/** @deprecated */
	public static DetectedObjectPlusFrame create_DEPRECATED(long ID, Rect r) {
		return new DetectedObjectPlusFrame(ID,r);
	}
}
