/*
 * Maps region keys to fully qualified names of registration lookup classes, each held as a plain
 * string rather than a class reference.
 */
package solvedex.gcfreader.config;

public enum VehicleRegistrationServices {
	nz("solvedex.gcfreader.extensions.nztransport.NZRightCar"), //NZ Transport Right Car service

	qld_au("solvedex.gcfreader.extensions.queensland.TMRVehicleRegistration"),
	nsw_au("solvedex.gcfreader.extensions.nsw.ServiceNSWVehicleRegistration"),;

	public final String className;

	VehicleRegistrationServices(String className) {
		this.className = className;
	}
}
