package solvedex.traffic.formats.operators;

import solvedex.gcfreader.reports.EstimateVehicleLength;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleRec;

/**
 * Assigns each vehicle the class of the first matching class of its classification system.
 */
public class ObservationClassifier implements RawTrafficDataOperator {
	public final VehicleClassificationSystem vehicleClasses;
	private final int ID;
	private EstimateVehicleLength lengthEstimator;

	protected ObservationClassifier(int ID, String name, String description) {
		this.ID = ID;
		this.vehicleClasses = new VehicleClassificationSystem(name, description, 0);
	}

	public int getID() {
		return ID;
	}

	/** The matching rule, after regrouping; the vehicle's class is not changed. */
	public VCRule get(VehicleRec veh) {
		return vehicleClasses.apply(veh);
	}

	/** Regroups and classifies the vehicle, and sets its type class. */
	public VCRule apply(VehicleRec veh) {
		VCRule rule = get(veh);
		veh.setTCValue(rule.vehClassID());
		return rule;
	}

	@Override
	public void operate(RawTrafficData data) throws Exception {
		for (VehicleRec veh : data.observations()) {
			apply(veh);
		}
	}

	public void reGroup(VehicleRec veh) {
		if (vehicleClasses.reGrouping != null) vehicleClasses.reGrouping.getOperator().accept(veh);
	}

	/** Sets the length estimated from the wheelbase; no estimate leaves the length unchanged. */
	public void reLength(VehicleRec veh) {
		if (lengthEstimator == null) lengthEstimator = new EstimateVehicleLength(vehicleClasses.reGrouping != null ? vehicleClasses.reGrouping.getOperator() : null);
		double lengthM = lengthEstimator.applyAsDouble(veh);
		if (lengthM > 0) veh.lengthMeters = lengthM;
	}

	/**
	 * Groups from the vehicle's axle groups, else counted from spacings of 2.1 m or more, else
	 * the recorded number.
	 */
	public static int ngroups(VehicleRec veh) {
		if (veh.axleGroups != null && veh.axleGroups.size() > 0) return veh.axleGroups.size();
		if (veh.axles.size() == 0) return veh.ngroups;
		int result = 1;
		for (int a = 1; a < veh.axles.size(); a++) {
			if (veh.axles.get(a).aspaceMeters >= 2.1) result++;
		}
		return result;
	}

	/** Axles in each group, front to rear. */
	public static int[] groupPattern(VehicleRec veh) {
		if (veh.axleGroups == null) return new int[0];
		int[] result = new int[veh.axleGroups.size()];
		for (int g = 0; g < result.length; g++) result[g] = ((AxleGroupRec) veh.axleGroups.get(g)).axlesInGroup.size();
		return result;
	}

	/**
	 * Matches on the numbers of axles and groups and on the first two axle spacings, in metres;
	 * the limits are inclusive.
	 */
	public static class AxleRule extends VCRule {
		public final int minAxles, maxAxles, minGroups, maxGroups;
		public double d1MinM = 0, d1MaxM = Double.MAX_VALUE, d2MinM = 0, d2MaxM = Double.MAX_VALUE;

		public AxleRule(String code, String label, int minAxles, int maxAxles, int minGroups, int maxGroups) {
			this.code = code;
			this.label = label;
			this.minAxles = minAxles;
			this.maxAxles = maxAxles;
			this.minGroups = minGroups;
			this.maxGroups = maxGroups;
		}

		public AxleRule d1(double minM, double maxM) {
			d1MinM = minM;
			d1MaxM = maxM;
			return this;
		}

		public AxleRule d2(double minM, double maxM) {
			d2MinM = minM;
			d2MaxM = maxM;
			return this;
		}

		@Override
		public boolean test(VehicleRec veh) {
			int n = veh.naxles();
			if (n < minAxles || n > maxAxles) return false;
			int g = ngroups(veh);
			if (g < minGroups || g > maxGroups) return false;
			int a = veh.axles.size();
			if (a > 1 && !within(veh.axles.get(1).aspaceMeters, d1MinM, d1MaxM)) return false;
			if (a > 2 && !within(veh.axles.get(2).aspaceMeters, d2MinM, d2MaxM)) return false;
			return true;
		}

		private static boolean within(double v, double min, double max) {
			return v >= min && v <= max;
		}

		@Override
		public boolean canMatchNumberOfAxles(int naxles) {
			return naxles >= minAxles && naxles <= maxAxles;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("axles ").append(range(minAxles, maxAxles)).append(", groups ").append(range(minGroups, maxGroups));
			if (d1MinM > 0 || d1MaxM < Double.MAX_VALUE) sb.append(", d1 ").append(range(d1MinM, d1MaxM)).append(" m");
			if (d2MinM > 0 || d2MaxM < Double.MAX_VALUE) sb.append(", d2 ").append(range(d2MinM, d2MaxM)).append(" m");
			return sb.toString();
		}

		private static String range(double min, double max) {
			String a = min == (long) min ? Long.toString((long) min) : Double.toString(min);
			if (max >= Integer.MAX_VALUE) return ">=" + a;
			String b = max == (long) max ? Long.toString((long) max) : Double.toString(max);
			return a.equals(b) ? a : a + "-" + b;
		}
	}
}
