package solvedex.tupiai.opencv;

import java.util.ArrayList;

/**
 * Collate all the detected objects for a frame
 *
 */
public class DetectedObjectsInFrame extends ArrayList<DetectedObject> {
	private static final long serialVersionUID = 1L;
	public long getFrameID() { 
		// Returns -1 when empty, the same value the frame grouping reader uses for no current
		// frame.
		if (size() == 0) return -1; 
		return get(0).frameID; 
	}
}
