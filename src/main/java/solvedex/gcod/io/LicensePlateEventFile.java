/*
 * Keeps a per-plate log of sightings as comma-separated lines. append turns a vehicle seen at a
 * station into one line and adds it to the file the supplied function picks for that plate;
 * getEvents reads such a file back into LicensePlateEvent objects. Each line holds date, time,
 * upper-cased station ID, axle count, wheelbase in millimetres and vehicle ID, and getEvents reads
 * the fields by those positions. The plate is not written into the lines, so getEvents recovers it
 * from the file name.
 */
package solvedex.gcod.io;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcod.LicensePlateEvent;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class LicensePlateEventFile {
	static final char DELIM = ',';
	private final Function<VehicleRec.VehicleLicensePlate, File> f;

	public LicensePlateEventFile(Function<VehicleRec.VehicleLicensePlate, File> f) {
		this.f = f;
	}

	/**
	 * Sums the axle spacings in metres and rounds to whole millimetres. Spacings of 1.2 and 2.45
	 * give 3.65, which becomes 3650.
	 */
	private int getWBaseMM(VehicleRec veh) {
		double M = 0;
		for (AxleRec a : veh.axles) {
			M += a.aspaceMeters;
		}
		return (int) Math.rint(M * 1000);
	}

	public void append(String stationID, VehicleRec veh) throws IOException {
		// compute line
		StringBuilder line = new StringBuilder();
		// date, time, station, axles, wheelbase (mm), vehicle id
		line.append(RawFmtUtils.ISO8601_DATEONLY_format(veh.getTime()));
		line.append(DELIM);
		line.append(RawFmtUtils.ISO8601_TIMEONLY_format(veh.getTime()));
		line.append(DELIM);
		// A null station leaves an empty field, so the later columns keep their positions.
		if (stationID != null)
			line.append(stationID.toUpperCase());
		line.append(DELIM);
		line.append(veh.naxles());
		line.append(DELIM);
		line.append(getWBaseMM(veh));
		line.append(DELIM);
		line.append(VehicleFieldsEnum.vehicleid.getNumber(veh));
		// A vehicle with no plate has its line built but written nowhere.
		if (veh.hasLicensePlate()) {
			File file = f.apply(veh.getLicensePlate());
			// out to file
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			try {
				out.println(line.toString());
			} finally {
				out.close();
			}
		}
	}

	public static List<LicensePlateEvent> getEvents(File f) throws IOException {
		List<LicensePlateEvent> result = new ArrayList<>();
		if (!f.exists())
			return result;
		// The plate is the file name minus its last four characters, so ABC123.csv gives ABC123.
		String licensePlate = f.getName().substring(0, f.getName().length() - 4);
		List<String> lines = CopyUtils.loadStrings(f);
		for (String line : lines) {
			String[] fields = RawFmtUtils.split(line, DELIM);
			long time = RawFmtUtils.parseUniversalDateTime23(fields[0] + " " + fields[1]);
			VehicleRec veh = VehicleRec.createNoTZ(0, time);
			veh.setLicensePlate(null, licensePlate);
			veh.naxles = Integer.parseInt(fields[3]);
			// Converts millimetres back to metres, so 3650 becomes 3.65.
			veh.wheelbaseMeters = Integer.parseInt(fields[4]) / 1000.0;
			try {
				// A vehicle ID that fails to parse is ignored, so the event is still kept.
				VehicleFieldsEnum.vehicleid.set(fields[5], null, veh);
			} catch (Exception e) {
			}
			result.add(new LicensePlateEvent(fields[2], veh));
		}
		return result;
	}
}
