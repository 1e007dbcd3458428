/*
 * Registration states; unknown is the state a new registration starts with.
 */
package solvedex.traffic.rego;

public enum VehicleRegistrationStatus {
	unknown,
	valid,
	invalid;
}
