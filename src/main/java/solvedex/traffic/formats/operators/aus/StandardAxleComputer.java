package solvedex.traffic.formats.operators.aus;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;

/**
 * Equivalent standard axles (ESA) of a vehicle by the Austroads fourth power law: the sum over
 * its axle groups of (group load / standard load)^4. The steer group is taken as single tyred,
 * the other groups as dual tyred.
 */
public class StandardAxleComputer extends VehicleRecComputedValue {
	public static final double SINGLE_AXLE_SINGLE_TYRE_KG = 5400;
	public static final double SINGLE_AXLE_DUAL_TYRE_KG = 8200;
	public static final double TANDEM_AXLE_DUAL_TYRE_KG = 13800;
	public static final double TRIAXLE_DUAL_TYRE_KG = 18500;
	public static final double QUADAXLE_DUAL_TYRE_KG = 22500;

	public StandardAxleComputer() {
		super(VehicleFieldsEnum.esal.name(), false, 8);
	}

	/** 0 for a vehicle without axle groups. */
	@Override
	public Double apply(VehicleRec veh) {
		double result = 0;
		if (veh.axleGroups == null) return result;
		for (int g = 0; g < veh.axleGroups.size(); g++) {
			AxleGroupRec group = (AxleGroupRec) veh.axleGroups.get(g);
			double load = group.massKg() / standardLoadKg(g, group.axlesInGroup.size());
			result += load * load * load * load;
		}
		return result;
	}

	public static double standardLoadKg(int groupIndex, int axles) {
		switch (axles) {
		case 1: return groupIndex == 0 ? SINGLE_AXLE_SINGLE_TYRE_KG : SINGLE_AXLE_DUAL_TYRE_KG;
		case 2: return TANDEM_AXLE_DUAL_TYRE_KG;
		case 3: return TRIAXLE_DUAL_TYRE_KG;
		default: return QUADAXLE_DUAL_TYRE_KG;
		}
	}
}
