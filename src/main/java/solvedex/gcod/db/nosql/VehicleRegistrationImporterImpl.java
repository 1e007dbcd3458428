/*
 * Imports registrations one at a time by writing each one to its plate's JSON file, in the parent
 * store's registrations directory, through VehicleRegistrationCodec. test returns false for a
 * registration with no plate and true after writing it. Unlike the parent store, it uses the plate
 * as given, without upper-casing it.
 */
package solvedex.gcod.db.nosql;

import solvedex.gcod.db.VehicleRegistrationImporter;
import solvedex.traffic.rego.VehicleRegistration;

import java.io.File;
import java.nio.file.Path;

public class VehicleRegistrationImporterImpl implements VehicleRegistrationImporter {
	private final PsVehicleRegistrationImpl parent;

	public VehicleRegistrationImporterImpl(PsVehicleRegistrationImpl p) {
		parent = p;
	}

	@Override
	public boolean test(VehicleRegistration t) {
		if (t.getLicensePlate() == null)
			return false;
		File f = fileInDir(parent.getRegionRegistrationsDir(), t.getLicensePlate().value);
		VehicleRegistrationCodec codec = new VehicleRegistrationCodec(f, parent.getRegion());
		codec.accept(t);
		return true;
	}

	/**
	 * Throws IllegalArgumentException for any plate whose file would not sit directly inside dir,
	 * for example "../X".
	 */
	private static File fileInDir(File dir, String name) {
		File f = new File(dir, name);
		Path base = dir.toPath().toAbsolutePath().normalize();
		Path p = f.toPath().toAbsolutePath().normalize().getParent();
		if (p == null || !p.equals(base))
			throw new IllegalArgumentException("Invalid licence plate: " + name);
		return f;
	}

	/**
	 * Holds only a reference to the parent store, so closing has nothing to release.
	 */
	@Override
	public void close() throws Exception {

	}
}
