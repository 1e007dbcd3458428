/*
 * Percent-encodes a file name in UTF-8 so it can be placed in a URI path.
 */
package solvedex.domod;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

public class FixFilenameInURIOperator implements UnaryOperator<String> {
    
    @Override
    public String apply(String fileName) {
        try {
            return convert(fileName);
        } catch (Exception e) {
            // The checked exception from convert is wrapped so the method fits UnaryOperator.
            throw new RuntimeException(e);
        }
    }
            
    public String convert(String fileName) throws Exception {
        String fn = URLEncoder.encode( fileName,StandardCharsets.UTF_8.toString() );
        // URLEncoder writes spaces as '+', so "a b.txt" becomes "a%20b.txt"; a '+' in the input is
        // already "%2B" and stays unchanged.
        fn = fn.replace("+","%20");
        fn = fn.replace("[","%5B");
        fn = fn.replace("]","%5D");
        return fn;
    }

}
