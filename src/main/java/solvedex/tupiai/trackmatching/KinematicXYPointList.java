/*
 * A track held as an ordered list of KinematicXYPoint, where each add links the new point after
 * the current last one so heading and turning can be read from neighbours. The filtering methods
 * build new lists from the same point objects, which relinks those points. The remove methods also
 * renumber the points' frame IDs in place. KinematicLine fits a straight line through the points,
 * orients it from the first point toward the last, and totals the distance of each point from it.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.math.curves.Line;

import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYPointList;

import java.util.function.BiPredicate;

public class KinematicXYPointList extends XYPointList {

	private static final long serialVersionUID = 1L;

	public KinematicXYPoint getFirstPoint() {
		return (KinematicXYPoint) super.getFirst();
	}

	public KinematicXYPoint getLastPoint() {
		return (KinematicXYPoint) super.getLast();
	}

	public KinematicXYPoint getPoint(int index) {
		return (KinematicXYPoint) super.get(index);
	}

	@Override
	public boolean add(XYPoint newPoint) {
		// Points of the plain base type are not stored; false is returned instead.
		if (newPoint instanceof KinematicXYPoint)
			return add((KinematicXYPoint) newPoint);
		return false;
	}

	public boolean add(KinematicXYPoint newPoint) {
		// The previous last point is read before adding so that it, not the new point, receives
		// the forward link.
		KinematicXYPoint previousPoint = getLastPoint();
		boolean result = super.add(newPoint);
		if (previousPoint != null) {
			previousPoint.setNext(newPoint);
		}
		return result;
	}

	public void addAll(KinematicXYPointList other) {
		for (int i = 0; i < other.size(); i++)
			add(other.getPoint(i));
	}

	protected XYPoint create(double X, double Y) {
		return new KinematicXYPoint(X, Y);
	}

	@Override
	public KinematicXYPoint add(double x, double y) {
		return (KinematicXYPoint) super.add(x, y);
	}

	public KinematicXYPoint add(TrackBoxItem trackBox) {
		// The box midpoint is used as the position and the box frame number as the frame ID.
		KinematicXYPoint result = new KinematicXYPoint(trackBox.mid());
		result.frameID = trackBox.frame_number;
		add(result);
		return result;
	}

	public KinematicXYPointList reduce(double withinRadius) {
		// Lists of zero or one point are returned as they are, not copied.
		if (size() <= 1)
			return this;
		BiPredicate<XYPoint, XYPoint> compare = null;
		// A radius of 0 treats points as equal when their truncated integer coordinates match.
		if (withinRadius == 0)
			compare = new KinematicXYPoint.CompareCoordinatesAsIntegers();
		else
			compare = new KinematicXYPoint.CompareCoordinatesWithinDistance(withinRadius);
		KinematicXYPointList result = new KinematicXYPointList();
		KinematicXYPoint prevPoint = getFirstPoint();
		result.add(prevPoint);
		KinematicXYPoint p = null;
		for (int i = 1; i < size(); i++) {
			p = getPoint(i);
			// Each point is compared with the last kept point, not with its list neighbour.
			// Example with radius 1: (0,0), (0.5,0), (3,0), (3.2,0) keeps (0,0) and (3,0), and
			// (3.2,0) is added after the loop.
			if (!compare.test(p, prevPoint)) {
				// Adding shares the point object, so its previous and next links now follow the
				// reduced list, also when read through this list.
				result.add(p);
				prevPoint = p;
				p = null;
			}
		}
		if (p != null) {
			// keep the final point even if it was close to the previous one
			result.add(p);
		}
		return result;
	}

	/**
	 * Assumes frames are in sync. Changes list into 1-based
	 */
	public KinematicXYPointList renumberFrames() {
		for (int i = 0; i < this.size(); i++)
			getPoint(i).frameID = i + 1;
		return this;
	}

	/**
	 * Removes points - adjusts frame numbers - returns result;
	 */
	public KinematicXYPointList removeIfLessThan(double X, double Y) {
		KinematicXYPointList result = new KinematicXYPointList();
		for (int i = 0; i < size(); i++) {
			KinematicXYPoint p = getPoint(i);
			if (p.getX() >= X && p.getY() >= Y) {
				result.add(p);
				// Frame IDs are rewritten in place to 1-based positions in the result, so the
				// source list sees the new numbers too.
				p.frameID = result.size();
			}
		}
		return result;
	}

	/**
	 * Removes points - adjusts frame numbers - returns result;
	 */
	public KinematicXYPointList removeIfGreaterThan(double X, double Y) {
		KinematicXYPointList result = new KinematicXYPointList();
		for (int i = 0; i < size(); i++) {
			KinematicXYPoint p = getPoint(i);
			// Keeps points at or below both limits, with the same in-place renumbering as
			// removeIfLessThan.
			if (p.getX() <= X && p.getY() <= Y) {
				result.add(p);
				p.frameID = result.size();
			}
		}
		return result;
	}

	public static KinematicXYPointList fromTrackBoxes(Iterable<TrackBoxItem> trackBoxes) {
		KinematicXYPointList result = new KinematicXYPointList();
		for (TrackBoxItem tbi : trackBoxes)
			result.add(tbi);
		return result;
	}

	public KinematicLine computeLineOfBestFit() {
		return new KinematicLine(this);
	}

	public static class KinematicLine {
		public final Line line;
		public double sum_residual_kludge = 0; // A number to represent the
												// degree of the line fit

		KinematicLine(KinematicXYPointList list) {
			double X[] = new double[list.size()];
			double Y[] = new double[list.size()];

			for (int i = 0; i < list.size(); i++) {
				XYPoint point = (XYPoint) list.get(i);
				X[i] = point.x;
				Y[i] = point.y;
			}
			this.line = Line.bestFit(X, Y);

			boolean dirIsOK = computeDirection(list);
			// When the fitted direction points from the last point back toward the first, it is
			// reversed so the line follows track order.
			if (!dirIsOK)
				line.reverseGradientRadians();

			if (line != null) {
				for (int i = 0; i < X.length; i++) {
					PointXY p = line.getNearestPoint(X[i], Y[i]);
					double _x = (p.getX() - X[i]);
					double _y = (p.getY() - Y[i]);
					// Adds the distance from each point to its nearest point on the line, so a
					// total of 0 means every point lies on it.
					sum_residual_kludge += Math.sqrt(_x * _x + _y * _y);
				}
			}
		}

		private boolean computeDirection(KinematicXYPointList list) {
			// With fewer than two points there is no order to check, so the fitted direction is
			// kept.
			if (list.size() < 2)
				return true;
			if (line == null)
				return true;
			// Determine if mg > 0 or mg < 0 by running a calculation where a
			// known start and a known end are compared with the
			// bestFitCalculation result
			XYPoint firstPoint = list.getFirstPoint();
			XYPoint lastPoint = list.getLastPoint();
			PointXY nearestToStartPointOnLine = line.getNearestPoint(firstPoint.x, firstPoint.y);
			PointXY nearestToEndPointOnLine = line.getNearestPoint(lastPoint.x, lastPoint.y);
			// figure out the distance between these two points
			double _X = nearestToEndPointOnLine.getX() - nearestToStartPointOnLine.getX();
			double _Y = nearestToEndPointOnLine.getY() - nearestToStartPointOnLine.getY();
			double distanceBetweenEndpoints = Math.sqrt(_X * _X + _Y * _Y);

			// get presumed end point based on gradient and arbitrary distance
			// from start point
			XYPoint testPointInDirectionOfGradient = new XYPoint();
			// Steps from the start projection along the gradient angle by the distance between the
			// two projections. If that lands nearer the last point than the first, the gradient
			// already runs in track order.
			testPointInDirectionOfGradient.x = Math.cos(line.gradientRadians()) * distanceBetweenEndpoints;
			testPointInDirectionOfGradient.y = Math.sin(line.gradientRadians()) * distanceBetweenEndpoints;
			testPointInDirectionOfGradient.x += nearestToStartPointOnLine.getX();
			testPointInDirectionOfGradient.y += nearestToStartPointOnLine.getY();

			// check the distance of this test point to the known endpoints
			double testDist1 = firstPoint.getDistanceTo(testPointInDirectionOfGradient).getHypotenuse();
			double testDist2 = lastPoint.getDistanceTo(testPointInDirectionOfGradient).getHypotenuse();

			return (testDist2 < testDist1);
		}

	}
}
