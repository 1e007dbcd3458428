/*
 * Reads reference movement tracks from a CSV file into ID-labelled Bezier curves, and samples
 * those curves into point lists. Rows with only a start point and two controls become quadratic
 * curves, and rows with a further point pair become cubic.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.math.curves.Bezier;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code movementTracks.csv} file format.
 *
 */
public class MovementTrackFile {

	/**
	 * Loads the comma-separated value file {@code movementTracks.csv}.
	 * @param movementTrackFile The name of the CSV file, usually called {@code movementTracks.csv}.
	 *
	 * @return The resultant set of tracks, each with an ID, and describing a quadratic or cubic Bezier curve.
	 * @throws IOException
	 */
	public List<BezierCurveWithID> load(File movementTrackFile) throws IOException {
		List<BezierCurveWithID> result = new ArrayList<BezierCurveWithID>();
		List<String> lines = CopyUtils.loadStrings(movementTrackFile);
		// Row 0 is a header and is skipped. Columns 0 and 1 are joined with "-" to form the ID,
		// and columns 2–7 hold three x,y pairs.
		for (int i=1; i<lines.size(); i++) {
			String[] fields = RawFmtUtils.split(lines.get(i), ',');
			double [] startPoint = new double [] {Double.parseDouble(fields[2]), Double.parseDouble(fields[3])};
			double [] control1 = new double [] {Double.parseDouble(fields[4]), Double.parseDouble(fields[5])};
			double [] control2 = new double [] {Double.parseDouble(fields[6]), Double.parseDouble(fields[7])};
			double [] endPoint = null;
			if (fields.length > 8)
				endPoint = new double [] {Double.parseDouble(fields[8]), Double.parseDouble(fields[9])};
			BezierCurveWithID curve = new BezierCurveWithID(fields[0]+"-"+fields[1]);

			// For a quadratic curve, the third pair (control2) serves as the end point.
			if (endPoint == null)
				curve.bezier = Bezier.quadratic(startPoint, control1, control2);
			else
				curve.bezier = Bezier.cubic(startPoint, control1, control2, endPoint);

			result.add(curve);
		}
		return result;
	}

	public static class BezierCurveWithID extends CurvePointsWithID {
		public BezierCurveWithID(String ID) {
			super(ID);
		}

		public Bezier bezier;

		@Override
		public KinematicXYPointList getPoints() {
			int POINTS = 1000;
			return getPoints(POINTS);
		}

		@Override
		public KinematicXYPointList getPoints(int POINTS) {
			KinematicXYPointList result = new KinematicXYPointList();

			for (int i=0; i<POINTS; i++) {
				PointXY pos = bezier.getPoint(i/(double)POINTS);
				result.add(pos.getX(), pos.getY()).frameID = i+1;
			}

			return result;
		}

		@Override
		public String toString() {
			// Shows the number of control points and the curve's start position.
			return ID + " [" + bezier.controls.length + ": " + bezier.getPoint(0.0) + "]";
		}

	}

}
