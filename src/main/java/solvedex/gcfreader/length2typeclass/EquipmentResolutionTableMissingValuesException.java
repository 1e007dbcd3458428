/*
 * Raised when a length bin holds observations but ends up with no class assignments to draw from.
 */
package solvedex.gcfreader.length2typeclass;

public class EquipmentResolutionTableMissingValuesException extends Exception {
	private static final long serialVersionUID = 1L;

	public EquipmentResolutionTableMissingValuesException(int m, int count) {
		super("Equipment resolution table does not have any values at length bin "
				+m+". This data contains "+count+" observations in this bin. "
				+ "At least one class value must be non-zero");
	}
}
