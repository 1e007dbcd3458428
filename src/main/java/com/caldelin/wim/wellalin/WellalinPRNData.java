package com.caldelin.wim.wellalin;

import com.wellalin.traffic.common.Vehicle;

import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;

/** Moves vehicle records between the traffic file model and the WIM vehicle model. */
public class WellalinPRNData {

	/**
	 * The vehicle with its time, speed, class, lane (that of its channel), axles (masses in
	 * tonnes) and, when it has them, its axle groups.
	 */
	public static Vehicle convertVehicle(VehicleRec v, RawTrafficDataStation S) {
		Vehicle result = new Vehicle();
		result.setTime(v.getTime());
		result.setSpeed(v.getSpeedKph());
		result.setVehicleClass(v.getTCValue());
		ChannelData cd = S.getChannel(v.channelID);
		result.setLane(cd != null ? cd.to1.lane.getCode() : v.channelID);
		for (AxleRec a : v.axles)
			result.addAxle(a.aspaceMeters, a.amassKg / 1000.0);
		if (v.axleGroups != null) {
			int axle = 0;
			for (AxleGroupRec g : v.axleGroups) {
				Vehicle.AxleGroup group = new Vehicle.AxleGroup();
				for (int i = 0; i < g.naxles() && axle < result.numberOfAxles(); i++)
					group.addAxle(result.getAxle(axle++));
				result.addGroup(group);
			}
		}
		return result;
	}
}
