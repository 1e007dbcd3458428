/*
 * Region-bound vehicle registration store for the SQL package. Its lookup and importer getter
 * return null, and its scan, update and delete do nothing.
 */
package solvedex.gcod.db.sql;

import solvedex.gcod.db.PsVehicleRegistration;
import solvedex.gcod.db.VehicleRegistrationImporter;
import solvedex.traffic.rego.VehicleRegistration;

import java.util.function.Predicate;

public class PsVehicleRegistrationImpl extends PsODImpl implements PsVehicleRegistration{

	public PsVehicleRegistrationImpl(ODSQLDatabase odsqlDatabase, String regionCode) {
		super(odsqlDatabase, regionCode);
	}

	@Override
	public VehicleRegistration getFromLicencePlate(String licencePlate) {
		return null;
	}

	@Override
	public VehicleRegistrationImporter getVehicleRegistrationImporter() throws Exception {
		return null;
	}

	@Override
	public void getAll(Predicate<VehicleRegistration> receiver) throws Exception {

	}

	@Override
	public void update(VehicleRegistration reg) throws Exception {

	}

	@Override
	public void delete(Iterable<String> licensePlates) throws Exception {

	}
}
