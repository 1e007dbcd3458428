/*
 * Defines the four-factor search region that an optimiser samples when fitting Culway calibration
 * factors against known vehicles and raw CRD records. The constructor turns the lower and upper
 * factor sets into fixed min and max observations, plus a width observation holding each factor's
 * span. random(), random(obs, radix) and mid() build fresh factor sets from these and wrap each in
 * a new observation over the same vehicle list and raw records. Detector spacing is carried
 * through unchanged rather than searched. MINMAX keeps the same bounds in index form for inBounds.
 */
package com.caldelin.wim.culway.calibration;

import com.caldelin.wim.culway.CRDVehicleRec;
import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.wellalin.traffic.common.VehicleList;
import com.vaultagemedia.math.optimisation.SampleSpace;

import solvedex.formats.reports.algorithms.MinMaxDouble;

import java.util.List;

/**
 * Sample space for the Culway calibration
 *
 */
public class CulwayCalibratorSampleSpace extends SampleSpace<CulwayCalibrationObservation>
{

    /* Min/max bounds for 4 parameters: Sensitivity, Influence Length, Non-linear Power and Steer Factor */
    private final MinMaxDouble[] MINMAX = new MinMaxDouble[4];

    /**
     * Bound observations built once in the constructor; min() and max() return these same
     * instances on every call.
     */
    private final CulwayCalibrationObservation min;
    private final CulwayCalibrationObservation max;
    /**
     * Per-factor span (max minus min) that scales the radix in random(obs, radix); its detector
     * spacing is zero because spacing is never varied.
     */
    private CulwayCalibrationObservation width;

    private final VehicleList vehicles;
    private final List<CRDVehicleRec> rawvehs;

    /**
     * @param vehicles known vehicles which match the raw records
     * @param rawvehs raw CRD vehicle records
     * @param detectorspacing distance between the two detectors
     * @param minfactors lower bounds of the factors, defaults when null
     * @param maxfactors upper bounds of the factors, defaults when null
     * @throws Exception if an observation cannot be created
     */
    public CulwayCalibratorSampleSpace(VehicleList vehicles, List<CRDVehicleRec> rawvehs, 
            double detectorspacing, CulwayCalibrationFactors minfactors, CulwayCalibrationFactors maxfactors)
            throws Exception
    {
        this.vehicles = vehicles;
        this.rawvehs = rawvehs;

        // A null bound falls back to a default-constructed factor set, so that side takes whatever
        // defaults CulwayCalibrationFactors has.
        if (minfactors == null)
            minfactors = new CulwayCalibrationFactors();

        if (maxfactors == null)
            maxfactors = new CulwayCalibrationFactors();

        for (int i = 0; i < MINMAX.length; i++)
            MINMAX[i] = new MinMaxDouble(0.0, 0.0);

        // The index order here (0 sensitivity, 1 influence length, 2 non-linear power, 3 steer
        // factor) is the dimension numbering inBounds expects.
        MINMAX[0].max = maxfactors.getSensitivity();
        MINMAX[1].max = maxfactors.getInfluenceLength();
        MINMAX[2].max = maxfactors.getNonLinearPower();
        MINMAX[3].max = maxfactors.getSteerFactor();

        MINMAX[0].min = minfactors.getSensitivity();
        MINMAX[1].min = minfactors.getInfluenceLength();
        MINMAX[2].min = minfactors.getNonLinearPower();
        MINMAX[3].min = minfactors.getSteerFactor();

        // When a factor set was passed in, this writes the spacing into the caller's own object;
        // random() and mid() later copy the spacing from these bounds.
        minfactors.setDetectorSpacing(detectorspacing);
        min = new CulwayCalibrationObservation(this.vehicles, this.rawvehs, minfactors);

        maxfactors.setDetectorSpacing(detectorspacing);
        max = new CulwayCalibrationObservation(this.vehicles, this.rawvehs, maxfactors);
        
        width = new CulwayCalibrationObservation(this.vehicles, this.rawvehs, new CulwayCalibrationFactors());

        width.getFactors().setDetectorSpacing(0);
        // Example: influence length bounds of 0.5 and 6.0 give a width of 5.5.
        width.getFactors().setInfluenceLength(max.getFactors().getInfluenceLength() - min.getFactors().getInfluenceLength());
        width.getFactors().setNonLinearPower(max.getFactors().getNonLinearPower() - min.getFactors().getNonLinearPower());
        width.getFactors().setSensitivity(max.getFactors().getSensitivity() - min.getFactors().getSensitivity());
        width.getFactors().setSteerFactor(max.getFactors().getSteerFactor() - min.getFactors().getSteerFactor());
    }

    public int numberOfDimensions()
    {
        return MINMAX.length;
    }

    @Override
    public CulwayCalibrationObservation random() throws Exception
    {
        CulwayCalibrationFactors factors = new CulwayCalibrationFactors();

        // Each factor is drawn by linearGuess between its min and max, and the spacing is copied
        // so that every guess is evaluated with the same detector spacing.
        factors.setDetectorSpacing(min.getFactors().getDetectorSpacing());
        factors.setInfluenceLength(super.linearGuess(min.getFactors().getInfluenceLength(), max.getFactors().getInfluenceLength()));
        factors.setNonLinearPower(super.linearGuess(min.getFactors().getNonLinearPower(), max.getFactors().getNonLinearPower()));
        factors.setSensitivity(super.linearGuess(min.getFactors().getSensitivity(), max.getFactors().getSensitivity()));
        factors.setSteerFactor(super.linearGuess(min.getFactors().getSteerFactor(), max.getFactors().getSteerFactor()));

        return new CulwayCalibrationObservation(this.vehicles, this.rawvehs, factors);
    }

    @Override
    public CulwayCalibrationObservation random(CulwayCalibrationObservation obs, double radix) throws Exception
    {
        CulwayCalibrationFactors factors = new CulwayCalibrationFactors();

        factors.setDetectorSpacing(obs.getFactors().getDetectorSpacing());
        
        // The spread passed for each factor is its width times radix, so a width of 5.5 with radix
        // 0.1 gives radixGuess 0.55; a larger radix widens every factor's step in proportion to
        // its range.
        factors.setInfluenceLength(super.radixGuess(obs.getFactors().getInfluenceLength(), width.getFactors().getInfluenceLength() * radix));
        double sensradix = width.getFactors().getSensitivity() * radix;
        factors.setSensitivity(super.radixGuess(obs.getFactors().getSensitivity(), sensradix));
        // Sensitivity and influence length are made non-negative by negation, so a guess of -0.2
        // becomes 0.2; non-linear power and steer factor are left as guessed.
        if (factors.getSensitivity() < 0)
            factors.setSensitivity(-factors.getSensitivity());

        if (factors.getInfluenceLength() < 0)
            factors.setInfluenceLength(-factors.getInfluenceLength());

        factors.setNonLinearPower(super.radixGuess(obs.getFactors().getNonLinearPower(), width.getFactors().getNonLinearPower() * radix));
        factors.setSteerFactor(super.radixGuess(obs.getFactors().getSteerFactor(), width.getFactors().getSteerFactor() * radix));

        // The new observation reuses the vehicle list and raw records of obs rather than the ones
        // held by this space.
        CulwayCalibrationObservation result = new CulwayCalibrationObservation(obs.getKnownVehicles(), obs.getCRDRecs(), factors);
        
        return result;
    }

    @Override
    public CulwayCalibrationObservation min() throws Exception
    {
        return min;
    }

    @Override
    public CulwayCalibrationObservation max() throws Exception
    {
        return max;
    }

    /**
     * Delegates to the stored bound for that dimension; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean inBounds(int dimension, double value) throws Exception
    {
        return MINMAX[dimension].test(value);
    }

    @Override
    public CulwayCalibrationObservation mid() throws Exception
    {
        CulwayCalibrationFactors mid = new CulwayCalibrationFactors();

        mid.setDetectorSpacing(max.getFactors().getDetectorSpacing());
        // Each factor is the midpoint of its bounds, so influence length bounds of 0.5 and 6.0
        // give 3.25.
        mid.setInfluenceLength((max.getFactors().getInfluenceLength() + min.getFactors().getInfluenceLength()) / 2);
        mid.setNonLinearPower((max.getFactors().getNonLinearPower() + min.getFactors().getNonLinearPower()) / 2);
        mid.setSensitivity((max.getFactors().getSensitivity() + min.getFactors().getSensitivity()) / 2);
        mid.setSteerFactor((max.getFactors().getSteerFactor() + min.getFactors().getSteerFactor()) / 2);

        return new CulwayCalibrationObservation(this.vehicles, this.rawvehs, mid);
    }
}
