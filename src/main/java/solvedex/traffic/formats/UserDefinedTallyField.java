/*
 * Keeps a tally field outside the traffic monitoring namespace under its id in the tally's
 * userdefined values; equality and hashing go by id alone.
 */
package solvedex.traffic.formats;

/** A tally field not in the traffic monitoring namespace, held in VehicleTallyRec.userdefined. */
public class UserDefinedTallyField implements TallyCountField {
	private final String id;

	public UserDefinedTallyField(String id) {
		this.id = id;
	}

	@Override public String getId() { return id; }
	@Override public String getDescription() { return id; }

	@Override
	public Number get(VehicleTallyRec tally, UnitsUsed units) {
		return tally.userdefined.get(id);
	}

	@Override
	public void set(String value, UnitsUsed units, VehicleTallyRec tally) {
		if (value == null || value.isEmpty()) return;
		String v = value.trim();
		// Text with a dot is stored as a Double, other text as a Long, e.g. "3.5" and "7".
		tally.userdefined.setValue(id, v.contains(".") ? (Number) Double.valueOf(v) : (Number) Long.valueOf(v));
	}

	@Override public boolean equals(Object o) { return o instanceof UserDefinedTallyField && ((UserDefinedTallyField) o).id.equals(id); }
	@Override public int hashCode() { return id.hashCode(); }
	@Override public String toString() { return id; }
}
