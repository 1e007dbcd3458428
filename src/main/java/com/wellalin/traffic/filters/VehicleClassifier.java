package com.wellalin.traffic.filters;

/**
 * A vehicle classification scheme with classes numbered 1 to getNumberOfClasses().
 */
public abstract class VehicleClassifier {

	public static final int UNKNOWN = 0;
	public static final int CAR = 1;
	public static final int TRUCK = 2;
	public static final int ERROR = 3;

	public static class VehicleClassRecord {
		public final int id;
		public final String name;
		/** UNKNOWN, CAR, TRUCK or ERROR */
		public final int carTruckError;

		public VehicleClassRecord(int id, String name, int carTruckError) {
			this.id = id;
			this.name = name;
			this.carTruckError = carTruckError;
		}

		public String getName() {
			return name;
		}
	}

	public abstract int getNumberOfClasses();

	public abstract VehicleClassRecord getVehicleClassRecord(int vehClass);

	/** UNKNOWN, CAR, TRUCK or ERROR for the class; classes outside the scheme are UNKNOWN. */
	public int isCarTruckError(int vehClass) {
		if (vehClass < 1 || vehClass > getNumberOfClasses())
			return UNKNOWN;
		return getVehicleClassRecord(vehClass).carTruckError;
	}
}
