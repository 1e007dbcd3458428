package solvedex.gcod.db;

import solvedex.traffic.rego.VehicleRegistration;

import java.util.function.Predicate;

public interface PsVehicleRegistration {

	/** Return a VehicleRegistration from the Licence Plate. */
	public VehicleRegistration getFromLicencePlate(String licencePlate);
	
	/** 
	 * Can be used to update records en masse.
	 */
	public VehicleRegistrationImporter getVehicleRegistrationImporter() throws Exception;

	/**
	 * The predicate is called once for each stored registration.
	 */
	public void getAll(Predicate<VehicleRegistration> converter) throws Exception;

	public void update(VehicleRegistration rec) throws Exception;

	public void delete(Iterable<String> licencePlates) throws Exception;

}
