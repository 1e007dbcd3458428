package solvedex.tupiai.yolo;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYArea;
import solvedex.tupiai.opencv.DetectedObject;
import solvedex.tupiai.trajectory.ObjectTrajectory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Output from Yolo (by Darknet) looks like:
 * 
 * <pre>
 * 4 1006 432.5 41 25 796
 * ^    ^     ^  ^  ^  ^ 
 * |    |     |  |  |  |
 * |    |     |  |  |  |
 * |    |     |  |  |  |----Unique ID of the car being tracked
 * |    |     |  |  |-------Height in pixels from top-left-screen
 * |    |     |  |----------Width  in pixels from top-left-screen
 * |    |-----|-------------TOP-LEFT of bounding box pixel coordinate
 * |-----------------------Class ID of tracked item (probably a passenger vehicle)
 * </pre>
 */
public class YoloTrackingFileDecoder {

	/**
	 * Load all tracking files in the given directory as trajectories
	 */
	public static List<ObjectTrajectory> loadAll(File f) throws IOException {
		// Only a directory is scanned; a plain file or an unreadable directory gives an empty
		// list.
		if (!f.isFile()) {
			File[] files = f.listFiles();
			if (files == null) {
				return new ArrayList<>();
			}
			return loadAll(files);
		} else {
			return new ArrayList<>();
		}

	}

	/**
	 * Load the given tracking files and consolidate the detected objects into
	 * trajectories
	 */
	@SuppressWarnings("unused")
	public static List<ObjectTrajectory> loadAll(File[] files) throws IOException {
		// Object IDs keep counting across all files, so each detection gets a unique ID within
		// this call.
		long objID = 0;
		Map<Long, ObjectTrajectory> trajectories = new HashMap<>();

		for (File f : files) {
			if (f.isFile()) {
				objID = loadFile(f, trajectories, objID);
			}
		}

		ArrayList<ObjectTrajectory> result = new ArrayList<>();
		result.addAll(trajectories.values());

		// Trajectories are sorted before reconnect runs, using ObjectTrajectory's own ordering.
		Collections.sort(result);

		/**
		 * Associate trajectories together
		 */
		for (ObjectTrajectory t : result) {
			t.reconnect();
		}

		return result;
	}

	private static long loadFile(File f, Map<Long, ObjectTrajectory> trajectories, long objID) throws IOException {
		/**
		 * File names end with _frameID.txt, e.g. ..._10007.txt for frame ID
		 * 10007
		 */

		int posUS = f.getName().lastIndexOf('_');
		int posEnd = f.getName().lastIndexOf('.');

		// The frame ID is the text between the last '_' and the last '.', for example
		// "cam_10007.txt" gives 10007. Text that is not a number throws NumberFormatException.
		long frameID = Integer.parseInt(f.getName().substring(posUS + 1, posEnd));

		for (String line : CopyUtils.loadStrings(f)) {
			DetectedObject obj = decode(line);
			obj.frameID = frameID;
			obj.ID = objID++;

			// Detections with no tracking ID (a missing sixth column leaves it at its default) or
			// an ID of 0 or less are counted in objID but not added to any trajectory.
			if (obj._trajectoryID > 0) {
				ObjectTrajectory traj = trajectories.get(obj._trajectoryID);
				if (traj == null) {
					traj = new ObjectTrajectory();
					traj.ID = obj._trajectoryID;
					trajectories.put(traj.ID, traj);
				}

				traj.add(obj);

			}

		}
		return objID;
	}

	public static class TrackedArea extends XYArea {
		public int objectID;
		public int classID;
	}

	public static DetectedObject decode(String line) {
		// The line needs at least 5 space-separated fields: class, then x, y, width and height.
		// Fewer fields throw ArrayIndexOutOfBoundsException.
		String[] items = RawFmtUtils.split(line, ' ');

		DetectedObject result = new DetectedObject(0L, Double.parseDouble(items[1]), Double.parseDouble(items[2]),
				Double.parseDouble(items[3]), Double.parseDouble(items[4]));
		result.classIndex = Integer.parseInt(items[0]);

		if (items.length > 5) {
			result._trajectoryID = Integer.parseInt(items[5]);
		}
		return result;
	}
}
