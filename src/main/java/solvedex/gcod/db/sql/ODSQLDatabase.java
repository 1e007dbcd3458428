/*
 * Hands out the SQL package's store objects. Each getter builds a new instance bound to this
 * database and, for reports and registrations, a region code. init does nothing.
 */
package solvedex.gcod.db.sql;

import solvedex.gcod.db.ODDatabase;
import solvedex.gcod.db.PsODReports;
import solvedex.gcod.db.PsPlateEvents;
import solvedex.gcod.db.PsVehicleRegistration;

public class ODSQLDatabase implements ODDatabase{
	@Override
	public void init(String ODDir) throws Exception {
	}

	@Override
	public PsODReports getPsODReports(String regionCode) throws Exception {
		return new PsODReportsImpl(this, regionCode);
	}

	@Override
	public PsVehicleRegistration getPsVehicleRegistration(String regionCode) throws Exception {
		// A new object is built on every call, and none is cached.
		return new PsVehicleRegistrationImpl(this, regionCode);
	}

	@Override
	public PsPlateEvents getPsPlateEvents() throws Exception {
		return new PsPlateEventsImpl(this);
	}
}
