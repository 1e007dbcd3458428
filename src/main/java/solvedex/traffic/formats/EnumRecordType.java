package solvedex.traffic.formats;

/** The record types of a traffic data file; body records follow the header. */
public enum EnumRecordType {
	H(false), V(true), T(true), X(false);

	public final boolean isBody;

	EnumRecordType(boolean isBody) {
		this.isBody = isBody;
	}
}
