package solvedex.traffic.formats;

/** A field of the vehicle records (VV header): how it is read from and written to a VehicleRec. */
public interface ObservationField extends IdDesc {

	/** The value in metric units, null when the field has no numeric value. */
	Number getNumber(VehicleRec veh);

	/** The value as written in a file with the given units (metric when null); null when not set. */
	String get(VehicleRec veh, UnitsUsed units);

	/** Sets the field from its text in a file with the given units (metric when null); empty text is ignored. */
	void set(String value, UnitsUsed units, VehicleRec veh) throws Exception;
}
