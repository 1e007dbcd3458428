/*
 * Base for an ID-tagged curve; subclasses supply its points, optionally for a pixel check
 * distance.
 */
package solvedex.tupiai.trackmatching;

public abstract class CurvePointsWithID {

	public final String ID;

	public CurvePointsWithID(String id) {
		this.ID = id;
	}

	public abstract KinematicXYPointList getPoints();

	public abstract KinematicXYPointList getPoints(int pixelCheckDistance);

}
