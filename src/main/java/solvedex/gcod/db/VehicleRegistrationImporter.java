/*
 * Takes VehicleRegistration records through test and can be closed in try-with-resources.
 */
package solvedex.gcod.db;

import solvedex.traffic.rego.VehicleRegistration;

import java.util.function.Predicate;

public interface VehicleRegistrationImporter extends Predicate<VehicleRegistration>, AutoCloseable {
}
