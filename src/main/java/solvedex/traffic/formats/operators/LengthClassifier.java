package solvedex.traffic.formats.operators;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;

/**
 * Classes from the vehicle's overall length. Class n (from 1) takes the lengths above the upper
 * edge of class n - 1 up to and including its own; the last class has no upper edge. A vehicle
 * without a length is unclassified.
 */
public class LengthClassifier extends ObservationClassifier {

	protected LengthClassifier(String name, String description, String[] codes, String[] labels, double... upperEdgesM) {
		super(0, name, description);
		VehicleClassificationBuilder builder = vehicleClasses.newBuilder();
		double from = Double.MIN_VALUE;
		for (int c = 0; c < codes.length; c++) {
			double to = c < upperEdgesM.length ? upperEdgesM[c] : Double.MAX_VALUE;
			VehicleClassification vc = vehicleClasses.addVehicleClass(c + 1, codes[c], labels[c]);
			VCRule rule = builder.addSimpleLengthRule(vc, from, to);
			rule.code = codes[c];
			rule.label = labels[c];
			from = Math.nextUp(to);
		}
	}
}
