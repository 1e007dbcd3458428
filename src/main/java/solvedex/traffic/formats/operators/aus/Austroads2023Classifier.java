package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Austroads 2023 classification. Level 3 keeps the twelve 1994 classes, but three single
 * axles behind the prime mover spaced 2.1 m to 2.5 m apart count as one wide-spread tri-axle
 * group. The level 4 code is the level 3 class times 100 plus the number of axles.
 */
public class Austroads2023Classifier extends Austroads94Classifier {
	public static final double WIDE_GROUP_SPACING_M = 2.5;
	public final Austroads2023Options options = new Austroads2023Options();
	private final Class15 bicycle = new Class15(this);

	public static class Austroads2023Options {
		/**
		 * Road traffic only: every short two-axle vehicle is class 1. Otherwise two-axle vehicles
		 * with bicycle spacing are left unclassified.
		 */
		public boolean isRoad = false;
	}

	public Austroads2023Classifier() {
		super(0, "austroads2023", "Austroads 2023", CAR_MAX_WHEELBASE_M, null);
		vehicleClasses.setRegrouper(createGrouper());
	}

	public Consumer<VehicleRec> createGrouper() {
		return this::group;
	}

	private void group(VehicleRec veh) {
		int n = veh.axles.size();
		List<int[]> groups = new ArrayList<>();
		int from = 0;
		for (int a = 1; a <= n; a++) {
			if (a == n || veh.axles.get(a).aspaceMeters >= GROUP_SPACING_M) {
				groups.add(new int[] { from, a - 1 });
				from = a;
			}
		}
		for (int g = 2; g + 2 < groups.size(); g++) {
			int a = groups.get(g)[0];
			if (isSingle(groups, g) && isSingle(groups, g + 1) && isSingle(groups, g + 2)
					&& veh.axles.get(a + 1).aspaceMeters < WIDE_GROUP_SPACING_M
					&& veh.axles.get(a + 2).aspaceMeters < WIDE_GROUP_SPACING_M) {
				groups.set(g, new int[] { a, a + 2 });
				groups.remove(g + 1);
				groups.remove(g + 1);
			}
		}
		veh.axleGroups = null;
		try {
			for (int[] g : groups) veh.addGroup(g[0], g[1]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isSingle(List<int[]> groups, int g) {
		return groups.get(g)[0] == groups.get(g)[1];
	}

	@Override
	public VCRule get(VehicleRec veh) {
		VCRule rule = super.get(veh);
		if (!options.isRoad && rule.vehClassID() == 1 && bicycle.test(veh)) return vehicleClasses.getUnclassified().getRule();
		return rule;
	}

	/** The level 4 code, after regrouping; 0 for an unclassified vehicle. */
	public int getValue(VehicleRec veh) {
		VCRule rule = get(veh);
		int level3 = rule.vehClassID();
		if (level3 == vehicleClasses.getUnclassified().getID()) return 0;
		return level3 * 100 + Math.min(99, veh.axles.size());
	}
}
