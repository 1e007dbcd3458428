package solvedex.traffic.formats;

/** One channel (SC record): its ID and the directions and lanes it counts. */
public class ChannelData {
	public final DirLane from = new DirLane(), to1 = new DirLane(), to2 = new DirLane();
	protected int channelID;

	public int getChannelID() {
		return channelID;
	}

	public static class DirLane {
		ChannelDirEnum dir = ChannelDirEnum.undefined;
		public ChannelLaneData lane = ChannelLaneData.undefined;
		public ChannelLaneUsageType laneType = ChannelLaneUsageType.undefined;

		public ChannelDirEnum getDir() {
			return dir;
		}

		public void setDir(ChannelDirEnum d) {
			dir = d;
		}
	}
}
