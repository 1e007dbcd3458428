/*
 * Packs the fields of one TUPI scan record into a map keyed by field name.
 */
package solvedex.filemanager.newproject.tupialarms;

import java.util.HashMap;
import java.util.Map;

public class TUPIScanFormatter {
    
    
    public Map<String,Object> 
    toMap( 
           String serial
         , String datetime
         , String sctype
         , String scid
         , String attype
         , String atid
         , String text
){
        // Each key is the name of its parameter. A HashMap keeps no key order, and null arguments
        // are stored as null values.
        Map<String,Object> result=new HashMap<>();
        result.put("serial", serial);
        result.put("datetime", datetime);
        result.put("sctype", sctype);
        result.put("scid", scid);
        result.put("attype", attype);
        result.put("atid", atid);
        result.put("text", text);
        
        return result;
    }
    
}
