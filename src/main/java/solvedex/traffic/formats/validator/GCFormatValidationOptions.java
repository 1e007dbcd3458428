/*
 * Validation settings; ignoreBlanks starts false.
 */
package solvedex.traffic.formats.validator;

public class GCFormatValidationOptions {
  
  public boolean ignoreBlanks = false;
  

}
