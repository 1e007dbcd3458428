/*
 * Builds a short size label: below 10,000 bytes it shows the raw count with "b", above that it
 * shows decimal megabytes of 1,000,000 bytes to two places.
 */
package solvedex.domod;

import java.util.function.LongFunction;

public class FileSizeLabel implements LongFunction<String> {

    final long ONE_MEG = 1000000l;
    
    public String apply(long bytes) { 

        final long TEN_KILO = 10000l;
        if (bytes<TEN_KILO) return Long.toString(bytes)+" b";
        
        // For example, 12,345 bytes gives "0.01 Mb".
        return DecimalFormatEnum.df2.apply( ((double)(bytes)) / ONE_MEG) + " Mb";
    }
    
    /**
     * Gives the bare megabyte number with no unit and no small-size case, so 500 bytes gives
     * "0.00".
     */
    public String getMb(long bytes) {
        return DecimalFormatEnum.df2.apply( ((double)(bytes)) / ONE_MEG);
    }
    
}
