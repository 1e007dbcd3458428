/*
 * Produces a record's speed text through the inherited field lookup, with an option to suppress
 * zero speeds.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

public class GetSpeed extends GetVehicleFieldsEnum {
	public final boolean returnNullIfZero;
	public GetSpeed(boolean returnNullIfZero,UnitsUsed.SystemOfUnits u) {
		super(VehicleFieldsEnum.speed,u);
		this.returnNullIfZero = returnNullIfZero;
	}
	
	public String apply(VehicleRec obs) {
		// The zero test reads kph whatever unit system formats the output, so zero is caught in
		// any units.
		if(returnNullIfZero && obs.getSpeedKph() == 0D) 
			return null;
		else
			return super.apply(obs);
	}
}
