/*
 * Returns the fixed string given at construction for tagged rows and null for untagged ones, so
 * one instance marks every tagged row with the same text.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.filemanager.VehicleTableRow;

import java.util.function.Function;

public class VehicleTagString implements Function<VehicleTableRow, String> {

	private final String str;
	public VehicleTagString(String s) {
		str = s;
	}
	
	@Override
	public String apply(VehicleTableRow row) {
		return row.isTagged()?str:null;
	}
	
}
