/*
 * Reads the comma-delimited detection files that DetectedObjectPrinter writes, one line at a time
 * through CopyUtils.parseStrings. The line length picks the layout: fewer than 21 columns uses the
 * current layout, otherwise the deprecated one. Each decoded object goes to one of three
 * receivers: a predicate, a list that wraps it in DetectedObjectPlusAnalysis, or a grouper. The
 * grouper batches consecutive lines with the same frame into a DetectedObjectsInFrame and needs a
 * final flush once the file ends.
 */
package solvedex.tupiai.opencv;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.tupiai.trajectory.DetectedObjectPlusAnalysis;
import solvedex.tupiai.trajectory.ObjectTrajectory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Predicate;

public class DetectedObjectDecoder {
	/**
	 * The columns are 0 ID, 1 frame, 2 time, 3–6 x, y, width and height, 7 class, 8 confidence,
	 * and 9–16 the eight rule confidences. There is no catch, so a line with fewer than 17 columns
	 * or a non-numeric field throws.
	 */
	public static DetectedObject decode(String[] elements) {
		DetectedObject ob;
		long ID = Long.parseLong(elements[0]);
		ob = new DetectedObject(ID, Double.parseDouble(elements[3]), Double.parseDouble(elements[4]), Double.parseDouble(elements[5]), Double.parseDouble(elements[6]));
		ob.frameID = Long.parseLong(elements[1]);
		ob.time = Long.parseLong(elements[2]);
		ob.classIndex = Integer.parseInt(elements[7]);
		ob.confidence = Double.parseDouble(elements[8]);
		
		for(int i=0;i<8;i++) ob.otherRuleConfidences[i] = Double.parseDouble(elements[9+i]);
		return ob;
	}
	
	/** @deprecated */
	public static DetectedObject decode_deprecated(String[] elements) {
		// Optional groups are parsed in separate try blocks. A failure keeps the defaults for the
		// rest of its group only, so a bad class in column 12 also leaves ID and rule confidences
		// unset.
		long ID = 0;
		try {
			ID = Long.parseLong(elements[13]);
		} catch (Exception e) { ; }
		DetectedObject dO = new DetectedObject(ID, Double.parseDouble(elements[2]), Double.parseDouble(elements[3]), Double.parseDouble(elements[4]), Double.parseDouble(elements[5]));
		dO.frameID = Long.parseLong(elements[1]);
		DetectedObjectPlusAnalysis result = new DetectedObjectPlusAnalysis(dO); 
		try {
			result.estimatedSpeedMS = Double.parseDouble(elements[8]);
			result.getCoordinate().setLatLng(Double.parseDouble(elements[9]), Double.parseDouble(elements[10]));
		} catch (Exception e) { ; }
		try {
			dO.confidence = Double.parseDouble(elements[11]);
			dO.classIndex = Integer.parseInt(elements[12]);
			dO.ID = Long.parseLong(elements[13]);
			// The last rule confidence reads column 21. A line of exactly 21 columns therefore
			// fails on that read, and the seven confidences before it stay set.
			for(int i=0;i<8;i++) dO.otherRuleConfidences[i] = Double.parseDouble(elements[14+i]);
		} catch (Exception e) { ; }
		// Speed and location go into the wrapper, but only its source object is returned.
		return result.source;
	}
	
	public static int decodeAllIntoFrames(File f, Predicate<DetectedObjectsInFrame> receiver) throws IOException {
		GroupLineRecordsIntoFramesReceiver r = new GroupLineRecordsIntoFramesReceiver(receiver, ',');
		int result = CopyUtils.parseStrings(f, r);
		// A frame is sent only when a different frame ID arrives, so the last frame in the file
		// must be flushed here.
		r.sendFrame();
		return result;
	}

	public static int decodeAll(File f, Predicate<DetectedObject> receiver) throws IOException {
		return CopyUtils.parseStrings(f, new LineRecordReceiver_DetectedObject(receiver, ','));
	}
	public static int decodeAll(File f, List<DetectedObjectPlusAnalysis> receiver) throws IOException {
		return CopyUtils.parseStrings(f, new LineRecordReceiver_Trajectory(receiver, ','));
	}

	public static ObjectTrajectory loadAsSingleTrajectory(File trajFile) throws IOException {
		ObjectTrajectory result = new ObjectTrajectory();
		decodeAll(trajFile, result);
		// Called only after every line of the file has been added to the trajectory.
		result.reconnect();
		return result;
	}

	abstract static class DetectedObjectLineRecordReceiver implements Predicate<String> {
		private final char DELIM;

		DetectedObjectLineRecordReceiver(char DELIM) { this.DELIM = DELIM; }
		
		@Override
		public final boolean test(String t) {
			String[] elements = RawFmtUtils.split(t, DELIM);
			DetectedObject det = null;
			// For example, a 17-column line from DetectedObjectPrinter uses decode, while a line
			// of 22 or more columns uses decode_deprecated.
			if (elements.length < 21) {
				det = decode(elements);
			} else {
				det = decode_deprecated(elements);
			}
			return doExec(det);
		}

		protected abstract boolean doExec(DetectedObject obj);
	}
	
	static class LineRecordReceiver_DetectedObject extends DetectedObjectLineRecordReceiver implements Predicate<String> {
		public LineRecordReceiver_DetectedObject(Predicate<DetectedObject> receiver, char DELIM) { super(DELIM); r = receiver; }
		private final Predicate<DetectedObject> r;
		@Override
		protected boolean doExec(DetectedObject o) {
			return r.test(o);
		}
	}

	static class LineRecordReceiver_Trajectory extends DetectedObjectLineRecordReceiver implements Predicate<String> {
		public LineRecordReceiver_Trajectory(List<DetectedObjectPlusAnalysis> receiver, char DELIM) { super(DELIM); r = receiver; }
		private final List<DetectedObjectPlusAnalysis> r;
		@Override
		protected boolean doExec(DetectedObject det) {
			r.add(new DetectedObjectPlusAnalysis(det));
			return true;
		}
	}

	static class GroupLineRecordsIntoFramesReceiver extends DetectedObjectLineRecordReceiver implements Predicate<String> {
		public GroupLineRecordsIntoFramesReceiver(Predicate<DetectedObjectsInFrame> receiver, char DELIM) { super(DELIM); r = receiver; }
		private final Predicate<DetectedObjectsInFrame> r;
		private long currentFrameID = -1;
		private final DetectedObjectsInFrame currentFrame = new DetectedObjectsInFrame();
		@Override
		protected boolean doExec(DetectedObject obj) {
			boolean result = true;
			// Grouping relies on a frame's lines being contiguous. If frame 5 appears again after
			// frame 6, it is sent as a second, separate batch.
			if (obj.frameID != currentFrameID) {
				// The receiver's answer for the previous frame becomes the result for the current
				// line.
				result = sendFrame();
				currentFrameID = obj.frameID;
			}
			currentFrame.add(obj);
			return result;
		}

		private boolean sendFrame() {
			boolean result = true;
			if (currentFrame.size() > 0) { 
				result = r.test(currentFrame);
				// The same list instance is reused and cleared right after the receiver returns,
				// so a receiver that keeps the frame must copy it.
				currentFrame.clear();
				currentFrameID = -1;
			}
			return result;
		}
	}
}
