/*
 * Holds one candidate set of Culway calibration factors for file calibration. It exposes the
 * factors to the sample space and optimiser as four numbered dimensions and keeps the iteration
 * count that the observer stamps on it.
 */
package com.caldelin.wim.culway.filecalibration;

import com.caldelin.wim.culway.CulwayCalibrationFactors;
import com.vaultagemedia.math.optimisation.Observation;

//for the CulwayFileCalibrator
public class CulwayFileCalibrationObservation extends Observation
{
    CulwayCalibrationFactors factors = new CulwayCalibrationFactors();
    public int iterations;
  
    /**
     * Package-private, so only classes in this package create observations; the sample space
     * supplies sequential ids, or -3 and -2 for its bounds.
     */
    CulwayFileCalibrationObservation(Integer id)
    {
        this.ID = id;
    }

    public CulwayCalibrationFactors getFactors()
    {
        return factors;
    }
    
    
    public double getDimension(int index)
    {
        // The index order matches the sample space bounds: 0 sensitivity, 1 influence length, 2
        // non-linear power, 3 steer factor; any other index reads as 0.
        switch(index)
        {
            case 0:
                return getFactors().getSensitivity();
            case 1:
                return getFactors().getInfluenceLength();
            case 2:
                return getFactors().getNonLinearPower();
            case 3:
                return getFactors().getSteerFactor();
            default:
                return 0;
        }
    }

    public void setDimension(int index, double value)
    {
        switch(index)
        {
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
            // Any other index is ignored and leaves the factors unchanged.
            default:
                break;
        }
    }
}
