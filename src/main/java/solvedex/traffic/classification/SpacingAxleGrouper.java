package solvedex.traffic.classification;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;

/**
 * Regroups the axles of a vehicle: an axle closer than the group spacing to the axle ahead of it
 * joins that axle's group.
 */
public class SpacingAxleGrouper implements Consumer<VehicleRec>, VehicleSeparationDistances {
	public final double groupSpacingM;
	public final double carMaxWheelbaseM;
	public final double carCommonWheelbaseM;

	public SpacingAxleGrouper(double groupSpacingM, double carMaxWheelbaseM, double carCommonWheelbaseM) {
		this.groupSpacingM = groupSpacingM;
		this.carMaxWheelbaseM = carMaxWheelbaseM;
		this.carCommonWheelbaseM = carCommonWheelbaseM;
	}

	@Override
	public void accept(VehicleRec veh) {
		veh.axleGroups = null;
		int n = veh.axles.size();
		int from = 0;
		for (int a = 1; a <= n; a++) {
			if (a == n || veh.axles.get(a).aspaceMeters >= groupSpacingM) {
				try {
					veh.addGroup(from, a - 1);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				from = a;
			}
		}
	}

	@Override
	public double getCarMaxWheelbaseM() {
		return carMaxWheelbaseM;
	}

	@Override
	public double getCarCommonWheelbaseM() {
		return carCommonWheelbaseM;
	}
}
