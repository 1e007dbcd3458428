/*
 * Scores a calibration observation by comparing its calculated vehicles with the known vehicles
 * index by index, on gross mass or on group mass. The score is the mean absolute relative error,
 * made negative when the signed errors sum below zero. Its size shows how large the error is, and
 * its sign shows whether the calculation reads low overall.
 */
package com.caldelin.wim.culway.calibration;

import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;
import com.vaultagemedia.math.optimisation.ObjectiveFunction;

public class CulwayCalibratorObjectiveFunction extends ObjectiveFunction<CulwayCalibrationObservation>
{
	private double gross_group_weighting_fraction = 0.0;
	
	/**	Constructs the objective function. 
	 * @param gross_group_weighting_fraction 0 to optimise based on gross mass, any other value to optimise based on group mass.
	 */
	public CulwayCalibratorObjectiveFunction(double gross_group_weighting_fraction) 
	{
		super();
		this.gross_group_weighting_fraction = gross_group_weighting_fraction;
	}
	
	@Override
	public double doEvaluate(CulwayCalibrationObservation result) throws Exception
	{
		VehicleList knownvehicles = result.getKnownVehicles();

		// Get the calculated vehicle groups, axles, speeds and masses.
		VehicleList guessvehs = result.getCalcVehicles();
		
		double sign_calc = 0;
		double relativeDiff = 0;
		
		// Exact comparison: only 0.0 selects gross mass, and CulwayCalibrator passes 0 or 1.
		if (gross_group_weighting_fraction == 0.0) {
			// Optimise only for gross mass.
			result.grossmass_diff = 0.0;
			// Example: known masses 10 and 20 with calculated 9 and 18 give errors -0.1 and -0.1,
			// so the score is -0.1. Calculated 11 and 18 give +0.1 and -0.1, which sum to 0, so
			// the score is +0.1.
			for (int i = 0; i < knownvehicles.size(); i++) {
				double knownvehgvm = knownvehicles.getVehicle(i).getMass();
				relativeDiff = (guessvehs.getVehicle(i).getMass() - knownvehgvm) / knownvehgvm;
				result.grossmass_diff += Math.abs(relativeDiff);
				sign_calc += relativeDiff;
			}

			// insert sign.
			if (sign_calc < 0)
				return -result.grossmass_diff / knownvehicles.size();
			return result.grossmass_diff / knownvehicles.size();
		} else {
			// Optimise for group mass.
			result.groupmass_diff = 0.0;
			int total_numgroups = 0;
	
			for (int i = 0; i < knownvehicles.size(); i++) {
				Vehicle knownVehicle = knownvehicles.getVehicle(i);
				int numgroups = knownVehicle.numberOfGroups();

				total_numgroups += numgroups;

				Vehicle guessVehicle = guessvehs.getVehicle(i);
				// Groups are counted from the known vehicle, and the calculated vehicle's groups
				// are read at the same indices.
				for (int g = 0; g < numgroups; g++) {
					relativeDiff = (guessVehicle.getGroup(g).getGroupMass() - knownVehicle.getGroup(g).getGroupMass())
							/ knownVehicle.getGroup(g).getGroupMass();
					result.groupmass_diff += Math.abs(relativeDiff);
					sign_calc += relativeDiff;
				}
			}

			// insert sign.
			if (sign_calc < 0)
				return -result.groupmass_diff / total_numgroups;
			return result.groupmass_diff / total_numgroups;
		}
	}
}
