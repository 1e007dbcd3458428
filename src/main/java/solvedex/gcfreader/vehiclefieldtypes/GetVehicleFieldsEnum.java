/*
 * Pairs one vehicle field with a units object and formats that field for each record passed in.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public class GetVehicleFieldsEnum implements Function<VehicleRec, String> {
	public final UnitsUsed units;
	public final VehicleFieldsEnum field;
	public GetVehicleFieldsEnum(VehicleFieldsEnum f,UnitsUsed.SystemOfUnits u) { 
		field = f;
		// The units object is obtained once here and reused by every apply call.
		units = u.createDefault();
	}

	public String apply(VehicleRec obs) { 
		return field.get(obs, units);
	}
}
