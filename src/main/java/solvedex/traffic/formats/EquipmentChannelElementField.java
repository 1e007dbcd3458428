package solvedex.traffic.formats;

/** Well-known equipment records of a channel (SE records). */
public enum EquipmentChannelElementField {
	/** The distance between the channel's two sensors, in metres. */
	sensorspacing;
}
