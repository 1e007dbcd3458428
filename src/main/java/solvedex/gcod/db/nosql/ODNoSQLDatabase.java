/*
 * ODDatabase backed by the file system. init records the data directory, and each region's data
 * lives under dataDir/regions/<lower-cased region ID>. The report store is built without the
 * region ID, and the plate-event store is handed this database. Call init before getDir or
 * getRegionIDs, because with a null parent the regions directory resolves against the working
 * directory.
 */
package solvedex.gcod.db.nosql;

import solvedex.gcod.db.ODDatabase;
import solvedex.gcod.db.PsODReports;
import solvedex.gcod.db.PsPlateEvents;
import solvedex.gcod.db.PsVehicleRegistration;
import solvedex.gcod.io.LicensePlateEventFile;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ODNoSQLDatabase implements ODDatabase {

	private File parentDir;
	
	@Override
	public void init(String dataDir) throws Exception {
		this.parentDir = new File(dataDir);
	}

	@Override
	public PsODReports getPsODReports(String regionID) throws Exception {
		return new PsODReportsImpl();
	}

	@Override
	public PsPlateEvents getPsPlateEvents() throws Exception {
		return new PsPlateEventsImpl(this);
	}

	@Override
	public PsVehicleRegistration getPsVehicleRegistration(String regionID)
			throws Exception {
		File regionDir = getDir(regionID);
		return new PsVehicleRegistrationImpl(regionDir, regionID);
	}


	public File getDir(String regionID) {
		// The region ID is lower-cased, and mkdirs creates the directory on first lookup, so
		// asking for a new region also creates its folder.
		File result = new File(getRegionsDir(), regionID.toLowerCase());
		result.mkdirs();
		return result;
	}

	public List<String> getRegionIDs() {
		File regions = getRegionsDir();
		List<String> result = new ArrayList();
		// Lists only subdirectories, so stray files in the regions folder are not taken as
		// regions.
		if (regions.exists())
			for (File f:regions.listFiles())
				if (f.isDirectory())
					result.add(f.getName());
		return result;
	}

	private File getRegionsDir() {
		return new File(this.parentDir,"regions");
	}
	
	
	/**
	 * Predicate that appends each plate-bearing observation to the event file with its station ID.
	 * It counts every observation in count and those without a plate in noPlate, skipping the
	 * latter. An IOException is wrapped in a RuntimeException because Predicate.test cannot throw
	 * checked exceptions.
	 */
	static class NumberPlateEventLoader implements Predicate<VehicleRec> {
		private final String stationID;
		private final LicensePlateEventFile ef;
		int count = 0;
		int noPlate = 0;
		NumberPlateEventLoader(String stationID, LicensePlateEventFile getEf) {
			this.stationID = stationID;
			this.ef = getEf;
		}

		@Override
		public boolean test(VehicleRec obs) {
			count++;
			if (!obs.hasLicensePlate()) {
				noPlate++;
				return true;
			}
			try {
				ef.append(stationID, obs);
				return true;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

}
