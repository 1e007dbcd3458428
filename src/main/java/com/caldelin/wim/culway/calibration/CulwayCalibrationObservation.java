/*
 * Holds one candidate set of calibration factors for the optimiser, exposing sensitivity,
 * influence length, non-linear power and steer factor as dimensions 0 to 3. The known vehicles and
 * raw CRD records are fixed at construction. Calculated vehicles are built lazily from the raw
 * records with the current factors and cached until setDimension clears the cache. The objective
 * function reads both lists and stores its summed errors in the package-visible diff fields.
 */
package com.caldelin.wim.culway.calibration;

import com.caldelin.wim.culway.CRDProcessor;
import com.caldelin.wim.culway.CRDVehicleRec;
import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.caldelin.wim.culway.CulwayRawTallyRec;
import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;
import com.vaultagemedia.math.optimisation.Observation;

import java.util.List;

public class CulwayCalibrationObservation extends Observation 
{
	private CulwayRawTallyRec tally = new CulwayRawTallyRec();
	
	private VehicleList knownvehicles;
	private VehicleList calcvehicles;
	private final List<CRDVehicleRec> rawvehicles;
	
	/**
	 * Sums of absolute relative mass errors, set by CulwayCalibratorObjectiveFunction.doEvaluate;
	 * only the field for the chosen mode is updated.
	 */
	double grossmass_diff;
	double groupmass_diff;
	
	private CRDProcessor processor = new CRDProcessor(); 
	
	public CulwayCalibrationObservation(VehicleList knownvehs, List<CRDVehicleRec> rawvehs, CulwayCalibrationFactors factors)
	{		
		this.knownvehicles = knownvehs;
		this.rawvehicles = rawvehs;
		
		// Loads the given factors into the processor's own factors object, which getFactors
		// returns and setDimension edits.
		this.processor.getFactors().putAll(factors);
	}
	
	public CulwayCalibrationFactors getFactors()
	{
		return this.processor.getFactors();
	}
	
	public VehicleList getKnownVehicles()
	{
		return this.knownvehicles;
	}
	
	public VehicleList getCalcVehicles()  throws Exception
	{
		if (this.calcvehicles == null) {
			// Process the raw vehicles into corrected and adjusted axle/group information.
			this.calcvehicles = processor.process(rawvehicles, tally);
			
			// re-classify groups for any vehicles that have no groups.
			for (int i = 0; i < calcvehicles.size(); i++) {
				// Only vehicles with no groups are reclassified; vehicles that already have groups
				// keep them.
				Vehicle vehicle = this.calcvehicles.getVehicle(i);
				if (vehicle.numberOfGroups() == 0)
					vehicle.reclassifyGroups();		
			}
		}
		return this.calcvehicles;
	}
	
	@Override
	public double getDimension(int index) 
	{
		switch (index) {
		case 0: 
			return getFactors().getSensitivity();
		case 1: 
			return getFactors().getInfluenceLength();
		case 2: 
			return getFactors().getNonLinearPower();
		case 3: 
			return getFactors().getSteerFactor();
		}
		// Indices outside 0 to 3 read as 0.
		return 0;
	}
	
	@Override
	public void setDimension(int index, double value) 
	{
		// Clearing the cache makes the next getCalcVehicles call reprocess the raw records with
		// the new factor; an unknown index still clears it.
		this.calcvehicles = null;
		switch (index) {
		case 0:
			getFactors().setSensitivity(value);
			break;
		case 1: 
			getFactors().setInfluenceLength(value);
			break;
		case 2: 
			getFactors().setNonLinearPower(value);
			break;
		case 3: 
			getFactors().setSteerFactor(value);
			break;
		default: 
			break;
		}
	}


	public List<CRDVehicleRec> getCRDRecs() 
	{
		return this.rawvehicles;
	}

	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getScore());
		sb.append(' ');
		sb.append("sens=");
		sb.append(getFactors().getSensitivity());
		sb.append(' ');
		sb.append("inf=");
		sb.append(getFactors().getInfluenceLength());
		sb.append(' ');
		sb.append("nlp=");
		sb.append(getFactors().getNonLinearPower());
		sb.append(' ');
		sb.append("steer=");
		sb.append(getFactors().getSteerFactor());
		return sb.toString();
	}
}
