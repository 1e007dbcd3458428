package com.caldelin.wim.culway.calibration;

import com.caldelin.wim.culway.CRDProcessor;
import com.caldelin.wim.culway.CRDReader;
import com.caldelin.wim.culway.CRDVehicleRec;
import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.caldelin.wim.culway.CulwayRawTallyRec;
import com.caldelin.wim.culway.DCDReader;
import com.wellalin.traffic.common.VehicleList;
import com.wellalin.traffic.common.WimnetTally;
import com.vaultagemedia.math.optimisation.Observation;
import com.vaultagemedia.math.optimisation.Optimiser;
import com.vaultagemedia.math.optimisation.OptimiserFactory;
import com.vaultagemedia.math.optimisation.OptimiserObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the optimiser over the calibration factors and records each observed score as a string in
 * performance.
 */
public class CulwayCalibrator extends OptimiserObserver 
{
	private String OPTIMISER_TYPE = "steepestdescent";
	
	private int numberOfVehicles = 0;
	private List<String> performance;

	/**
	 * Perform a single evaluation using the specified factors to process the CRD data.
	 * @param optimise_on_grossmass true to score on gross mass, false to score on group mass.
	 * @param knownvehs The known vehicles, with their axle and group masses.
	 * @param rawvehs The list of CRD records that correspond one-to-one with the known vehicles.
	 * @param factors The calibration factors that specify how to do the calculations.
	 * @return The evaluated observation for these factors.  
	 */
	public CulwayCalibrationObservation doOnce(boolean optimise_on_grossmass, VehicleList knownvehs, List<CRDVehicleRec> rawvehs, CulwayCalibrationFactors factors) throws Exception
	{
		// If we don't have the same number of records, don't actually try and process 
		// anything. The knownvehs and rawvehs list must be exactly the same length;
		if (rawvehs.size() != knownvehs.size()) {
			// Whether this throws is decided by ThrowException; if it returns, null is returned
			// and performance stays as it was before.
			ThrowException.recordNumbersDontMatch(knownvehs.size(), rawvehs.size());
			return null;
		}

		this.performance = new ArrayList<String>();
		this.numberOfVehicles = rawvehs.size();
		
		// Known vehicles are changed in place: their axle spacings are overwritten and their
		// groups reclassified before scoring.
		updateSpacingsAndGroups(knownvehs, rawvehs, factors.getDetectorSpacing());

		// 0 selects gross-mass scoring and 1 selects group-mass scoring; the objective function
		// treats any nonzero value as group mass.
		CulwayCalibratorObjectiveFunction func = new CulwayCalibratorObjectiveFunction(optimise_on_grossmass ? 0 : 1);
		CulwayCalibrationObservation obs = new CulwayCalibrationObservation(knownvehs, rawvehs, factors);
		
		// Scores this single set of factors without optimising, so performance stays empty because
		// doObserve is not called.
		func.evaluate(obs);
		
		return obs;
	}
	
	/**
	 * Calibrates the calculations against the known values provided in the knownvehs
	 * parameter. Calibration stops when the target score is reached, the time has elapsed,
	 * or the maximum number of iterations has been reached.
	 * @param optimise_on_grossmass true to optimise on gross mass, false to optimise on group mass.
	 * @param targeterror The target score at which calibration stops.
	 * @param maxiterations The maximum number of calibration attempts.
	 * @param maxtime The maximum span of time allotted to calibration.
	 * @param knownvehs The known vehicles, with their axle and group masses.
	 * @param rawvehs The CRD records; these correspond one-to-one with the known vehicles.
	 * @param detectorspacing The detector spacing used to process the raw records.
	 * @param minfactors The minimium calibration values to use during calibration.
	 * @param maxfactors The maximum calibration values to use during calibration.
	 * @return The optimal calibration observation.
	 */
	public CulwayCalibrationObservation calibrate(boolean optimise_on_grossmass, double targeterror, int maxiterations, long maxtime, VehicleList knownvehs, 
			List<CRDVehicleRec> rawvehs, double detectorspacing, CulwayCalibrationFactors minfactors, CulwayCalibrationFactors maxfactors) throws Exception
	{
		// If we don't have the same number of records, don't actually try and process 
		// anything. The knownvehs and rawvehs list must be exactly the same length;
		if (rawvehs.size() != knownvehs.size()) {
			ThrowException.recordNumbersDontMatch(knownvehs.size(), rawvehs.size());
			return null;
		}

		this.performance = new ArrayList<String>();
		setMaxIterations(maxiterations);
		setTarget(targeterror);
		setMaxTime(maxtime);
		this.numberOfVehicles = rawvehs.size();
		
		updateSpacingsAndGroups(knownvehs, rawvehs, detectorspacing);
		
		// Make an optimiser using a default objective function. 
		OptimiserFactory opfac = new OptimiserFactory();
		// A fresh optimiser is created on each call; this object is passed to it as observer and
		// gets doObserve callbacks.
		Optimiser optimiser = opfac.create(OPTIMISER_TYPE);
		CulwayCalibratorObjectiveFunction func = new CulwayCalibratorObjectiveFunction(optimise_on_grossmass ? 0 : 1);
		
		// Set the vehicle lists as data. 
		CulwayCalibratorSampleSpace space = new CulwayCalibratorSampleSpace(knownvehs, rawvehs, 
				detectorspacing, minfactors, maxfactors);
		
		Observation obs = optimiser.optimise(space, func, this);
		return (CulwayCalibrationObservation) obs;
	}

	
	public CulwayCalibrationObservation calibrate(boolean optimise_on_grossmass, double targeterror, int maxiterations, long maxtime, VehicleList knownvehs, 
			List<CRDVehicleRec> rawvehs, double detectorspacing, CulwayCalibrationFactors minfactors, CulwayCalibrationFactors maxfactors, CulwayCalibrationFactors startingPoint) throws Exception
	{
		// If we don't have the same number of records, don't actually try and process 
		// anything. The knownvehs and rawvehs list must be exactly the same length;
		if (rawvehs.size() != knownvehs.size()) {
			ThrowException.recordNumbersDontMatch(knownvehs.size(), rawvehs.size());
			return null;
		}

		this.performance = new ArrayList<String>();
		setMaxIterations(maxiterations);
		setTarget(targeterror);
		setMaxTime(maxtime);
		this.numberOfVehicles = rawvehs.size();
		
		updateSpacingsAndGroups(knownvehs, rawvehs, detectorspacing);
		
		// Make an optimiser using a default objective function. 
		OptimiserFactory opfac = new OptimiserFactory();
		Optimiser optimiser = opfac.create(OPTIMISER_TYPE);
		CulwayCalibratorObjectiveFunction func = new CulwayCalibratorObjectiveFunction(optimise_on_grossmass ? 0 : 1);
		
		// Unlike the other calibrate overload, this one fills in null bounds with defaults.
		if (minfactors == null)
			minfactors = defaultMinFactors();
		if (maxfactors == null)
			maxfactors = defaultMaxFactors();
		
		// Set the vehicle lists as data. 
		CulwayCalibratorSampleSpace space = new CulwayCalibratorSampleSpace(knownvehs, rawvehs, 
				detectorspacing, minfactors, maxfactors);
		
		// startingPoint is passed straight to the observation, whose constructor copies it with
		// putAll.
		Observation obs = optimiser.optimise(space, func, this, new CulwayCalibrationObservation(knownvehs, rawvehs, startingPoint));
		return (CulwayCalibrationObservation) obs;
	}

	public CulwayCalibrationObservation calibrateDCD(boolean optimise_on_grossmass, double targeterror, int maxiterations, long maxtime, 
			String crdfilename, String dcdfilename, double detectorspacing) throws Exception
	{
		DCDReader dcd = new DCDReader();
		VehicleList vehicles = new VehicleList();
		List<WimnetTally> vehtallies = new ArrayList<WimnetTally>();
	
		dcd.read(dcdfilename, vehicles, vehtallies);
		// The DCD vehicles and CRD records must appear in the same order and number, otherwise the
		// size check in calibrate rejects them.
		CRDReader.CRDFileData rawData = CRDReader.read(crdfilename, null);
		return this.calibrate(optimise_on_grossmass, targeterror, maxiterations, maxtime, vehicles, rawData.vehicles, 
				detectorspacing, defaultMinFactors(), defaultMaxFactors());
	}
	
	/**
	 * Returns a freshly constructed factor set with nothing set, so its values are whatever
	 * CulwayCalibrationFactors defaults to.
	 */
	private CulwayCalibrationFactors defaultMinFactors()
	{
		CulwayCalibrationFactors result = new CulwayCalibrationFactors();
	
		
		return result;
	}
	
	private CulwayCalibrationFactors defaultMaxFactors()
	{
		CulwayCalibrationFactors result = new CulwayCalibrationFactors();

		
		return result;
	}

	/**
	 * Processes the raw records using only the detector spacing, then copies the resulting axle
	 * spacings onto the matching known vehicles, so grouping comes from measured spacings.
	 */
	private void updateSpacingsAndGroups(VehicleList knownvehicles, List<CRDVehicleRec> rawvehicles, double detectorspacing) throws Exception
	{
		// process the raw data into streams.
		CRDProcessor processor = new CRDProcessor();
		processor.getFactors().setDetectorSpacing(detectorspacing);
		CulwayRawTallyRec tally = new CulwayRawTallyRec();
		VehicleList processed = processor.process(rawvehicles, tally);
		for (int i = 0; i < knownvehicles.size(); i++) {
			// Mismatch is reported with a 1-based vehicle number; if ThrowException returns,
			// copying the spacings can go past the end of the processed vehicle's axles.
			if (knownvehicles.getVehicle(i).numberOfAxles() != processed.getVehicle(i).numberOfAxles()) {
				ThrowException.vehicleAxlesDontMatch(i+1, knownvehicles.getVehicle(i).getTime(), 
						knownvehicles.getVehicle(i).numberOfAxles(), processed.getVehicle(i).numberOfAxles());
			}
			
			// Update any calculated axle spacing into the vehicles.
			for (int axle = 0; axle < knownvehicles.getVehicle(i).numberOfAxles(); axle++) {
				knownvehicles.getVehicle(i).getAxle(axle).setSpacing(
						processed.getVehicle(i).getAxle(axle).getSpacing());
			}

			// update group information
			knownvehicles.getVehicle(i).reclassifyGroups();

		}	
	}
	
	/**
	 * Observer interface's observe method, for performance information.
	 */
	@Override
	public void doObserve(Observation obs)
	{
		// performance must already be set by doOnce or calibrate, otherwise this throws a
		// NullPointerException.
		this.performance.add(Double.toString(obs.getScore()));
	}
	
	public int getNumberOfVehicles()
	{
		return this.numberOfVehicles;
	}
	
	public void setNumberOfVehicles(int value)
	{
		this.numberOfVehicles = value;
	}

	public List<String> getPerformance() 
	{
		return this.performance;
	}

	/**
	 * Always 0.0; calibration error is not tracked here.
	 */
	public double getError() {
		return 0.0;
	}
}
