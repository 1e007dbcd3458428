package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A vehicle class with its rules. With rule grouping on (the default), rules that share a code
 * form one group whose rules must all match, and the class matches when any group does; a rule
 * without a code is a group of its own. With rule grouping off, every rule must match.
 */
public class VehicleClassification extends VehicleClassificationDefinition implements Iterable<VCRule> {
	private final List<VCRule> rules = new ArrayList<>();
	private boolean ruleGroup = true;
	public final DefaultValues defaultValues = new DefaultValues();

	/** Typical values for vehicles of the class; 0 means not known. */
	public static class DefaultValues {
		public double PCU;
		public double massKg;
		public double axlesPerVehicle;
		public double ESAL;
		public double truckPct;
		public double totalOverhangM;
	}

	public VehicleClassification(int ID) {
		super(ID);
	}

	public VehicleClassification(int ID, String code, String description) {
		super(ID, code, description);
	}

	public VCRule addRule(VCRule rule) {
		rule.setVehicleClass(this);
		rules.add(rule);
		return rule;
	}

	public void setRuleGroup(boolean ruleGroup) {
		this.ruleGroup = ruleGroup;
	}

	public boolean isRuleGroup() {
		return ruleGroup;
	}

	/** The first rule, or null for a class without rules. */
	public VCRule getRule() {
		return rules.isEmpty() ? null : rules.get(0);
	}

	@Override
	public Iterator<VCRule> iterator() {
		return rules.iterator();
	}

	/** The first rule of the first matching group, or null when the class does not match. */
	public VCRule getFirstMatch(VehicleRec veh) {
		List<VCRule> group = firstGroupWhere(r -> r.matches(veh));
		return group == null ? null : group.get(0);
	}

	/** False when no group of rules can all pass a vehicle with this many axles. */
	public boolean canMatchNumberOfAxles(int naxles) {
		return firstGroupWhere(r -> r.canMatchNumberOfAxles(naxles)) != null;
	}

	/** The first group whose every rule passes the test; with rule grouping off all rules are one group. */
	private List<VCRule> firstGroupWhere(Predicate<VCRule> test) {
		if (rules.isEmpty()) return null;
		if (!ruleGroup) return rules.stream().allMatch(test) ? rules : null;
		Map<Object, List<VCRule>> groups = new LinkedHashMap<>();
		for (VCRule r : rules) {
			groups.computeIfAbsent(r.code != null ? r.code : new Object(), k -> new ArrayList<>()).add(r);
		}
		for (List<VCRule> group : groups.values()) {
			if (group.stream().allMatch(test)) return group;
		}
		return null;
	}
}
