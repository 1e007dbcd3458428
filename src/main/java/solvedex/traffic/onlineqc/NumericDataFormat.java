/*
 * Picks a formatter by magnitude: above 100 uses df0, above 10 df1, above 1 df2, else df3. Bounds
 * are strict and use the absolute value, so 100 uses df1 and -250 uses df0.
 */
package solvedex.traffic.onlineqc;

import solvedex.domod.DecimalFormatEnum;

import java.util.function.DoubleFunction;

/**
 * Used to format computed results into reports.
 */
public class NumericDataFormat implements DoubleFunction<String> {
    
    public String format(double value) {
        return apply(value);
    }

    @Override
    public String apply(double value) {
        double absValue = Math.abs(value);
        if (absValue > 100) {
            return DecimalFormatEnum.df0.apply(value);
        }
        if (absValue > 10) {
            return DecimalFormatEnum.df1.apply(value);
        }
        if (absValue > 1) {
            return DecimalFormatEnum.df2.apply(value);
        }
        return DecimalFormatEnum.df3.apply(value);
    }    
    
}
