/*
 * Writes a VehicleClassificationSystem to a PrintWriter in one of three formats chosen by name.
 * The "json" format builds org.json.simple objects through the two toJSON overloads and writes
 * lengths and masses in metres and kilograms, so the output matches what the decoder reads. The
 * two HTML tables use describe(), which converts lengths, masses and speeds for US customary
 * units. All three formats list the classes from classes(), which leaves the unclassified class
 * out.
 */
package solvedex.formats.io;

import solvedex.traffic.classification.SpacingAxleGrouper;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VVRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationBuilder;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.operators.ObservationClassifier;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a classification system: "json" (read back by ObservationClassifierJSONDecoder, values in
 * metres and kilograms), "byclasshtml" (a table of the classes and their rules) or "byaxlehtml"
 * (the classes a vehicle of each number of axles can fall in). HTML values are in the given units.
 */
public class ObservationClassifierPrinter {

	/**
	 * 1 / 0.3048 is about 3.28084 feet in a metre.
	 */
	private static final double FEET_PER_METRE = 1 / 0.3048;
	private static final double POUNDS_PER_KG = 2.20462262;

	@SuppressWarnings("unchecked")
	public static void print(String format, VehicleClassificationSystem system, UnitsUsed.SystemOfUnits units, PrintWriter out) {
		switch (format) {
		case "json": {
			JSONObject json = new JSONObject();
			json.put("id", system.getId());
			json.put("description", system.getDescription());
			json.put("version", system.getVersion());
			// The unclassified class is written without defaults or rules, so only its ID, code
			// and description are stored.
			json.put("unclassified", toJSON(system.getUnclassified(), false));
			// Regrouping is written only when its operator is a SpacingAxleGrouper; with any other
			// grouper the output has no "regroup" key, and the decoder then sets none.
			if (system.reGrouping != null && system.reGrouping.getOperator() instanceof SpacingAxleGrouper g) {
				JSONObject regroup = new JSONObject();
				regroup.put("groupspacing", g.groupSpacingM);
				regroup.put("carmaxwheelbase", g.carMaxWheelbaseM);
				regroup.put("carcommonwheelbase", g.carCommonWheelbaseM);
				json.put("regroup", regroup);
			}
			JSONArray classes = new JSONArray();
			// The unclassified class is written under its own key, so classes() leaves it out of
			// this list.
			for (VehicleClassification vc : classes(system))
				classes.add(toJSON(vc, true));
			json.put("classes", classes);
			out.println(json.toJSONString());
			break;
		}
		case "byclasshtml":
			out.println("<table class=\"classrules\"><tr><th>Class</th><th>Code</th><th>Description</th><th>Rules</th></tr>");
			for (VehicleClassification vc : classes(system)) {
				List<String> rules = new ArrayList<>();
				for (VCRule r : vc)
					rules.add(RawTrafficDataFileHTMLEncoder.html(describe(r, units)));
				out.println("<tr><td>" + vc.getID() + "</td><td>" + RawTrafficDataFileHTMLEncoder.html(vc.getCode()) + "</td><td>"
						+ RawTrafficDataFileHTMLEncoder.html(vc.getDescription()) + "</td><td>" + String.join("<br>", rules) + "</td></tr>");
			}
			out.println("</table>");
			break;
		case "byaxlehtml":
			out.println("<table class=\"axlerules\"><tr><th>Axles</th><th>Classes</th></tr>");
			// The table covers vehicles with 1 to 12 axles only, and a count that no class can
			// match gets no row.
			for (int n = 1; n <= 12; n++) {
				List<String> names = new ArrayList<>();
				for (VehicleClassification vc : classes(system)) {
					if (vc.canMatchNumberOfAxles(n))
						names.add(vc.getID() + " " + RawTrafficDataFileHTMLEncoder.html(vc.getCode()));
				}
				if (!names.isEmpty())
					out.println("<tr><td>" + n + "</td><td>" + String.join("<br>", names) + "</td></tr>");
			}
			out.println("</table>");
			break;
		default:
			// An unknown format throws before anything is written or flushed.
			throw new IllegalArgumentException("Unknown classification print format " + format);
		}
		// The flush sends the buffered output on to the underlying stream for every format that
		// succeeds.
		out.flush();
	}

	/** The classes of the system by ID, without the unclassified class. */
	private static List<VehicleClassification> classes(VehicleClassificationSystem system) {
		List<VehicleClassification> result = new ArrayList<>();
		for (int id : system.getClassIDs()) {
			// The unclassified class is recognised by its ID alone.
			if (id != system.getUnclassified().getID())
				result.add(system.getVehicleClass(id));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject toJSON(VehicleClassification vc, boolean withRules) {
		JSONObject json = new JSONObject();
		json.put("id", vc.getID());
		json.put("code", vc.getCode());
		json.put("description", vc.getDescription());
		// With withRules false, only the ID, code and description are written, which is the shape
		// used for the unclassified class.
		if (!withRules)
			return json;
		json.put("rulegroup", vc.isRuleGroup());
		JSONObject d = new JSONObject();
		d.put("pcu", vc.defaultValues.PCU);
		d.put("masskg", vc.defaultValues.massKg);
		d.put("axles", vc.defaultValues.axlesPerVehicle);
		d.put("esal", vc.defaultValues.ESAL);
		d.put("truckpct", vc.defaultValues.truckPct);
		d.put("overhangm", vc.defaultValues.totalOverhangM);
		json.put("defaults", d);
		JSONArray rules = new JSONArray();
		for (VCRule r : vc)
			rules.add(toJSON(r));
		json.put("rules", rules);
		return json;
	}

	@SuppressWarnings("unchecked")
	private static JSONObject toJSON(VCRule r) {
		JSONObject json = new JSONObject();
		json.put("code", r.code);
		json.put("label", r.label);
		// The inverse flag is always written, but the decoder applies it only when it is true.
		json.put("inverse", r.isInverse());
		if (r instanceof VVRule v) {
			json.put("type", "field");
			json.put("field", v.field.name());
			json.put("operation", v.operation.name());
			json.put("value1", v.value1);
			json.put("value2", v.value2);
		} else if (r instanceof VehicleClassificationBuilder.AxleSpacingsRule s) {
			json.put("type", "axlespacings");
			JSONArray mm = new JSONArray();
			for (double[] m : s.minMaxM) {
				JSONArray pair = new JSONArray();
				pair.add(m[0]);
				pair.add(m[1]);
				mm.add(pair);
			}
			json.put("minmaxm", mm);
		} else if (r instanceof VehicleClassificationBuilder.GroupPatternRule g) {
			json.put("type", "grouppattern");
			JSONArray axles = new JSONArray();
			for (int n : g.axlesPerGroup)
				axles.add(n);
			json.put("axlespergroup", axles);
		} else if (r instanceof ObservationClassifier.AxleRule a) {
			json.put("type", "axles");
			json.put("minaxles", a.minAxles);
			json.put("maxaxles", a.maxAxles);
			json.put("mingroups", a.minGroups);
			json.put("maxgroups", a.maxGroups);
			json.put("d1minm", a.d1MinM);
			json.put("d1maxm", a.d1MaxM);
			json.put("d2minm", a.d2MinM);
			json.put("d2maxm", a.d2MaxM);
		} else {
			// Rule types not handled above are written as their text alone, and the decoder drops
			// them when reading back.
			json.put("type", "text");
			json.put("text", r.toString());
		}
		return json;
	}

	/** The rule in words, with lengths and masses in the units. */
	static String describe(VCRule r, UnitsUsed.SystemOfUnits units) {
		// Any units value other than uscustomary keeps metric units and a factor of 1.
		boolean us = units == UnitsUsed.SystemOfUnits.uscustomary;
		String text;
		if (r instanceof VVRule v) {
			double f = 1;
			String unit = "";
			switch (v.field) {
			case length: case wbase: case overhang: case width: case height:
				f = us ? FEET_PER_METRE : 1;
				unit = us ? " ft" : " m";
				break;
			case mass: case masstare: case masslegal:
				f = us ? POUNDS_PER_KG : 1;
				unit = us ? " lb" : " kg";
				break;
			case speed:
				unit = us ? " mph" : " km/h";
				// Speeds go from km/h to mph by dividing by 1.609344, so 100 km/h prints as 62.137
				// mph.
				f = us ? 1 / 1.609344 : 1;
				break;
			default:
				break;
			}
			// For example, a length of 100 m in US units gives 100 × 3.28084 = 328.084, printed as
			// "328.084 ft"; the second value is shown, after "..", only for the "between"
			// operation.
			String values = GCTextFormat.number(v.value1 * f) + (v.operation.name().equals("between") ? ".." + GCTextFormat.number(v.value2 * f) : "");
			text = v.field.name() + " " + v.operation.getSymbol() + " " + values + unit;
		} else if (r instanceof VehicleClassificationBuilder.AxleSpacingsRule s && us) {
			// There is one more axle than spacings: the pairs [1, 2] and [3, 4] give "3 axles:
			// 3.281-6.562 9.843-13.123 ft".
			StringBuilder sb = new StringBuilder().append(s.minMaxM.length + 1).append(" axles:");
			for (double[] mm : s.minMaxM)
				sb.append(' ').append(GCTextFormat.number(mm[0] * FEET_PER_METRE)).append('-').append(GCTextFormat.number(mm[1] * FEET_PER_METRE));
			text = sb.append(" ft").toString();
		} else
			text = r.toString();
		// An inverted rule is wrapped whole, giving "not (…)".
		if (r.isInverse())
			text = "not (" + text + ")";
		// When the rule has a label, it comes first, before the text and the inverse wrapping
		// shown above.
		return r.label != null ? r.label + ": " + text : text;
	}
}
