/*
 * Points the inherited starts-with test at the station label's urban area name field.
 */
package solvedex.gcfselectors;

import solvedex.traffic.formats.StationLabelElementField;

public class CityStartsWithOperand extends _StartsWithOperand {
	public CityStartsWithOperand() {
		super(StationLabelElementField.urbanareaname);
	}

	public OperandTypeID getTypeID() {
		return OperandTypeID.city_starts;
	}	
}
