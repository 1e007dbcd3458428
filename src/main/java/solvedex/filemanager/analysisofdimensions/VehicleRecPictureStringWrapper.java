/*
 * Adapts VehicleRecPictureString, which works on vehicle records, to table rows by taking each
 * row's vehicle record; the constructor flag is passed straight through to it.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.domod.VehicleRecPictureString;
import solvedex.filemanager.VehicleTableRow;

import java.util.function.Function;

public class VehicleRecPictureStringWrapper implements Function<VehicleTableRow, String> {
	final VehicleRecPictureString vps;
	public VehicleRecPictureStringWrapper (boolean showVehicleOrGroups) {
		vps = new VehicleRecPictureString (showVehicleOrGroups);
	}
	

	@Override
	public String apply(VehicleTableRow row) {
		return vps.apply(row.getVehicleRec());
	}
		
}
