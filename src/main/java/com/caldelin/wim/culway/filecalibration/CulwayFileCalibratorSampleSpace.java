/*
 * Provides the fixed four-factor search box for file calibration and creates the observations the
 * optimiser evaluates. The bounds live in MINMAX, indexed in the same order as the observation's
 * dimensions. min() and max() copy the bounds into observations with ids -3 and -2, while
 * random(), random(centroid, radix) and mid() take sequential ids from countObservations. random()
 * samples each dimension across its whole range, and random(centroid, radix) samples around an
 * existing observation.
 */
package com.caldelin.wim.culway.filecalibration;

import com.vaultagemedia.math.optimisation.SampleSpace;

import solvedex.formats.reports.algorithms.MinMaxDouble;

/**
 * Sample space for the Culway file calibration
 *
 */
public class CulwayFileCalibratorSampleSpace extends SampleSpace<CulwayFileCalibrationObservation>
{

    /* Min/max bounds for 4 parameters: Sensitivity, Influence Length, Non-linear Power and Steer Factor */
    private final MinMaxDouble[] MINMAX = new MinMaxDouble[4];


    public CulwayFileCalibratorSampleSpace()
    {
        MINMAX[0] = new MinMaxDouble(0.001,0.1); // sensitivity
        MINMAX[1] = new MinMaxDouble(0.5,6.0); // influence length
        MINMAX[2] = new MinMaxDouble(0.8,1.2); // non-linear power
        MINMAX[3] = new MinMaxDouble(0.9,1.1); // steer factor
    }


    public int numberOfDimensions()
    {
        return MINMAX.length;
    }
    
    /**
     * An id counter that starts at 0; each nextObservation call takes the next value, so ids are
     * unique within one sample space.
     */
    private int countObservations = 0;
    
    private CulwayFileCalibrationObservation nextObservation()
    {
        CulwayFileCalibrationObservation result =
                new CulwayFileCalibrationObservation(countObservations++);
        return result;
    }


    @Override
    public CulwayFileCalibrationObservation random() 
    throws Exception
    {
        CulwayFileCalibrationObservation result = nextObservation();
        for(int dim=0; dim < numberOfDimensions(); dim++)
        {
            double value = super.linearGuess(MINMAX[dim].min, MINMAX[dim].max);
            result.setDimension(dim, value);
        }
        return result;
    }

    @Override
    public CulwayFileCalibrationObservation random(
            CulwayFileCalibrationObservation centroid, double radix) 
            throws Exception
    {
        CulwayFileCalibrationObservation result = nextObservation();
        for(int dim=0; dim < numberOfDimensions(); dim++)
        {
            double mid = centroid.getDimension(dim);
            // The same radix is passed for every dimension without scaling by that dimension's
            // range, so a radix of 0.05 is used as-is for both sensitivity (0.001 to 0.1) and
            // influence length (0.5 to 6.0).
            double value = super.radixGuess(mid, radix);
            result.setDimension(dim,value);
        }
        return result;
    }

    @Override
    public CulwayFileCalibrationObservation mid() 
    throws Exception
    {
        CulwayFileCalibrationObservation min = min();
        CulwayFileCalibrationObservation max = max();
        CulwayFileCalibrationObservation result = nextObservation();
        for(int dim=0; dim < numberOfDimensions(); dim++)
        {
            double _min = min.getDimension(dim);
            double _max = max.getDimension(dim);
            // For example, sensitivity gives (0.001 + 0.1) / 2 = 0.0505, influence length 3.25,
            // and non-linear power and steer factor 1.0 each.
            double mid = (_min+_max)/2.0;
            result.setDimension(dim, mid);
        }
        return result;
    }


    @Override
    public CulwayFileCalibrationObservation min() 
    throws Exception
    {
        CulwayFileCalibrationObservation result = 
                new CulwayFileCalibrationObservation(-3);
        for(int dim=0; dim < numberOfDimensions(); dim++)
            result.setDimension(dim, MINMAX[dim].min);

        return result;
    }


    @Override
    public CulwayFileCalibrationObservation max() 
    throws Exception
    {
        CulwayFileCalibrationObservation result = 
                new CulwayFileCalibrationObservation(-2);
        for(int dim=0; dim < numberOfDimensions(); dim++)
            result.setDimension(dim, MINMAX[dim].max);

        return result;
    }


    public boolean inBounds(int dimension, double value) 
    throws Exception
    {
        // The dimension must be 0 to 3, otherwise the array access throws.
        return MINMAX[dimension].test(value);
    }
}
