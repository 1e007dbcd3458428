/*
 * Holds one error or warning for a record's line; toString prints the line, the enum description
 * and the detail.
 */
package solvedex.traffic.formats.validator;

public class GCFormatValidationError {


  public final int lineNumber;
  public GCValidationErrorEnum error;
  public Object errorData;

  protected GCFormatValidationError(GCFormatValidationRecord record) {
    this.lineNumber = record.lineNumber;
  }

  @Override
  public String toString() {
    return "Line " + lineNumber + " " + error + " " + errorData;
  }
}
