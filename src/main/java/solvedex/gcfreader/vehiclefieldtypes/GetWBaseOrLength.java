/*
 * Gives a record's wheelbase, or its length if the wheelbase is not positive, in whole
 * millimetres.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public class GetWBaseOrLength implements Function<VehicleRec,String> {
	public String apply(VehicleRec obs) { 
		final double len = (obs.wheelbaseMeters > 0D ? obs.wheelbaseMeters :  obs.lengthMeters);
		// For example, 2.3456 m becomes 2345.6, which rint rounds to 2346.
		return Integer.toString((int)Math.rint(len*1000));		// return in GCF mm rounded integer 
	}
	
}
