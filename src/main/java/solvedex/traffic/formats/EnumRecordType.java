package solvedex.traffic.formats;

/** The record types of a traffic data file; the body records follow the header. */
public enum EnumRecordType {
	/** A header record. */
	H(false),
	/** A vehicle (observation) record. */
	V(true),
	/** A tally record. */
	T(true),
	/** Any other record, such as a monitoring event; validation passes over it. */
	X(false);

	public final boolean isBody;

	EnumRecordType(boolean isBody) {
		this.isBody = isBody;
	}
}
