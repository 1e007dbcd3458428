/*
 * Base for converters that map a File to station headers and can also fill one header from tabular
 * values through a shared schema. Subclasses supply apply, matches and getID.
 */
package solvedex.gcconvert;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public abstract class TabularStationConverter implements Function<File,Iterable<RawTrafficDataHeader>> {
  
  public abstract boolean matches(String firstLine,File wholeFile);

  public final TabularStationConverterSchema schema = new TabularStationConverterSchema();

  /**
   * Stored by setShouldContinue for use outside this class.
   */
  private Predicate<Object> callback;

  public boolean hasStationID() {
    return schema.hasStationID();
  }
  
  public abstract String getID();
  
  public void setShouldContinue(Predicate<Object> callback) {
    this.callback=callback;
  }
  
  /**
   * Returns how many columns the schema applied; columns that throw or have no schema entry are
   * skipped, and schema.close runs after all columns.
   */
  public int convert(String[] fieldValues, RawTrafficDataHeader targetHeader) {
    int result=0;
    for (int colID=0; colID<fieldValues.length; colID++) {
      if (fieldValues[colID]!=null && schema.cols[colID]!=null) {
        try {
          boolean didApply = schema.cols[colID].set(fieldValues[colID], targetHeader);
          if (didApply) ++result;
        }
        catch (Exception e) {
        }
      }
    }
    schema.close(targetHeader);
    return result;
  }
  
  /**
   * Applies entries by key; unlike the array form, it does not call schema.close.
   */
  public int convert(Map<String,Object> fieldValues, RawTrafficDataHeader targetHeader) {
    int result=0;
    for (Map.Entry<String,Object> e : fieldValues.entrySet()) {
      try {
        boolean didApply = schema.applyOneField(e.getKey(), e.getValue(), targetHeader);
        if (didApply) ++result;
      }
      catch (Exception e1) {
      }      
    }
    
    return result;
  }  
}
