/*
 * Stores each region's vehicle registrations as one JSON file per licence plate, inside a "reg"
 * subdirectory of the region directory. Lookups, updates and full scans each build a
 * VehicleRegistrationCodec on a plate's file to read it or write it. Imports go through
 * VehicleRegistrationImporterImpl, which takes this object's directory and region. Plates are
 * upper-cased to form file names here, so a plate's file is the same whatever case the caller
 * passes.
 */
package solvedex.gcod.db.nosql;

import solvedex.gcod.db.PsVehicleRegistration;
import solvedex.gcod.db.VehicleRegistrationImporter;
import solvedex.traffic.rego.VehicleRegistration;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

public class PsVehicleRegistrationImpl implements PsVehicleRegistration {
	private final String regionCode;
	private final File regionDir, registrationsDir;

	public PsVehicleRegistrationImpl(File regionDir, String regionCode) {
		// The lower-cased code is passed to every codec, so each decoded registration carries this
		// region.
		this.regionCode = regionCode.toLowerCase();
		this.regionDir = regionDir;
		// mkdir creates only the last level and its result is ignored, so a directory that already
		// exists is not an error.
		this.regionDir.mkdir();
		this.registrationsDir = new File(regionDir, "reg");
		this.registrationsDir.mkdir();
	}

	public String getRegion() {
		return regionCode;
	}

	public File getRegionRegistrationsDir() {
		return registrationsDir;
	}

	protected File getVehicleRegistrationFile(String LP) {
		return fileInDir(getRegionRegistrationsDir(), LP.toUpperCase());
	}

	/**
	 * Throws IllegalArgumentException unless the file lands directly inside dir after normalizing.
	 * For example, "../X" resolves to dir's parent and "A/B" to the subdirectory A, so both throw.
	 */
	private static File fileInDir(File dir, String name) {
		File f = new File(dir, name);
		Path base = dir.toPath().toAbsolutePath().normalize();
		Path parent = f.toPath().toAbsolutePath().normalize().getParent();
		if (parent == null || !parent.equals(base))
			throw new IllegalArgumentException("Invalid licence plate: " + name);
		return f;
	}

	@Override
	public VehicleRegistration getFromLicencePlate(String LP) {
		File f = getVehicleRegistrationFile(LP);
		VehicleRegistrationCodec codec = new VehicleRegistrationCodec(f, getRegion());
		// The codec returns null when the plate has no file.
		return codec.get();
	}

	@Override
	public VehicleRegistrationImporter getVehicleRegistrationImporter() throws Exception {
		return new VehicleRegistrationImporterImpl(this);
	}

	@Override
	public void getAll(Predicate<VehicleRegistration> receiver) throws Exception {
		int count = 0;
		File[] fs = getRegionRegistrationsDir().listFiles();
		// Subdirectories are skipped, and files come in whatever order listFiles gives. The scan
		// stops at the first registration the receiver answers false to.
		for (File f : fs) {
			if (f.isFile()) {
				VehicleRegistrationCodec codec = new VehicleRegistrationCodec(f, getRegion());
				VehicleRegistration reg = codec.get();
				count++;
				if (!receiver.test(reg))
					break;
			}
		}
	}

	@Override
	public void update(VehicleRegistration reg) throws Exception {
		File f = getVehicleRegistrationFile(reg.getLicensePlate().value);
		VehicleRegistrationCodec codec = new VehicleRegistrationCodec(f, getRegion());
		codec.accept(reg);
	}

	@Override
	public void delete(Iterable<String> licensePlates) throws Exception {
		for (String LP : licensePlates) {
			File f = getVehicleRegistrationFile(LP);
			// The file moves to a "reg_removed" directory beside "reg" under the region directory,
			// keeping its upper-cased name.
			File toFile = new File(new File(getRegionRegistrationsDir().getParentFile(), "reg_removed"), LP.toUpperCase());
			f.renameTo(toFile);
		}
	}
}
