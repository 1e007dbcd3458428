/*
 * Cell text for a table row: the tag number as a decimal string when the row is tagged, otherwise
 * null.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.VehicleTableRow;

import java.util.function.Function;

public class VehicleTagIDString implements Function<VehicleTableRow, String> {

	@Override
	public String apply(VehicleTableRow row) {
		return row.isTagged()?Integer.toString(row.getTag()):null;
	}
	
}
