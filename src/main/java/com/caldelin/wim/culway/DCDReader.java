package com.caldelin.wim.culway;

import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;
import com.wellalin.traffic.common.WimnetTally;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads processed Culway data (DCD) files, comma separated, one record a line:
 * <pre>
 * V,time,lane,class,speedKph,axles,spacing,mass,spacing,mass,...   a vehicle (metres, tonnes)
 * T,time,intervalMinutes,count,count,...                          a tally of vehicles per class
 * </pre>
 * time as in CRDVehicleRec; blank lines and lines starting with '#' are skipped.
 */
public class DCDReader {

	public void read(String filename, VehicleList vehicles, List<WimnetTally> tallies) throws Exception {
		int lineNo = 0;
		for (String line : Files.readAllLines(new File(filename).toPath(), StandardCharsets.UTF_8)) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s*,\\s*");
			try {
				switch (f[0]) {
				case "V": {
					Vehicle veh = new Vehicle();
					veh.setTime(CRDVehicleRec.parseTime(f[1]));
					veh.setLane(Integer.parseInt(f[2]));
					veh.setVehicleClass(Integer.parseInt(f[3]));
					veh.setSpeed(Double.parseDouble(f[4]));
					int axles = Integer.parseInt(f[5]);
					for (int a = 0; a < axles; a++)
						veh.addAxle(Double.parseDouble(f[6 + 2 * a]), Double.parseDouble(f[7 + 2 * a]));
					veh.reclassifyGroups();
					vehicles.add(veh);
					break;
				}
				case "T": {
					int[] counts = new int[f.length - 3];
					for (int i = 0; i < counts.length; i++)
						counts[i] = Integer.parseInt(f[3 + i]);
					tallies.add(new WimnetTally(CRDVehicleRec.parseTime(f[1]), Integer.parseInt(f[2]), counts));
					break;
				}
				default:
					throw new Exception("Unknown record type " + f[0]);
				}
			} catch (Exception ex) {
				throw new Exception(filename + " line " + lineNo + ": " + ex.getMessage(), ex);
			}
		}
	}
}
