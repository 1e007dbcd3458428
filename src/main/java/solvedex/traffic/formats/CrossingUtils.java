package solvedex.traffic.formats;

import java.util.ArrayList;
import java.util.List;

/**
 * Crossing channels of intersections: the leg is in to1, with the lane type crossing and lane 1
 * for the clockwise crossing, lane 2 for the anticlockwise one, and combined lanes for both.
 */
public class CrossingUtils {
	public static final int LANE_CW = 1, LANE_CCW = 2;

	/** @return the leg and direction of a crossing channel, or null for other channels */
	public static Intersection.CrossingInfo getCrossing(ChannelData cd) {
		if (cd.to1.laneType != ChannelLaneUsageType.crossing) return null;
		int lane = cd.to1.lane.getCode();
		Intersection.CrossingDirectionEnum direction = lane == LANE_CW ? Intersection.CrossingDirectionEnum.CW
				: lane == LANE_CCW ? Intersection.CrossingDirectionEnum.CCW : Intersection.CrossingDirectionEnum.COMBINED;
		return new Intersection.CrossingInfo(cd.to1.getDir(), direction);
	}

	/**
	 * Makes the channels for a crossing of the leg that the station does not have yet: one channel
	 * for both ways (combined) or one each way (separate). The channels returned are templates,
	 * not added to the station.
	 */
	public static List<ChannelData> addChannelAsIntersectionCrossing(RawTrafficDataStation station, ChannelDirEnum leg, boolean combined_separate) {
		List<ChannelData> result = new ArrayList<>();
		int[] lanes = combined_separate ? new int[] { ChannelLaneData.combined.getCode() } : new int[] { LANE_CW, LANE_CCW };
		for (int lane : lanes) {
			boolean exists = false;
			for (ChannelData cd : station.getAllChannels()) {
				Intersection.CrossingInfo c = getCrossing(cd);
				exists |= c != null && c.getLegDir() == leg && cd.to1.lane.getCode() == lane;
			}
			if (exists) continue;
			ChannelData cd = new ChannelData();
			cd.to1.setDir(leg);
			cd.to1.lane = ChannelLaneData.fromCode(lane);
			cd.to1.laneType = ChannelLaneUsageType.crossing;
			cd.from.lane = ChannelLaneData.combined;
			cd.from.laneType = ChannelLaneUsageType.crossing;
			result.add(cd);
		}
		return result;
	}
}
