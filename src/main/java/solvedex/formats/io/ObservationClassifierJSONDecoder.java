/*
 * Rebuilds a VehicleClassificationSystem from JSON that has already been parsed into maps and
 * lists. It sets up the unclassified class and the optional axle regrouper first, then walks the
 * list of classes, copying each class's defaults and turning each rule map into a VCRule by its
 * "type". Every missing or non-numeric number is read through num() and dbl(), so it becomes 0
 * rather than causing a failure.
 */
package solvedex.formats.io;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VCRuleOperation;
import solvedex.traffic.classification.VVRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.util.List;
import java.util.Map;

/**
 * Reads a classification system from the JSON that ObservationClassifierPrinter writes. Rules of
 * type "text" cannot be rebuilt and are left out.
 */
public class ObservationClassifierJSONDecoder {

	public VehicleClassificationSystem decodeMap(Map<?, ?> json) throws Exception {
		Map<?, ?> unc = (Map<?, ?>) json.get("unclassified");
		VehicleClassificationSystem result = new VehicleClassificationSystem((String) json.get("id"), (String) json.get("description"),
				unc != null ? num(unc, "id").intValue() : 0);
		result.setVersion((String) json.get("version"));
		// The unclassified class gets its code and description only when the entry is present.
		if (unc != null)
			result.addVehicleClass(result.getUnclassified().getID(), (String) unc.get("code"), (String) unc.get("description"));
		Map<?, ?> regroup = (Map<?, ?>) json.get("regroup");
		// The three spacings are read in metres, in the order the constructor takes them: group
		// spacing, car maximum wheelbase and car common wheelbase.
		if (regroup != null)
			result.setRegrouper(new SpacingAxleGrouper(num(regroup, "groupspacing").doubleValue(),
					num(regroup, "carmaxwheelbase").doubleValue(), num(regroup, "carcommonwheelbase").doubleValue()));
		List<?> classes = (List<?>) json.get("classes");
		// With no "classes" list, the result holds only what was set above.
		if (classes == null)
			return result;
		for (Object o : classes) {
			Map<?, ?> c = (Map<?, ?>) o;
			VehicleClassification vc = result.addVehicleClass(num(c, "id").intValue(), (String) c.get("code"), (String) c.get("description"));
			// The rule-group flag is changed only when the value is a real Boolean; any other
			// value leaves the class's own setting in place.
			if (c.get("rulegroup") instanceof Boolean b)
				vc.setRuleGroup(b);
			Map<?, ?> d = (Map<?, ?>) c.get("defaults");
			if (d != null) {
				// Any missing default key reads as 0.0 through dbl().
				vc.defaultValues.PCU = dbl(d, "pcu");
				vc.defaultValues.massKg = dbl(d, "masskg");
				vc.defaultValues.axlesPerVehicle = dbl(d, "axles");
				vc.defaultValues.ESAL = dbl(d, "esal");
				vc.defaultValues.truckPct = dbl(d, "truckpct");
				vc.defaultValues.totalOverhangM = dbl(d, "overhangm");
			}
			List<?> rules = (List<?>) c.get("rules");
			if (rules == null)
				continue;
			for (Object ro : rules) {
				VCRule rule = toRule((Map<?, ?>) ro);
				// toRule() returns null for "text" rules and for any unknown type, so those rules
				// are skipped and never reach the class.
				if (rule == null)
					continue;
				Map<?, ?> r = (Map<?, ?>) ro;
				// The label and code are overwritten only when they are present; "field" and
				// "axles" rules already got the code through their constructors.
				if (r.get("label") != null)
					rule.label = (String) r.get("label");
				if (r.get("code") != null)
					rule.code = (String) r.get("code");
				// Only an actual true value inverts the rule; false, a missing value or a
				// non-Boolean leaves it as it is.
				if (Boolean.TRUE.equals(r.get("inverse")))
					rule.setInverse();
				vc.addRule(rule);
			}
		}
		return result;
	}

	private static VCRule toRule(Map<?, ?> r) {
		// String.valueOf turns a missing type into the text "null", which falls to default instead
		// of throwing.
		switch (String.valueOf(r.get("type"))) {
		case "field":
			return new VVRule(VehicleFieldsEnum.valueOf((String) r.get("field")), VCRuleOperation.valueOf((String) r.get("operation")),
					(String) r.get("code"), dbl(r, "value1"), dbl(r, "value2"));
		case "axlespacings": {
			// Each entry is a [min, max] pair in metres for one axle spacing; a missing list or a
			// non-number element throws here.
			List<?> mm = (List<?>) r.get("minmaxm");
			double[][] minMax = new double[mm.size()][];
			for (int i = 0; i < minMax.length; i++) {
				List<?> pair = (List<?>) mm.get(i);
				minMax[i] = new double[] { ((Number) pair.get(0)).doubleValue(), ((Number) pair.get(1)).doubleValue() };
			}
			return new VehicleClassificationBuilder.AxleSpacingsRule(minMax);
		}
		case "grouppattern": {
			List<?> axles = (List<?>) r.get("axlespergroup");
			int[] pattern = new int[axles.size()];
			for (int i = 0; i < pattern.length; i++)
				pattern[i] = ((Number) axles.get(i)).intValue();
			return new VehicleClassificationBuilder.GroupPatternRule(pattern);
		}
		case "axles":
			// Missing axle or group counts become 0, and missing spacings become 0.0.
			return new ObservationClassifier.AxleRule((String) r.get("code"), (String) r.get("label"), num(r, "minaxles").intValue(),
					num(r, "maxaxles").intValue(), num(r, "mingroups").intValue(), num(r, "maxgroups").intValue())
					.d1(dbl(r, "d1minm"), dbl(r, "d1maxm")).d2(dbl(r, "d2minm"), dbl(r, "d2maxm"));
		default:
			return null;
		}
	}

	private static Number num(Map<?, ?> m, String key) {
		Object v = m.get(key);
		// A string such as "5" is not a Number, so it reads as 0 just like a missing key.
		return v instanceof Number n ? n : 0;
	}

	private static double dbl(Map<?, ?> m, String key) {
		return num(m, key).doubleValue();
	}
}
