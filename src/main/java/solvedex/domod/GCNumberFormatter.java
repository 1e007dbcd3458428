/*
 * Formats numbers so that whole doubles print without a trailing ".0".
 */
package solvedex.domod;

import java.util.function.Function;

public class GCNumberFormatter implements Function<Number,String> {
    
    public static String toString(Number n) {
        if (n == null) { return null; }
        if (n instanceof Integer) { return n.toString(); }
        if (n instanceof Double) {
            double d = (Double) n;
            // A whole double prints through intValue, so 3.0 gives "3" and 3.5 gives "3.5"; other
            // Number types such as Float use their own toString.
            if (Math.rint(d)==d) {
                return Integer.toString(n.intValue());
            }
        }
        return n.toString();
    }
    
    @Override
    public String apply(Number n) {
        return toString(n);
    }
    
}
