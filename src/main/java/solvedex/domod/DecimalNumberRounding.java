/*
 * Rounds a double to a grid set by PRECISION, the multiplier for the digits to keep, for example
 * 100 for two decimals.
 */
package solvedex.domod;

import java.util.function.DoubleFunction;

public class DecimalNumberRounding implements DoubleFunction<Double> {
    
    public final double PRECISION;
    
    public DecimalNumberRounding(double PREC) {
        PRECISION = PREC;
    }
    
    @Override
    public Double apply(double value) {
        return truncate(value,PRECISION);
    }
    
    public static Double truncate(double value, final double PRECISION) {
        // Rounds rather than cuts off: 1.2345 with PRECISION 100 gives Math.round(123.45) = 123,
        // then 1.23.
        double result = Math.round(value * PRECISION) / (double) PRECISION;
        return result;
    }

}
