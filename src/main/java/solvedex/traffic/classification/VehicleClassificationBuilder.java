package solvedex.traffic.classification;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the common kinds of rules to the classes of a system.
 */
public class VehicleClassificationBuilder {
	public static final double METERS_PER_INCH = 0.0254;
	private final VehicleClassificationSystem system;

	public VehicleClassificationBuilder(VehicleClassificationSystem system) {
		this.system = system;
	}

	public VCRule addSimpleNumberOfAxles(VehicleClassification vc, int min, int max) {
		return vc.addRule(new VVRule(VehicleFieldsEnum.naxles, VCRuleOperation.between, null, min, max));
	}

	public VCRule addSimpleNumberOfGroups(VehicleClassification vc, int min, int max) {
		return vc.addRule(new VVRule(VehicleFieldsEnum.ngroups, VCRuleOperation.between, null, min, max));
	}

	/** Overall length in metres. */
	public VCRule addSimpleLengthRule(VehicleClassification vc, double minM, double maxM) {
		return vc.addRule(new VVRule(VehicleFieldsEnum.length, VCRuleOperation.between, null, minM, maxM));
	}

	/** Gross mass in kilograms. */
	public VCRule addSimpleMassRule(VehicleClassification vc, double minKg, double maxKg) {
		return vc.addRule(new VVRule(VehicleFieldsEnum.mass, VCRuleOperation.between, null, minKg, maxKg));
	}

	/** Number of axles in each group, front to rear; {1, 2, 3} is a six-axle semi-trailer. */
	public VCRule addSimpleGroupPatternRule(VehicleClassification vc, int[] axlesPerGroup) {
		return vc.addRule(new GroupPatternRule(axlesPerGroup));
	}

	/** Starts a rule on the spacing in front of axle 2; each push adds the next spacing. */
	public AxleSpacingsRules buildAxleSpacingsRulesMeters(VehicleClassification vc, double minM, double maxM) {
		return new AxleSpacingsRules(vc, 1d).push(minM, maxM);
	}

	public AxleSpacingsRules buildAxleSpacingsRulesInches(VehicleClassification vc, double minInches, double maxInches) {
		return new AxleSpacingsRules(vc, METERS_PER_INCH).push(minInches, maxInches);
	}

	public static class AxleSpacingsRules {
		private final VehicleClassification vc;
		private final double toMeters;
		private final List<double[]> spacings = new ArrayList<>();

		AxleSpacingsRules(VehicleClassification vc, double toMeters) {
			this.vc = vc;
			this.toMeters = toMeters;
		}

		public AxleSpacingsRules push(double min, double max) {
			spacings.add(new double[] { min * toMeters, max * toMeters });
			return this;
		}

		/** Adds the rule to the class. */
		public AxleSpacingsRule commit() {
			AxleSpacingsRule rule = new AxleSpacingsRule(spacings.toArray(new double[0][]));
			vc.addRule(rule);
			return rule;
		}
	}

	/**
	 * Matches vehicles with one axle more than there are spacing limits, whose every spacing lies
	 * within its limits (inclusive), in metres.
	 */
	public static class AxleSpacingsRule extends VCRule {
		public final double[][] minMaxM;

		public AxleSpacingsRule(double[][] minMaxM) {
			this.minMaxM = minMaxM;
		}

		@Override
		public boolean test(VehicleRec vehicle) {
			if (vehicle.axles.size() != minMaxM.length + 1) return false;
			for (int a = 1; a < vehicle.axles.size(); a++) {
				double s = vehicle.axles.get(a).aspaceMeters;
				if (s < minMaxM[a - 1][0] || s > minMaxM[a - 1][1]) return false;
			}
			return true;
		}

		@Override
		public boolean canMatchNumberOfAxles(int naxles) {
			return naxles == minMaxM.length + 1;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(minMaxM.length + 1).append(" axles:");
			for (double[] mm : minMaxM) sb.append(String.format(" %.2f-%.2f", mm[0], mm[1]));
			return sb.append(" m").toString();
		}
	}

	/** Matches vehicles whose axle groups hold exactly the given numbers of axles. */
	public static class GroupPatternRule extends VCRule {
		public final int[] axlesPerGroup;

		public GroupPatternRule(int[] axlesPerGroup) {
			this.axlesPerGroup = axlesPerGroup;
		}

		@Override
		public boolean test(VehicleRec vehicle) {
			if (vehicle.axleGroups == null || vehicle.axleGroups.size() != axlesPerGroup.length) return false;
			for (int g = 0; g < axlesPerGroup.length; g++) {
				if (((AxleGroupRec) vehicle.axleGroups.get(g)).axlesInGroup.size() != axlesPerGroup[g]) return false;
			}
			return true;
		}

		@Override
		public boolean canMatchNumberOfAxles(int naxles) {
			int total = 0;
			for (int n : axlesPerGroup) total += n;
			return naxles == total;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("groups");
			for (int n : axlesPerGroup) sb.append(' ').append(n);
			return sb.toString();
		}
	}
}
