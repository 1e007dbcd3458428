/*
 * Turns a VehicleRec into a short picture string through VehicleRecText. The constructor chooses
 * once whether to show the whole vehicle or only its axle groups.
 */
package solvedex.domod;

import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;

import java.util.function.Function;

public class VehicleRecPictureString implements Function<VehicleRec, String> {
	private final VehicleRecText vehRecText = new VehicleRecText();	
	private final boolean showVehicleOrGroups;

	public VehicleRecPictureString(boolean showVehicleOrGroups) {
		this.showVehicleOrGroups = showVehicleOrGroups;
		vehRecText.options.showSingleSpaceIfNoAxles = false;
		vehRecText.options.INVALID_TOKEN = null;
	}
		
	@Override
	public String apply(VehicleRec veh) {
		return showVehicleOrGroups ? toVehicle(veh) : toGroups(veh);
	}
	
	private String toGroups(VehicleRec veh) {
		return vehRecText.formatGroupString(veh.axleGroups);
	}
	
	private String toVehicle(VehicleRec veh) {
		// Tries the axle string, then the length string, and takes the first non-null result; when
		// both are null it returns an underscore.
		String result;
		// Simplest first ...
		result = vehRecText.formatVehicleAxleString(veh);
		if (result != null)  return result;
		
		result = vehRecText.formatVehicleLengthString(veh);
		if (result != null)  return result;
		
		return Character.toString('_');		
	}	
}
