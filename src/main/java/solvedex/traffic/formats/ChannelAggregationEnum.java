package solvedex.traffic.formats;

/** How the channels of a station are grouped. */
public enum ChannelAggregationEnum {
	station;
}
