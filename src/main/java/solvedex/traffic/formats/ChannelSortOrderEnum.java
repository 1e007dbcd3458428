package solvedex.traffic.formats;

/** Orders in which the channels of a station are listed. */
public enum ChannelSortOrderEnum {
	segment_driveright, segment_driveleft;
}
