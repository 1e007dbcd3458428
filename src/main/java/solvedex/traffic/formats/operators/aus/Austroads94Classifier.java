/*
 * Defines the twelve Austroads classes as rules on axle count, group count and spacings,
 * registered on the inherited vehicleClasses system. A spacing grouper forms the axle groups that
 * the rules test. The class 1 cutoff goes to the class 1 and class 3 rules and is also returned as
 * the car maximum wheelbase. Class2 and Class15 read that value through
 * VehicleSeparationDistances. Subclasses pass their own cutoff and regrouper through the protected
 * constructor.
 */
package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.util.function.Consumer;

/**
 * The Austroads 1994 twelve-bin vehicle classification. Axles closer than 2.1 m form a group;
 * a two-axle vehicle with a wheelbase up to the class 1 cutoff (3.2 m) is a short vehicle.
 */
public class Austroads94Classifier extends ObservationClassifier implements VehicleSeparationDistances {
	public static final double GROUP_SPACING_M = 2.1;
	public static final double CAR_MAX_WHEELBASE_M = 3.2;
	public static final double CAR_COMMON_WHEELBASE_M = 2.8;
	/**
	 * Used as an open upper bound on axles or groups.
	 */
	private static final int MANY = Integer.MAX_VALUE;

	protected final double class1CutoffM;

	public Austroads94Classifier() {
		this(0, "austroads94", "Austroads 94", CAR_MAX_WHEELBASE_M, createGrouper(CAR_MAX_WHEELBASE_M));
	}

	protected Austroads94Classifier(int ID, String name, String description, double class1CutoffM, Consumer<VehicleRec> regrouper) {
		super(ID, name, description);
		this.class1CutoffM = class1CutoffM;
		// Austroads2023Classifier passes null here and sets its own regrouper after this
		// constructor returns.
		vehicleClasses.setRegrouper(regrouper);
		// this is passed as the distance source, so Class2 reads class1CutoffM, which must already
		// be assigned above.
		addClasses(vehicleClasses, this, class1CutoffM);
	}

	/** Adds the twelve classes in the order they are tried. */
	protected static void addClasses(VehicleClassificationSystem s, VehicleSeparationDistances d, double class1CutoffM) {
		// Class 1 is the only class built from the builder's axle spacing rules, with spacings
		// from 0 up to the cutoff, instead of an AxleRule.
		addClass1(s, 1, s.newBuilder(), class1CutoffM);
		add(s, 2, "SVT", "Short Vehicle Towing", new Class2(d));
		// Math.nextUp starts class 3 at the smallest double above the cutoff, so the class 1 upper
		// bound and the class 3 lower bound never share a value.
		add(s, 3, "TB2", "Two Axle Truck or Bus", new AxleRule("TB2", "2 axles, d1 > " + class1CutoffM + " m", 2, 2, 1, 2).d1(Math.nextUp(class1CutoffM), Double.MAX_VALUE));
		add(s, 4, "TB3", "Three Axle Truck or Bus", new AxleRule("TB3", "3 axles, 2 groups", 3, 3, 2, 2));
		add(s, 5, "T4", "Four Axle Truck", new AxleRule("T4", "4+ axles, 2 groups", 4, MANY, 2, 2));
		add(s, 6, "ART3", "Three Axle Articulated", new AxleRule("ART3", "3 axles, 3 groups", 3, 3, 3, 3));
		add(s, 7, "ART4", "Four Axle Articulated", new AxleRule("ART4", "4 axles, 3+ groups", 4, 4, 3, MANY));
		add(s, 8, "ART5", "Five Axle Articulated", new AxleRule("ART5", "5 axles, 3+ groups", 5, 5, 3, MANY));
		VehicleClassification vc9 = add(s, 9, "ART6", "Six Axle Articulated", new AxleRule("ART6", "6 axles, 3+ groups", 6, 6, 3, MANY));
		// The second class 9 rule takes 7 or more axles in exactly 3 groups; classes 10 to 12 need
		// 4 or more groups.
		vc9.addRule(new AxleRule("ART6+", "7+ axles, 3 groups", 7, MANY, 3, 3));
		add(s, 10, "BD", "B Double", new AxleRule("BD", "7+ axles, 4 groups", 7, MANY, 4, 4));
		add(s, 11, "DRT", "Double Road Train", new AxleRule("DRT", "7+ axles, 5 or 6 groups", 7, MANY, 5, 6));
		add(s, 12, "TRT", "Triple Road Train", new AxleRule("TRT", "7+ axles, 7+ groups", 7, MANY, 7, MANY));
	}

	private static VehicleClassification add(VehicleClassificationSystem s, int id, String code, String desc, AxleRule rule) {
		VehicleClassification vc = s.addVehicleClass(id, code, desc);
		vc.addRule(rule);
		return vc;
	}

	/** Short vehicle: two axles with a wheelbase up to the car maximum. */
	public static VehicleClassification addClass1(VehicleClassificationSystem s, int classID, VehicleClassificationBuilder builder, double carMaxWheelbaseM) {
		VehicleClassification vc = s.addVehicleClass(classID, "SV", "Short Vehicle");
		// commit() returns the rule, and its builder-made code and label are then replaced.
		VCRule rule = builder.buildAxleSpacingsRulesMeters(vc, 0, carMaxWheelbaseM).commit();
		rule.code = "SV";
		rule.label = "Short Vehicle";
		vc.defaultValues.axlesPerVehicle = 2.0;
		return vc;
	}

	public static SpacingAxleGrouper createGrouper(double carMaxWheelbaseM) {
		// Axles closer than 2.1 m are grouped, with the given car maximum and 2.8 m as the common
		// car wheelbase.
		return new SpacingAxleGrouper(GROUP_SPACING_M, carMaxWheelbaseM, CAR_COMMON_WHEELBASE_M);
	}

	@Override
	public double getCarMaxWheelbaseM() {
		// Returns the constructor's cutoff, not the constant, so a subclass cutoff reaches Class2
		// and Class15.
		return class1CutoffM;
	}

	@Override
	public double getCarCommonWheelbaseM() {
		return CAR_COMMON_WHEELBASE_M;
	}

	/**
	 * Short vehicle towing: 3 to 5 axles in 3 groups, a car wheelbase (2.1 m up to the car
	 * maximum) and at least 2.1 m to the trailer.
	 */
	public static class Class2 extends AxleRule {
		public Class2(VehicleSeparationDistances d) {
			super("SVT", "Short Vehicle Towing", 3, 5, 3, 3);
			// d1, the car wheelbase, runs from 2.1 m to the car maximum (3.2 m by default); d2, to
			// the trailer, is 2.1 m or more.
			d1(GROUP_SPACING_M, d.getCarMaxWheelbaseM());
			d2(GROUP_SPACING_M, Double.MAX_VALUE);
		}
	}

	/** Bicycle: two wheels less than 1.1 m apart. */
	public static class Class15 extends AxleRule {
		public static final double BICYCLE_MIN_M = 0.5;
		public static final double BICYCLE_MAX_M = 1.099;

		public Class15(VehicleSeparationDistances d) {
			super("BIC", "Bicycle", 2, 2, 1, 2);
			// The upper bound is the smaller of 1.099 m and the car maximum, so the bicycle range
			// stays inside the class 1 wheelbase range.
			d1(BICYCLE_MIN_M, Math.min(BICYCLE_MAX_M, d.getCarMaxWheelbaseM()));
		}
	}
}
