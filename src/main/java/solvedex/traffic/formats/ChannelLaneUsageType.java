package solvedex.traffic.formats;

/** What a channel's lane is used for. */
public enum ChannelLaneUsageType {
	undefined, road, bikelane, crossing, lightrail, sidewalk, none;
}
