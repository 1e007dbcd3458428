package solvedex.traffic.network.math;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.network.GCNetworkSegment;

public class ComputeGradient {

	/**
	 * Compass direction of travel from the first to the last point, undefined with fewer than two
	 * points.
	 */
	public static ChannelDirEnum computeDir(GCNetworkSegment s) {
		if (s.getPoints().length < 2) return ChannelDirEnum.undefined;
		double degrees = Math.toDegrees(s.getGradient());
		int degrees360 = (int) Math.round(((degrees % 360) + 360) % 360);
		return ChannelDirEnum.fromDegrees(degrees360);
	}
}
