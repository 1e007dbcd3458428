package com.caldelin.wim.culway;

import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;

import java.util.List;

/**
 * Turns raw CRD records into vehicles with the calibration factors. Each axle's speed is the
 * detector spacing over its time between the detectors; the vehicle speed is their mean and the
 * axle spacings follow from it. An axle's mass is sens * (strain * speed / inf) ^ nlp tonnes,
 * the first (steer) axle times the steer factor.
 */
public class CRDProcessor {

	private final CulwayCalibrationFactors factors = new CulwayCalibrationFactors();

	public CulwayCalibrationFactors getFactors() {
		return factors;
	}

	/** One vehicle per record, in record order; the tally counts what was processed. */
	public VehicleList process(List<CRDVehicleRec> recs, CulwayRawTallyRec tally) {
		VehicleList result = new VehicleList();
		for (CRDVehicleRec rec : recs)
			result.add(process(rec, tally));
		return result;
	}

	public Vehicle process(CRDVehicleRec rec, CulwayRawTallyRec tally) {
		final double det = factors.getDetectorSpacing();
		double sum = 0;
		int n = 0;
		for (int a = 0; a < rec.NumberOfAxles; a++) {
			double dt = (rec.detector2[a] - rec.detector1[a]) / 1000.0;
			if (dt > 0) {
				sum += det / dt;
				n++;
			}
		}
		final double speed = n > 0 ? sum / n : 0; // m/s
		Vehicle veh = new Vehicle();
		veh.setLane(rec.lane);
		veh.setTime(rec.time + (rec.NumberOfAxles > 0 ? (long) rec.detector1[0] : 0));
		veh.setSpeed(speed * 3.6);
		for (int a = 0; a < rec.NumberOfAxles; a++) {
			double spacing = a == 0 ? 0 : speed * (rec.detector1[a] - rec.detector1[a - 1]) / 1000.0;
			double mass = factors.getSensitivity() * Math.pow(Math.max(0, rec.strain[a]) * speed / factors.getInfluenceLength(), factors.getNonLinearPower());
			if (a == 0)
				mass *= factors.getSteerFactor();
			veh.addAxle(spacing, mass);
		}
		veh.reclassifyGroups();
		tally.vehicles++;
		tally.axles += rec.NumberOfAxles;
		if (n == 0)
			tally.invalidSpeed++;
		return veh;
	}
}
