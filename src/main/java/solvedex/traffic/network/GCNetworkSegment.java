package solvedex.traffic.network;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.traffic.formats.LatLongCoordinate;

import java.util.function.LongSupplier;

/**
 * A road segment: an ID, its labels and the polyline of points from its origin to its end.
 */
public class GCNetworkSegment implements LongSupplier {
	private final long ID;
	public final Attributes attributes = new Attributes();
	private LatLongCoordinate[] points = new LatLongCoordinate[0];
	private ChannelDirEnum originLeg = ChannelDirEnum.undefined;
	private long lengthM;

	public static class Attributes {
		public String regionname;
		public String pathname;
		public String description;
	}

	public GCNetworkSegment(long ID) {
		this.ID = ID;
	}

	@Override
	public long getAsLong() {
		return ID;
	}

	public void setPoints(LatLongCoordinate[] points) {
		this.points = points;
	}

	public LatLongCoordinate[] getPoints() {
		return points;
	}

	/**
	 * Bearing in radians from the first to the last point; 0 with fewer than two points.
	 */
	public double getGradient() {
		if (points.length < 2) return 0;
		return CoordinateObjectComputation.getAngle(points[0], points[points.length - 1]).getRadians();
	}

	public ChannelDirEnum getOriginLeg() {
		return originLeg;
	}

	public void setOriginLeg(ChannelDirEnum dir) {
		this.originLeg = dir;
	}

	public long getLengthM() {
		return lengthM;
	}

	public void setLengthM(long lengthM) {
		this.lengthM = lengthM;
	}

	@Override
	public String toString() {
		return ID + " " + (attributes.pathname != null ? attributes.pathname : "");
	}
}
