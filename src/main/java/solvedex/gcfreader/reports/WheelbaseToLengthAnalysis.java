/*
 * Fills in vehicle lengths across a whole data set. It first registers the length field in the
 * vehicle header, then sets each record's length from the inherited estimator.
 */
package solvedex.gcfreader.reports;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.util.function.Consumer;

public class WheelbaseToLengthAnalysis extends EstimateVehicleLength implements RawTrafficDataOperator {
	public WheelbaseToLengthAnalysis(Consumer<VehicleRec> regrouper) {
		super(regrouper);
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		data.header.VV.addField(VehicleFieldsEnum.length);

		for (final VehicleRec veh : data.observations()) {
			double length=applyAsDouble(veh);
			// A zero or negative estimate leaves the record's existing length untouched.
			if (length>0) veh.lengthMeters=length;
		}
	}
}
