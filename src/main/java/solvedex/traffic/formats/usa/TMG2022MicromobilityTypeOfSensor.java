/*
 * Sensor type codes, each identified and printed (through toString) as its name without the
 * leading underscore.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

public enum TMG2022MicromobilityTypeOfSensor implements IdDesc {


  _1,
  _2,
  _3,
  _H,
  _I,
  _K,
  _L,
  _M,
  _P,
  _Q,
  _R,
  _S,
  _T,
  _U,
  _V,
  _W,
  _X,
  _Z,
  _9,
  ;

  @Override
  public String toString() {
    return getId();
  }

  @Override
  public String getId() {
    return name().substring(1);
  }

  @Override
  public String getDescription() {
    return null;
  }

  /**
   * Empty or null gives _Z, lower case is accepted, and an unknown code makes valueOf throw
   * IllegalArgumentException.
   */
  public static TMG2022MicromobilityTypeOfSensor fromCode(String code) {
    if(code == null || code.length() == 0) {
      return _Z;
    }
    return valueOf("_"+code.toUpperCase());
  }
}
