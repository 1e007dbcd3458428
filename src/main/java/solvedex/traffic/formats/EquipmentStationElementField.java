package solvedex.traffic.formats;

/** Well-known equipment records of the station (SE records). */
public enum EquipmentStationElementField {
	/** The identifier of the counter. */
	counterid,
	/** The make or model of the counter. */
	countertype,
	/** Where the counter stands: latitude, longitude, altitude. */
	countercoordinate,
	/** The compass bearing a camera faces, in degrees; -1 for none. */
	facing;

	/** The value of this record, or the default when it is not set. */
	public String get(Equipment SE, String defaultValue) {
		String v = SE.getStationRec(this);
		return v != null ? v : defaultValue;
	}

	/**
	 * Sets (null removes) the record and, when a file definition is given, notes the change in its
	 * FX records.
	 */
	public void set(RawTrafficDataHeaderFileDef F, Equipment SE, String value) {
		SE.addStationRec(this, value);
		if (F != null) F.FX.addChange(System.currentTimeMillis(), "setse", null, name() + "=" + value);
	}
}
