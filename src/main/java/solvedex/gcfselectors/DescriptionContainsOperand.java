/*
 * Points the inherited contains test at the station label's description field, under the
 * description_contains type ID.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.StationLabelElementField;

public class DescriptionContainsOperand extends _ContainsOperand {
	public DescriptionContainsOperand() {
		super(StationLabelElementField.description);
	}

	public OperandTypeID getTypeID() {
		return OperandTypeID.description_contains;
	}	
}
