/*
 * Builds a histogram of vehicle lengths for each vehicle class, then uses it to draw a random
 * class for a given length in proportion to the counts in that length's bin. accept passes a
 * VehicleRec's length and class to add, and getVehicleClass reads the counts from the same bins.
 */
package solvedex.matchvehiclesets;

import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.DoubleSupplier;

public class LengthByClassFactors implements Consumer<VehicleRec> {
   
    final double lengthBinWidth;
            
    public final int lengthBins;
    public final int[][] freq;

    public LengthByClassFactors(double lengthBinWidth, int HighestLegalClassID) {
        this.lengthBinWidth = lengthBinWidth;
        // Bins cover 0 to 40 m; for example, a width of 0.5 gives 80 bins. freq has one row per
        // class, from 0 to HighestLegalClassID.
        lengthBins = (int)(40/lengthBinWidth);
        freq = new int[1+HighestLegalClassID][lengthBins];
    }
    
    @Override
    public void accept(VehicleRec v) {
        add(v.lengthMeters, v.getTCValue());
    }
 
    public void add(double lengthMeters, int vclass) {
            // A length of 40 m or more, a negative length or a class out of range throws an index
            // exception, which is caught, so that vehicle is not counted.
            int lengthBin = (int)Math.floor(lengthMeters/lengthBinWidth);
            //increment the length freq in the bin for this class
            try {
                freq[vclass][lengthBin]++;
            } catch (Exception e) {
                //values outside the bins are ignored
            }
    }

    public int getVehicleClass(double lengthM, DoubleSupplier prng) {
        // Unlike in add, a length outside the bins is not caught here and throws
        // ArrayIndexOutOfBoundsException.
        int lengthBin = (int)Math.floor(lengthM/lengthBinWidth);
        double[] fractionInEachClass = new double[freq.length];
        double[] cumulativeFractionInEachClass = new double[freq.length];
        double total = 0;
        for (int vclass =0; vclass < fractionInEachClass.length; vclass++) {
            total += freq[vclass][lengthBin];
        }
        if (total > 0) {
            for (int vclass =0; vclass < fractionInEachClass.length; vclass++) {
                    fractionInEachClass[vclass] = (freq[vclass][lengthBin]/total);
                    // The cumulative entry for class 0 stays at 0. For counts 0, 3 and 1, the
                    // cumulative values are 0, 0.75 and 1.0, so a draw of 0.8 returns class 2.
                    if (vclass > 0) {
                        cumulativeFractionInEachClass[vclass] = cumulativeFractionInEachClass[vclass-1] + fractionInEachClass[vclass];
                    }
            }
            //pull a random number, compare to the cumulative fractions, return that class id
            double randfrac = prng.getAsDouble();
            for (int vc=0; vc<cumulativeFractionInEachClass.length; vc++) {
                if (randfrac < cumulativeFractionInEachClass[vc]) {
                    return vc;
                }
            }
        }
        // Reached when the bin holds no counts, or when the draw is not below any cumulative
        // value.
        return 0;
    }


 }
