/*
 * Turns a vehicle record's timestamp into an ISO 8601 date-only string through RawFmtUtils, once
 * per record.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public class GetISODate implements Function<VehicleRec,String> {
	public String apply(VehicleRec obs) { 
		return RawFmtUtils.ISO8601_DATEONLY_format(obs.getTime());
	}
}
