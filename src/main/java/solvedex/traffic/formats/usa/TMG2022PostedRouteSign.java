/*
 * Posted route sign types keyed by the numeric codes 10 to 22, each with a description; lookups
 * give null for codes not listed.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

public enum TMG2022PostedRouteSign implements IdDesc{
  _10("Bureau of Indian Affairs"),
  _11("Not Signed"),
  _12("Interstate"),
  _13("U.S."),
  _14("State"),
  _15("Off-Interstate Business Marker"),
  _16("County"),
  _17("Township"),
  _18("Municipal"),
  _19("Parkway Marker or Forest Route Marker"),
  _20("U.S. Bicycle Route"),
  _21("State or Local Bicycle Route"),
  _22("None of the above"),
  ;

  private final String desc;
  private TMG2022PostedRouteSign(String d) {
    desc = d;
  }
  @Override
  public String getId() {
    return name().substring(1);
  }
  @Override
  public String getDescription() {
    return desc;
  }    

  /**
   * For example 14 becomes "_14" and gives State, while 9 gives null.
   */
  public static TMG2022PostedRouteSign get(int ID) {
    return fromCode(Integer.toString(ID));
  }
  public static TMG2022PostedRouteSign fromCode(String label) {
    // Any failure, including a null label, gives null instead of throwing.
    try {
      return valueOf("_"+label);
    } catch(Exception e) {
      return null;
    }
  }

}
