/*
 * Adapts the optimiser's observer to file calibration. The constructor fixes the stopping limits,
 * and each observation is stamped with the current iteration count before it is passed to the
 * caller's callback.
 */
package com.caldelin.wim.culway.filecalibration;

import com.vaultagemedia.math.optimisation.OptimiserObserver;

import java.util.function.Consumer;

/**
 * OptimiserObserver for Culway calibration
 *
 */
public class CulwayFileOptimiserObserver
extends OptimiserObserver<CulwayFileCalibrationObservation>
{
    public final Consumer<CulwayFileCalibrationObservation> onGuessMade;

    CulwayFileOptimiserObserver(Consumer<CulwayFileCalibrationObservation> onGuessMade,
            double errorTargetFraction, long maxDurationMinutes)
    {
        this.onGuessMade = onGuessMade;

        // The iteration cap is fixed at 10; minutes are converted to milliseconds, so 10 minutes
        // gives 600000.
        super.setMaxIterations(10);
        super.setTarget(errorTargetFraction);
        super.setMaxTime(maxDurationMinutes * 60 * 1000 /* ms */);
    }

    @Override
    protected void doObserve(CulwayFileCalibrationObservation obs)
    {
        // The count is stamped before the callback runs, so the callback sees it.
        obs.iterations = this.getCurrentIterations();
        if (onGuessMade != null)
           onGuessMade.accept(obs);
    }
}
