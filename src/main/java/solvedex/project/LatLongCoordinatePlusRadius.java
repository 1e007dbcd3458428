/*
 * Adds a radius in kilometres to a coordinate, plus a count of all files and a count of files that
 * have a coordinate.
 */
package solvedex.project;

import solvedex.traffic.formats.LatLongCoordinate;

public class LatLongCoordinatePlusRadius extends LatLongCoordinate { // used by project centroid
	private static final long serialVersionUID = 1L;
	public double radiusKm;
	public int filesTotal;
	public int filesWithCoordinate;
}
