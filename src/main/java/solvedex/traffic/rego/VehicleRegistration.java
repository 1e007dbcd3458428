package solvedex.traffic.rego;

import solvedex.traffic.formats.VehicleRec;

/**
 * Registration details of one vehicle, keyed by its licence plate.
 */
public interface VehicleRegistration {
	VehicleRec.VehicleLicensePlate getLicensePlate();
	String getColor();
	/** 0 when not known. */
	int getYear();
	String getVIN();
	String getMake();
	String getModel();
	String getDescription();
	String getFuelType();
	double getWheelbase();
	int getNumberOfAxles();
	VehicleRegistrationStatus getCurrentStatus();
	long getLastUpdate();
}
