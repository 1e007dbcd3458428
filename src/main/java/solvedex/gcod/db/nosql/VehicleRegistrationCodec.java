/*
 * Maps one VehicleRegistration to and from a JSON object in a single file. accept builds a map and
 * writes it with JSONUtils.store, and get reads it back with JSONUtils.fileToJSONObj into a
 * VehicleRegistrationFromVehicleRec. The region is not kept in the file but comes from the
 * constructor, and the last-update time comes from the file's modification time. Checked
 * exceptions from the JSON calls are rethrown wrapped in RuntimeException.
 */
package solvedex.gcod.db.nosql;

import solvedex.JSONUtils;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.rego.VehicleRegistration;
import solvedex.traffic.rego.VehicleRegistrationFromVehicleRec;
import solvedex.traffic.rego.VehicleRegistrationStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class VehicleRegistrationCodec implements Consumer<VehicleRegistration>, Supplier<VehicleRegistration> {
	private final File source;
	private final String regionID;

	public VehicleRegistrationCodec(File f, String regionID) {
		this.source = f;
		this.regionID = regionID;
	}

	@Override
	public VehicleRegistration get() {
		// A missing file means no registration, not an error.
		if (!source.exists())
			return null;
		Map map = null;
		try {
			map = JSONUtils.fileToJSONObj(source);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		VehicleRegistrationFromVehicleRec result = new VehicleRegistrationFromVehicleRec();
		// Going through toString then parseInt accepts the year stored either as a number or as a
		// string. A missing year gives null.
		Object year = map.get("year");
		Object wbase = map.get("wbase");
		Object naxles = map.get("naxles");
		result.set(
				regionID, (String) map.get("lp"),
				(String) map.get("color"), (year != null) ? Integer.parseInt(year.toString()) : null,
				(String) map.get("vin"), (String) map.get("make"), (String) map.get("model")
		);

		// The status key must be present and hold the exact name of a VehicleRegistrationStatus
		// constant, or this line throws.
		result.setStatus(VehicleRegistrationStatus.valueOf(map.get("status").toString()));
		result.setLastUpdate(source.lastModified());
		return result;
	}

	@Override
	public void accept(VehicleRegistration v) {
		Map<String, Object> map = new HashMap<>();
		VehicleRec.VehicleLicensePlate lp = v.getLicensePlate();
		map.put("lp", (lp != null) ? lp.value : null);
		map.put("color", v.getColor());
		// Only a positive year is written, so a year of 0 is left out and reads back as null.
		if (v.getYear() > 0)
			map.put("year", v.getYear());
		map.put("vin", v.getVIN());
		map.put("make", v.getMake());
		map.put("model", v.getModel());
		map.put("status", v.getCurrentStatus().toString());
		map.put("fueltype", v.getFuelType());
		map.put("wbase", v.getWheelbase());
		map.put("naxles", v.getNumberOfAxles());
		try {
			JSONUtils.store(map, source);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
