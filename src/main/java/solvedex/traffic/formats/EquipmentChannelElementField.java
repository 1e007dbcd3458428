package solvedex.traffic.formats;

/** Equipment fields recorded per channel (SE records). */
public enum EquipmentChannelElementField {
	sensorspacing;
}
