package solvedex.gcfreader;

import solvedex.traffic.formats.RawFmtUtils;

public class Nullifier {

    /**
     * @param value Any value.
     * @return Returns the value no matter what.
     */
    public static Object notNull(Object value) {
        return com.vaultagemedia.apputils.Nullifier.notNull(value);
    }
    
    
    /**
     * Values are normalized such that "null" is returned when null, or
     * zero length is found.
     * 
     * <p>Perfect for dispatch.
     * 
     * @param val Any value, must have the toString() method.
     * 
     * @return Either null, or the string version of the value,
     * trimmed.
     * 
     */
    public static String nullify(Object val) {
        return nullify(val, null);
    }
    
    
    /**
     * Values are normalized such that "null" is returned when null, or
     * zero length is found.
     * 
     * <p>Perfect for dispatch.
     * 
     * @param val Any value, must have the toString() method.
     * @param defaultValue A default value.
     * 
     * @return Either the defaultValue, or the string version of the value,
     * trimmed.
     * 
     */
    public static String nullify(Object val, String defaultValue) {
        
        String value = com.vaultagemedia.apputils.Nullifier.nullify(val);
        // A null from the shared nullify is replaced by the default, which may itself be null.
        return value == null ? defaultValue : value;
        
    }
    
    
    /**
     * Nullify the input, set the delimiter.  Use this
     * method when a delimiter-appropriate UI value is needed
     * as part of processing.
     * 
     * @param value Any value.
     * @param delim Valid delimiter.
     * 
     * @return Null or the processed result.
     */
    public static String adjustDelimiter(String value, char delim) {
        
        //  Nullify if needed.
        if (value == null) {
            return value;
        }
        
        // Whitespace-only input becomes null, just like empty input.
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        
        
        //  Set the delimiter.
        value = value.replace(',', delim);
        
        
        //  Remove empty fields.
        String[] fields = RawFmtUtils.split(value, delim);
        // Joins the non-empty fields with the delimiter, so " a,,b, " with ';' gives "a;b"; input
        // with only delimiters gives an empty string, not null.
        StringBuilder sb = new StringBuilder();
        for (String f: fields) {
            if (f.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(delim);
                }
                
                sb.append(f);
                            
            }
            
        }
                
        
        
        //  Return the value.
        return sb.toString();
        
        
    }
    
    
}
