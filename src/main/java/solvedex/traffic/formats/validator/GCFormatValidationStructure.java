/*
 * Collects every line of a file as a record and tracks the per-line problems, file-wide problems
 * and error counts by type. Lines must be added in order before errors are added, because the
 * record index comes from the line number.
 */
package solvedex.traffic.formats.validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GCFormatValidationStructure implements Serializable {
  
  private static final long serialVersionUID = 2L;
  
  /**
   * Holds file-wide problems under a null source and line -1; errors_and_warnings lists it after
   * all line records.
   */
  private final GCFormatValidationRecord structureErrors = new GCFormatValidationRecord(null, -1);

  public String fileName;
  
  public final List<GCFormatValidationRecord> records = new ArrayList();
  
  public Iterable<GCFormatValidationRecord> errors_and_warnings() {
    ArrayList<GCFormatValidationRecord> result = new ArrayList();
    for (GCFormatValidationRecord rec : records) {
      if (rec.hasError()||rec.hasWarning()) {
        result.add(rec);
      }
    }
    
    if (structureErrors.hasError() || structureErrors.hasWarning()) {
      result.add(structureErrors);
    }
    
    return result;
  }
  
  /**
   * passed() reads only this set and loadError, so problems added through addStructureError do not
   * fail a file.
   */
  private final HashSet<Integer> lineNumbersWithErrors = new HashSet();
  
  public void addLine(String line) {
    // Numbers are 1-based, so the third line added gets 3 and addError(3, ...) reads
    // records.get(2).
    GCFormatValidationRecord rec = new GCFormatValidationRecord(line, records.size() + 1);
    records.add(rec);
  }
  
  public boolean hasMissingTDError = false;
  
  public Exception loadError; 
  
  public boolean passed() {
    if (this.loadError != null) {
      return false;
    }
    
      if (lineNumbersWithErrors.size() > 0) {
        return false;
      }
    return true;
  }

  public Iterable<String> toStrings() {
    ArrayList<String> data = new ArrayList<String>();
    
    for (GCFormatValidationRecord rec : records) {
      data.add(rec.source);
    }
    
    return data;
  }

  public void addStructureError(GCValidationErrorEnum err, Object errorData) {
    structureErrors.addError(err, errorData);
  }

  /**
   * Any enum value, including a warning, puts the line into lineNumbersWithErrors and adds to
   * countErrorsByType.
   */
  public void addError(int lineNumber, GCValidationErrorEnum err, Object errorData) {
    GCFormatValidationRecord validationRec = records.get(lineNumber - 1);
    validationRec.addError(err, errorData);
    lineNumbersWithErrors.add(lineNumber);
    countErrorsByType[err.ordinal()]++;
  }

  /**
   * Indexed by GCValidationErrorEnum ordinal; structure problems are not counted here.
   */
  public final int[] countErrorsByType = new int[GCValidationErrorEnum.values().length];

  public int observations;

  public int tallies;
}
