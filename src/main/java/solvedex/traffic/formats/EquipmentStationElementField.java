package solvedex.traffic.formats;

/** Equipment fields recorded for the station (SE records). */
public enum EquipmentStationElementField {
	counterid, countertype, countercoordinate, facing;
}
