/*
 * Registers the thirteen Scheme F classes, each with one or two AxleRules. The rules test axle
 * count and group count, and for two-axle and light towing classes also the first spacing d1.
 * Thresholds are given in feet and converted to metres. The regrouper groups axles closer than 6.3
 * ft, and the same 10.1 ft car maximum feeds both the grouper and getCarMaxWheelbaseM.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.operators.ObservationClassifier;

/**
 * FHWA Scheme F, thirteen classes, from the number of axles, the axle groups (axles closer than
 * 6.3 ft, 1.92 m) and the first axle spacing.
 */
public class SchemeFClassifier extends ObservationClassifier implements VehicleSeparationDistances {
	public static final double METERS_PER_FOOT = 0.3048;
	public static final double GROUP_SPACING_M = 6.3 * METERS_PER_FOOT;
	/**
	 * In metres: MC_MAX 1.8288, CAR_MAX 3.07848, PICKUP_MAX 4.05384, SU_MAX 7.04088. The d1 ranges
	 * chain end to start from motorcycles through two-axle trucks.
	 */
	private static final double MC_MAX = 6.0 * METERS_PER_FOOT, CAR_MAX = 10.1 * METERS_PER_FOOT,
			PICKUP_MAX = 13.3 * METERS_PER_FOOT, SU_MAX = 23.1 * METERS_PER_FOOT, BIG = Double.MAX_VALUE;
	private static final int MANY = Integer.MAX_VALUE;

	public SchemeFClassifier() {
		super(0, "fhwaschemef", "FHWA Scheme F");
		vehicleClasses.setRegrouper(new SpacingAxleGrouper(GROUP_SPACING_M, CAR_MAX, 9.0 * METERS_PER_FOOT));
		add(1, "MC", "Motorcycles", rule("MC", 2, 2, 1, 2).d1(0, MC_MAX));
		// PC+T takes 3 or 4 axles in 3 or more groups with a car d1.
		add(2, "PC", "Passenger Cars", rule("PC", 2, 2, 1, 2).d1(MC_MAX, CAR_MAX), rule("PC+T", 3, 4, 3, MANY).d1(MC_MAX, CAR_MAX));
		// LT+T matches the same axle and group counts as PC+T, but with a d1 from 10.1 to 13.3 ft.
		add(3, "LT", "Other Two-Axle Four-Tire Single Unit Vehicles", rule("LT", 2, 2, 1, 2).d1(CAR_MAX, PICKUP_MAX), rule("LT+T", 3, 4, 3, MANY).d1(CAR_MAX, PICKUP_MAX));
		// Buses differ from two-axle and three-axle trucks only by d1 above 23.1 ft; class 5
		// covers 13.3 to 23.1 ft.
		add(4, "BUS", "Buses", rule("BUS2", 2, 2, 1, 2).d1(SU_MAX, BIG), rule("BUS3", 3, 3, 2, 2).d1(SU_MAX, BIG));
		add(5, "2D", "Two-Axle, Six-Tire, Single-Unit Trucks", rule("2D", 2, 2, 1, 2).d1(PICKUP_MAX, SU_MAX));
		add(6, "3SU", "Three-Axle Single-Unit Trucks", rule("3SU", 3, 3, 2, 2));
		add(7, "4SU", "Four or More Axle Single-Unit Trucks", rule("4SU", 4, MANY, 2, 2));
		// Class 8 has the same axle and group counts as PC+T and LT+T but no d1 range.
		add(8, "4ST", "Four or Fewer Axle Single-Trailer Trucks", rule("4ST", 3, 4, 3, MANY));
		add(9, "5ST", "Five-Axle Single-Trailer Trucks", rule("5ST", 5, 5, 3, 3));
		add(10, "6ST", "Six or More Axle Single-Trailer Trucks", rule("6ST", 6, MANY, 3, 3));
		add(11, "5MT", "Five or Fewer Axle Multi-Trailer Trucks", rule("5MT", 4, 5, 4, MANY));
		add(12, "6MT", "Six-Axle Multi-Trailer Trucks", rule("6MT", 6, 6, 4, MANY));
		add(13, "7MT", "Seven or More Axle Multi-Trailer Trucks", rule("7MT", 7, MANY, 4, MANY));
	}

	private static AxleRule rule(String code, int minAxles, int maxAxles, int minGroups, int maxGroups) {
		return new AxleRule(code, code, minAxles, maxAxles, minGroups, maxGroups);
	}

	private void add(int id, String code, String description, AxleRule... rules) {
		VehicleClassification vc = vehicleClasses.addVehicleClass(id, code, description);
		for (AxleRule r : rules) vc.addRule(r);
	}

	@Override
	public double getCarMaxWheelbaseM() {
		return CAR_MAX;
	}

	@Override
	public double getCarCommonWheelbaseM() {
		// 9.0 ft is 2.7432 m, the same common wheelbase given to the grouper.
		return 9.0 * METERS_PER_FOOT;
	}
}
