/*
 * Renders a vehicle record as its axle text string, using one VehicleRecText formatter held per
 * instance and reused for each record.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecText;

import java.util.function.Function;

public class GetVehicleRecText implements Function<VehicleRec, String> {
	final VehicleRecText vehRecText = new VehicleRecText();
	public String apply(VehicleRec v) {
		return vehRecText.formatVehicleAxleString(v); 
	}
}
