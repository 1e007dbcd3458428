/*
 * Formats a vehicle record's timestamp as an ISO 8601 time string, with or without milliseconds as
 * fixed by the constructor flag.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public class GetISOTime implements Function<VehicleRec,String> {
	final boolean addMSecs;
	public GetISOTime(boolean addmsecs) {
		this.addMSecs = addmsecs;
	}

	public String apply(VehicleRec obs) { 
		if(addMSecs)
			return RawFmtUtils.ISO8601_MSECS_format(obs.getTime());
		return RawFmtUtils.ISO8601_TIMEONLY_format(obs.getTime());
	}
}
