package com.caldelin.wim.culway.filecalibration;

import com.vaultagemedia.math.optimisation.Optimiser;
import com.vaultagemedia.math.optimisation.OptimiserFactory;

import java.util.function.Consumer;

public class CulwayFileCalibrator implements Runnable
{
    private CulwayFileOptimiserObserver observer;

    public enum CulwayFileCalibratorRunStatus
    {
        stopped,
        starting,
        started,
        stopping
    }

    private final Consumer<CulwayFileCalibrationObservation> onIterate;
    private final Consumer<CulwayFileCalibrationObservation> onCompleted;
    
    /**
     * Set when optimisation throws; onCompleted is then called with a null best observation, so
     * callers should check this field.
     */
    public Exception error;
    private final CulwayFileCalibratorObjectiveFunction objfunc;
    private final boolean descent_or_secant;
    

/**
     * A running Calibrator instance can be stopped by 
     * {@code requestStop()}.
     * @param descent_or_secant true uses Steepest Descent, false the Secant algorithm
     * @param objF the objective function, which loads the CRD lines
	 * and computes a score
	 * @param onIterate called on each and every new observation
	 * @param onCompleted called with the best observation when finished
	 */
    public CulwayFileCalibrator(boolean descent_or_secant,
            CulwayFileCalibratorObjectiveFunction objF,
            Consumer<CulwayFileCalibrationObservation> onIterate,
            Consumer<CulwayFileCalibrationObservation> onCompleted)
	{
        this.onIterate = onIterate;
        this.objfunc = objF;
		this.onCompleted = onCompleted;
		this.descent_or_secant = descent_or_secant;
	}


    @Override
    public void run() 
    {
        // Target error fraction 0.02 and a 10 minute limit; the observer is created inside run, so
        // requestStop before run has started does nothing.
        observer = new CulwayFileOptimiserObserver(onIterate, 0.02, 10);

        CulwayFileCalibrationObservation best = null;
        error = null;
        CulwayFileCalibratorSampleSpace samplespace = new CulwayFileCalibratorSampleSpace();
        
        Optimiser optimiser = (descent_or_secant)
                                ? OptimiserFactory.steepestdescent()
                                : OptimiserFactory.secant();

        try
        {
            best = (CulwayFileCalibrationObservation) optimiser.optimise(samplespace, objfunc, observer);
        }
        catch (Exception e)
        {
            error = e;
        }

		if (onCompleted != null)
		onCompleted.accept(best);
	} // run


    /**
     * Stops by setting the iteration and time limits to zero; the optimiser stops only when it
     * next checks them.
     */
    public void requestStop()
    {
    	if (observer == null)
        	return;

        observer.setMaxIterations(0);
        observer.setMaxTime(0);
	}

}
