package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.VehicleClassification;

import java.util.function.IntFunction;

/**
 * Labels an Austroads level 4 code, such as 906, as "ART6 Six Axle Articulated, 6 axles".
 */
public class ARClassIdLabel implements IntFunction<String> {
	private final Austroads94Classifier classes = new Austroads94Classifier();

	@Override
	public String apply(int code) {
		VehicleClassification vc = code > 0 ? classes.vehicleClasses.getVehicleClass(code / 100) : null;
		if (vc == null) return "Unclassified";
		return vc.getCode() + " " + vc.getDescription() + ", " + (code % 100) + " axles";
	}
}
