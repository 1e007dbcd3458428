package solvedex.traffic.formats.operators.usa;

/**
 * The TMG motorized record written: hourly volumes per day (record type 3) or hourly counts by
 * FHWA class (record type C).
 */
public enum TMG2016MotorizedOutputType {
	VOL('3'),
	CLA('C');

	public final char recordType;

	TMG2016MotorizedOutputType(char recordType) {
		this.recordType = recordType;
	}
}
