/*
 * Maps network point IDs to coordinates in insertion order; getPoint returns null for an unknown
 * ID.
 */
package solvedex.traffic.network;

import solvedex.traffic.formats.LatLongCoordinate;

import java.util.LinkedHashMap;

/**
 * Network points by their ID.
 */
public class GCNetworkPointList extends LinkedHashMap<Long, LatLongCoordinate> {
	private static final long serialVersionUID = 1L;

	public LatLongCoordinate getPoint(long ID) {
		return get(ID);
	}
}
