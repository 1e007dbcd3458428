package solvedex.traffic.formats;

/** A field of the tally records (TF header): how it is read from and written to a VehicleTallyRec. */
public interface TallyCountField extends IdDesc {

	/** The value in the units of the file (metric when units is null); null when not set. */
	Number get(VehicleTallyRec tally, UnitsUsed units);

	/** Sets the field from its text in a file with the given units (metric when null); empty text is ignored. */
	void set(String value, UnitsUsed units, VehicleTallyRec tally) throws Exception;

	/** True when values of tallies can be summed (counts), false for averages and the like. */
	default boolean isAdditive() {
		return false;
	}

	/** False when the tally holds a value this field cannot have. */
	default boolean isWithinBounds(VehicleTallyRec tally) {
		return true;
	}
}
