package solvedex.traffic.formats.operators.aus;

import solvedex.gcfreader.reports.EstimateVehicleLength;
import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.formats.VehicleRec;

/**
 * Vehicle length from the wheelbase plus the overhang typical of its kind, with the axles
 * grouped by the Austroads rules first.
 */
public class AustroadsLengthFromWheelbaseEstimator extends EstimateVehicleLength {
	private final SpacingAxleGrouper grouper;

	public AustroadsLengthFromWheelbaseEstimator() {
		this(Austroads94Classifier.createGrouper(Austroads94Classifier.CAR_MAX_WHEELBASE_M));
	}

	private AustroadsLengthFromWheelbaseEstimator(SpacingAxleGrouper grouper) {
		super(grouper);
		this.grouper = grouper;
	}

	@Override
	public double applyAsDouble(VehicleRec vehicle) {
		if (vehicle.axles.size() > 0) grouper.accept(vehicle);
		return super.applyAsDouble(vehicle);
	}
}
