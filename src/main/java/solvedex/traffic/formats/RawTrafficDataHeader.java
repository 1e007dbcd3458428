package solvedex.traffic.formats;

/** The header records of a traffic data file. */
public class RawTrafficDataHeader {
	public final RawTrafficDataHeaderFileDef F = new RawTrafficDataHeaderFileDef();
	public final RawTrafficDataStation S = new RawTrafficDataStation();
	public final TallyRecordsDef T = new TallyRecordsDef();

	public RawTrafficDataHeader() {
	}
}
