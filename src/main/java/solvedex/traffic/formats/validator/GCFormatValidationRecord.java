/*
 * Holds one input line with its 1-based number, decoded type and object, and the problems found on
 * it. Problems are kept in separate lists for errors and warnings.
 */
package solvedex.traffic.formats.validator;

import solvedex.traffic.formats.EnumRecordType;

import java.util.ArrayList;
import java.util.List;

public class GCFormatValidationRecord {
  
  public final String source;
  
  public GCFormatValidationRecord(String line, int number) {
    this.source = line;
    this.lineNumber = number;
  }

  public final List<GCFormatValidationError> errors = new ArrayList();

  public boolean hasError() {
    return errors.size() > 0;
  }

  public final List<GCFormatValidationError> warnings = new ArrayList();

  public int lineNumber;

  public EnumRecordType recType;

  public Object decodedObject;

  public boolean hasWarning() {
    return warnings.size() > 0;
  }

  /**
   * A plain java.lang.Exception is reduced to its message and an ArrayIndexOutOfBoundsException to
   * a position text. The names are matched exactly, so subclasses of either keep the raw object as
   * data.
   */
  public void addError(GCValidationErrorEnum error, Object errorData) {
    GCFormatValidationError e = new GCFormatValidationError(this);
    e.error = error;
    if (errorData instanceof Exception) {
      if (errorData.getClass().getName().equals("java.lang.Exception")) {
        Exception ex = (Exception)errorData;
        e.errorData = ex.getMessage();
      } else if (errorData.getClass().getName().equals(
          "java.lang.ArrayIndexOutOfBoundsException")) {
        ArrayIndexOutOfBoundsException ex = (ArrayIndexOutOfBoundsException)errorData;
        e.errorData = "Missing array value at position " + ex.getMessage();
      }
    }
    // Reached by any other data, including null.
    if (e.errorData == null) {
      e.errorData = errorData;
    }
    // Severity comes from the enum: true goes to errors, false to warnings.
    if (error.error_or_warning) {
      this.errors.add(e);
    }
    else {
      this.warnings.add(e);
    }
  }
}
