// Stand-in for the outside org.austroads.wimnet library: the Austroads 1994 12-bin vehicle classification.
package org.austroads.wimnet;

import com.wellalin.traffic.filters.VehicleClassifier;

public class AustroadsClassifier extends VehicleClassifier {

	private static final VehicleClassRecord[] CLASSES = {
		new VehicleClassRecord(1, "Short vehicle", CAR),
		new VehicleClassRecord(2, "Short vehicle towing", CAR),
		new VehicleClassRecord(3, "Two axle truck or bus", TRUCK),
		new VehicleClassRecord(4, "Three axle truck or bus", TRUCK),
		new VehicleClassRecord(5, "Four axle truck", TRUCK),
		new VehicleClassRecord(6, "Three axle articulated", TRUCK),
		new VehicleClassRecord(7, "Four axle articulated", TRUCK),
		new VehicleClassRecord(8, "Five axle articulated", TRUCK),
		new VehicleClassRecord(9, "Six axle articulated", TRUCK),
		new VehicleClassRecord(10, "B double", TRUCK),
		new VehicleClassRecord(11, "Double road train", TRUCK),
		new VehicleClassRecord(12, "Triple road train", TRUCK) };

	@Override
	public int getNumberOfClasses() {
		return CLASSES.length;
	}

	@Override
	public VehicleClassRecord getVehicleClassRecord(int vehClass) {
		return CLASSES[vehClass - 1];
	}

	/**
	 * The class of a vehicle from its axle spacings in metres, front to back: the axle count is one more than the
	 * spacings, and axles less than 2.1 m apart form one group. 0 when there are fewer than two axles.
	 */
	public int classify(double[] spacingsM) {
		int axles = spacingsM.length + 1, groups = 1;
		for (double s : spacingsM)
			if (s >= 2.1) groups++;
		if (axles < 2) return 0;
		double d1 = spacingsM[0], d2 = axles > 2 ? spacingsM[1] : 0;
		if (axles == 2) return d1 <= 3.2 ? 1 : 3;
		if (groups == 3 && axles <= 5 && d1 >= 2.1 && d1 <= 3.2 && d2 >= 2.1) return 2;
		if (groups <= 2) return axles == 3 ? 4 : 5;
		if (axles <= 6) return axles + 3;
		return groups == 3 ? 9 : groups == 4 ? 10 : groups <= 6 ? 11 : 12;
	}
}
