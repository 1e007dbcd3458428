package com.wellalin.traffic.common;

/**
 * Groups the axles of a vehicle: an axle closer to the axle ahead than the group spacing joins
 * that axle's group.
 */
public class AxleGroupClassifier {

	private static final AxleGroupClassifier DEFAULT = new AxleGroupClassifier(2.1);

	private final double maxGroupSpacing;

	public AxleGroupClassifier(double maxGroupSpacingMetres) {
		this.maxGroupSpacing = maxGroupSpacingMetres;
	}

	public static AxleGroupClassifier getDefault() {
		return DEFAULT;
	}

	public void reGroup(Vehicle veh) {
		veh.clearGroups();
		Vehicle.AxleGroup group = null;
		for (int i = 0; i < veh.numberOfAxles(); i++) {
			Vehicle.Axle axle = veh.getAxle(i);
			if (group == null || axle.getSpacing() >= maxGroupSpacing) {
				group = new Vehicle.AxleGroup();
				veh.addGroup(group);
			}
			group.addAxle(axle);
		}
	}
}
