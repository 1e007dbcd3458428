package solvedex.traffic.formats;

/** The FU record: units of the values in the file. */
public class UnitsUsed {
	public enum SystemOfUnits {
		metric, uscustomary;
	}
}
