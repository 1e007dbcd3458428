/*
 * Adapts a vehicle record to the registration interface, so plate or colour changes made here are
 * seen by anything else holding that record. The two set methods fill the registration in one
 * call; the other fields change one at a time through their setters.
 */
package solvedex.traffic.rego;

import solvedex.traffic.formats.VehicleRec;

/**
 * Registration backed by a vehicle record: plate, colour, wheelbase and axles are read from and
 * written to the vehicle; the other registration details are held here.
 */
public class VehicleRegistrationFromVehicleRec implements VehicleRegistration {
	private final VehicleRec veh;
	private int year;
	private String VIN, make, model, description, fuelType;
	private VehicleRegistrationStatus status = VehicleRegistrationStatus.unknown;
	private long lastUpdate;

	public VehicleRegistrationFromVehicleRec() {
		// Wraps a new record from createNoTZ(0, 0L), so this registration always has a record to
		// write to.
		this(VehicleRec.createNoTZ(0, 0L));
	}

	public VehicleRegistrationFromVehicleRec(VehicleRec veh) {
		this.veh = veh;
	}

	public VehicleRec getVehicle() {
		return veh;
	}

	public void set(String regionID, String licensePlate, String color, Integer year, String VIN, String make, String model) {
		// A null plate leaves the record's existing plate alone, while the fields set below are
		// always overwritten, even with null.
		if (licensePlate != null) veh.setLicensePlate(regionID, licensePlate);
		setRest(color, year, VIN, make, model);
	}

	public void set(VehicleRec.VehicleLicensePlate lp, String color, Integer year, String VIN, String make, String model) {
		if (lp != null) veh.setLicensePlate(lp.region, lp.value);
		setRest(color, year, VIN, make, model);
	}

	private void setRest(String color, Integer year, String VIN, String make, String model) {
		setColor(color);
		// A null year is stored as 0, the interface's value for unknown.
		this.year = year != null ? year : 0;
		this.VIN = VIN;
		setMakeAndModel(make, model);
	}

	public void setColor(String color) {
		veh.color = color;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setVIN(String VIN) {
		this.VIN = VIN;
	}

	public void setMakeAndModel(String make, String model) {
		this.make = make;
		this.model = model;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	public void setStatus(VehicleRegistrationStatus status) {
		this.status = status;
	}

	public void setLastUpdate(long time) {
		this.lastUpdate = time;
	}

	@Override
	public VehicleRec.VehicleLicensePlate getLicensePlate() {
		// Returns null instead of the record's plate when the record reports that it has none.
		return veh.hasLicensePlate() ? veh.getLicensePlate() : null;
	}

	@Override
	public String getColor() {
		return veh.color;
	}

	@Override
	public int getYear() {
		return year;
	}

	@Override
	public String getVIN() {
		return VIN;
	}

	@Override
	public String getMake() {
		return make;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getFuelType() {
		return fuelType;
	}

	@Override
	public double getWheelbase() {
		return veh.wheelbaseMeters;
	}

	@Override
	public int getNumberOfAxles() {
		// Counts the record's axle entries, so the result changes whenever the record's axle list
		// changes.
		return veh.axles.size();
	}

	@Override
	public VehicleRegistrationStatus getCurrentStatus() {
		return status;
	}

	@Override
	public long getLastUpdate() {
		return lastUpdate;
	}
}
