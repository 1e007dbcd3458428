/*
 * Fixed DecimalFormat patterns for zero to six decimal places, each constant formatting a double
 * with its own pattern.
 */
package solvedex.domod;

import java.text.DecimalFormat;
import java.util.function.DoubleFunction;

public enum DecimalFormatEnum implements DoubleFunction<String> {
    /**
     * With DecimalFormat's default half-even rounding, df0 turns 2.5 into "2" and df2 turns
     * 3.14159 into "3.14".
     */
    df0("0") {
        public String apply(double value) { return df.format(value); } },
    df1("0.0") {
        public String apply(double value) { return df.format(value); } },
    df2("0.00") {
        public String apply(double value) { return df.format(value); } },
    df3("0.000") {
        public String apply(double value) { return df.format(value); } },
    df4("0.0000") {
        public String apply(double value) { return df.format(value); } },
    df5("0.00000") {
        public String apply(double value) { return df.format(value); } },
    df6("0.000000") {
        public String apply(double value) { return df.format(value); } };

    public final String format;
    /**
     * Created once per constant in the constructor and shared by every caller of that constant.
     */
    protected final DecimalFormat df;
    
    private DecimalFormatEnum(String f) {
        df = new DecimalFormat(f);
        format = f;
    }
    
}
