package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A set of vehicle classes tried in the order they were added, plus the unclassified class that
 * takes every vehicle no other class matches.
 */
public class VehicleClassificationSystem {
	private final String id;
	private final String description;
	private String version;
	private final Map<Integer, VehicleClassification> classes = new LinkedHashMap<>();
	private final VehicleClassification unclassified;
	/** Axle regrouping the rules expect; null when the system does not regroup. */
	public ReGrouping reGrouping;

	public VehicleClassificationSystem(String id, String description, int unclassifiedID) {
		this.id = id;
		this.description = description;
		this.unclassified = new VehicleClassification(unclassifiedID, "UNC", "Unclassified");
		this.unclassified.addRule(new UnclassifiedRule());
		classes.put(unclassifiedID, unclassified);
	}

	/** Recomputes vehicle dimensions, such as axle groups, before the rules are applied. */
	public interface DimensionalRecomputation {
		void execute(Iterable<VehicleRec> vehicles);
	}

	public static class ReGrouping implements DimensionalRecomputation {
		private final Consumer<VehicleRec> operator;

		public ReGrouping(Consumer<VehicleRec> operator) {
			this.operator = operator;
		}

		public Consumer<VehicleRec> getOperator() {
			return operator;
		}

		@Override
		public void execute(Iterable<VehicleRec> vehicles) {
			for (VehicleRec v : vehicles) operator.accept(v);
		}
	}

	static class UnclassifiedRule extends VCRule {
		UnclassifiedRule() {
			label = "Unclassified";
			code = "UNC";
		}

		@Override
		public boolean test(VehicleRec vehicle) {
			return true;
		}

		@Override
		public boolean canMatchNumberOfAxles(int naxles) {
			return true;
		}

		@Override
		public String toString() {
			return "Not matched by any other class";
		}
	}

	public void setRegrouper(Consumer<VehicleRec> regrouper) {
		this.reGrouping = regrouper != null ? new ReGrouping(regrouper) : null;
	}

	public VehicleClassificationBuilder newBuilder() {
		return new VehicleClassificationBuilder(this);
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public VehicleClassification addVehicleClass(int classID) {
		return addVehicleClass(classID, Integer.toString(classID), "Class " + classID);
	}

	/**
	 * Adding the unclassified ID relabels the unclassified class instead of adding a class.
	 */
	public VehicleClassification addVehicleClass(int classID, String code, String description) {
		if (classID == unclassified.getID()) {
			unclassified.setCode(code);
			unclassified.setDescription(description);
			return unclassified;
		}
		VehicleClassification vc = new VehicleClassification(classID, code, description);
		classes.put(classID, vc);
		return vc;
	}

	public VehicleClassification getVehicleClass(int classID) {
		return classes.get(classID);
	}

	public VehicleClassification getUnclassified() {
		return unclassified;
	}

	/** Class IDs in ascending order, the unclassified ID included. */
	public List<Integer> getClassIDs() {
		List<Integer> result = new ArrayList<>(classes.keySet());
		Collections.sort(result);
		return result;
	}

	/** Classes in the order they are tried, without the unclassified class. */
	public List<VehicleClassification> getVehicleClasses() {
		List<VehicleClassification> result = new ArrayList<>(classes.values());
		result.remove(unclassified);
		return result;
	}

	public int size() {
		return classes.size();
	}

	public int getHighestClassID() {
		int result = 0;
		for (Integer id : classes.keySet()) result = Math.max(result, id);
		return result;
	}

	/** The rule of the first matching class, or the unclassified rule. */
	public VCRule getFirstMatch(VehicleRec veh) {
		for (VehicleClassification vc : classes.values()) {
			if (vc == unclassified) continue;
			VCRule r = vc.getFirstMatch(veh);
			if (r != null) return r;
		}
		return unclassified.getRule();
	}

	/** Every matching class, in the order they are tried. */
	public List<VehicleClassification> getAllMatches(VehicleRec veh) {
		List<VehicleClassification> result = new ArrayList<>();
		for (VehicleClassification vc : classes.values()) {
			if (vc != unclassified && vc.getFirstMatch(veh) != null) result.add(vc);
		}
		return result;
	}

	/** Regroups the axles when the system has a regrouper, then finds the first match. */
	public VCRule apply(VehicleRec veh) {
		if (reGrouping != null) reGrouping.getOperator().accept(veh);
		return getFirstMatch(veh);
	}

	@Override
	public String toString() {
		return description != null ? description : id;
	}
}
