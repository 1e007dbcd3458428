/*
 * Fills RawTrafficData from rows of tabular text through a column schema. Each of up to 100
 * columns can be bound to a field handler by name, and convert passes every non-null cell to its
 * column's handler.
 */
package solvedex.gcconvert;

import solvedex.traffic.formats.RawTrafficData;

/**
 * Converts Tabular data to RawTrafficData
 */
public class TabularCountsConverter {

  public final TabularCountsConverterSchema schema = new TabularCountsConverterSchema();

  public void convert(String[] fields, RawTrafficData data) {
    // Rows longer than 100 fields throw, because the cols lookup sits outside the try; handler
    // exceptions are swallowed, so a bad cell skips only that column.
    for (int colID=0; colID<fields.length; colID++) {
      if (schema.cols[colID]!=null) {
        try {
          if (fields[colID]!=null) {
            schema.cols[colID].f.set(fields[colID], data);
          }
        }
        catch (Exception e) {
          
        }
      }
    }
  }
  
  interface CountsHeaderField {
    public void set(String value,RawTrafficData data);
  }

  static class motorized_hour implements CountsHeaderField {

    public int hour;
    motorized_hour(int h) {
      hour = h;
    }

    @Override
    public void set(String value, RawTrafficData data) {
    }
  }

  public class TabularCountsColumn {
    public final int colID;
    public final CountsHeaderField f;
    
    private TabularCountsColumn(CountsHeaderField field,int colID) {
      this.f = field;
      this.colID = colID;
    }
  }
  
  public class TabularCountsConverterSchema {
    
    public TabularCountsColumn []cols = new TabularCountsColumn[100];

    /**
     * Returns false, leaving the column unchanged, when the name gives no handler; colID must lie
     * in 0..99.
     */
    public boolean set(int colID, String fieldName) {
      CountsHeaderField sf = TabularCountsConverter.createField(fieldName, null);
      if (sf==null) {
        return false;
      }
      cols[colID] = new TabularCountsColumn(sf,colID);
      return true;
    }

    public void clear() {
      for (int colID=0;colID<cols.length;colID++) {
        cols[colID] = null;
      }      
    }
  }
  
  /**
   * Only "motorized[N]" names give a handler; for example "motorized[ 7 ]" gives hour 7. A name
   * without ']' or with a non-numeric hour throws.
   */
  public static CountsHeaderField createField(String fieldName, Object object) {
    if (fieldName.startsWith("motorized[")) {
      int posEnd = fieldName.indexOf(']', 10);
      String hour = fieldName.substring(10, posEnd).trim();
      return new motorized_hour(Integer.parseInt(hour));
    }
    return null;
  }
}
