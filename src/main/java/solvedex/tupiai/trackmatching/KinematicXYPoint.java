/*
 * A screen point tagged with a frame ID and linked to its neighbours in a track, from which it
 * derives heading and turning rate. The links are set only through setNext, called by the owning
 * list, which also sets the back link. Direction and rotation read those links, so they reflect
 * whichever chain the point was last added to. Optional nearest-reference-point data holds the
 * distance and heading difference to a reference point, plus a lat/long coordinate returned by
 * getCoordinate.
 */
package solvedex.tupiai.trackmatching;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;

import java.util.function.BiPredicate;

public class KinematicXYPoint extends XYPoint implements CoordinateObject {

	public long frameID;
	private KinematicXYPoint previous;
	private KinematicXYPoint next;
	public NearestReferencePointInformation nearestReferencePoint;

	public KinematicXYPoint(double _x, double _y) {
		super(_x, _y);
	}

	public KinematicXYPoint(XYPoint p) {
		this(p.x, p.y);
	}

	public long getFrameCountFromPrevious() {
		if (previous == null)
			return 0;
		// Frames elapsed since the previous point, or 0 for the first point of a chain.
		return frameID - previous.frameID;
	}

	public void setNearestReferencePoint(KinematicXYPoint p) {
		nearestReferencePoint = new NearestReferencePointInformation();
		nearestReferencePoint.referencePoint = p;
		nearestReferencePoint.linearDistance = p.getDistanceToPoint(this);
		// Plain difference of two headings in [0, 2*PI), so it ranges over (-2*PI, 2*PI).
		nearestReferencePoint.angularDistance = directionRadians() - p.directionRadians();
	}

	public static class NearestReferencePointInformation {
		public double angularDistance;
		public double linearDistance;
		KinematicXYPoint referencePoint;
		public final LatLongCoordinate coordinate = new LatLongCoordinate();
	}

	public double getDistanceToPoint(XYPoint other) {
		return super.getDistanceTo(other).getHypotenuse();
	}

	protected void setNext(KinematicXYPoint n) {
		this.next = n;
		this.next.previous = this;
	}

	public static class CompareCoordinatesAsIntegers implements BiPredicate<XYPoint, XYPoint> {
		@Override
		public boolean test(XYPoint t, XYPoint other) {
			if (t.getXAsInt() != other.getXAsInt())
				return false;
			if (t.getYAsInt() != other.getYAsInt())
				return false;
			return true;
		}
	}

	public static class CompareCoordinatesWithinDistance implements BiPredicate<XYPoint, XYPoint> {
		final double distance;

		CompareCoordinatesWithinDistance(double d) {
			distance = d;
		}

		@Override
		public boolean test(XYPoint t, XYPoint other) {
			double dist = t.getDistanceTo(other).getHypotenuse();
			// Strict comparison: points exactly distance apart count as different.
			return (dist < distance);
		}
	}

	public double getX() {
		return super.x;
	}

	public double getY() {
		return super.y;
	}

	public KinematicXYPoint next() {
		return next;
	}

	/**
	 * @return direction towards the next point in radians, in the range [0, 2*PI)
	 */
	public double directionRadians() {
		if (next == null) {
			// The last point reuses its predecessor's heading, which is the heading from that
			// predecessor to this point.
			if (previous != null)
				return previous.directionRadians();
			// isolated point - direction zero radians
			return 0;
		}
		double Y = next.y - y;
		double X = next.x - x;
		double result = Math.atan2(Y, X);
		// Example: a next point one unit right and one unit lower in y gives atan2(-1, 1) = -PI/4,
		// which becomes 7*PI/4.
		if (result < 0)
			result += (Math.PI * 2.0);
		return result;
	}

	public double speedOfRotation() {
		if (next == null)
			return 0; // cannot tell
		long frameChange = next.frameID - frameID;
		if (frameChange == 0)
			return 0; // cannot tell
		double r1 = next.directionRadians();
		double r2 = directionRadians();
		double changeInAngle = (r1 - r2);
		return changeInAngle / frameChange;
	}

	@Override
	public LatLongCoordinate getCoordinate() {
		// Without reference data, a fresh empty coordinate is returned on each call, so changes
		// made to it are not kept.
		return (nearestReferencePoint != null) ? nearestReferencePoint.coordinate : new LatLongCoordinate();
	}

}
