/*
 * Entry point to the stores: call init with a data directory, then ask for the region or plate
 * stores.
 */
package solvedex.gcod.db;

public interface ODDatabase {

	public void init(String dataDir) throws Exception;
	
	public PsODReports getPsODReports(String regionID) throws Exception;
	
	public PsVehicleRegistration getPsVehicleRegistration(String regionID) throws Exception;
	
	public PsPlateEvents getPsPlateEvents() throws Exception;

}
