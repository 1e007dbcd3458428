package solvedex.traffic.formats;

/** The F records of a header: version, date, units, changes. */
public class RawTrafficDataHeaderFileDef {
	public final SystemVersion FV = new SystemVersion();
	public final UnitsUsed FU = new UnitsUsed();
	public long FD;
}
