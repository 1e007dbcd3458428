package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

/**
 *  E Enforcement
 *  L Facility design
 *  O Operations and facility management
 *  P Planning or statistic reporting
 *  R Research
 *  S Related to Safe Routes to School effort
 *  T Reason not mentioned above
 */
public enum TMG2022MicromobilityPrimaryCountPurpose implements IdDesc{
  _E("Enforcement"),
  _L("Facility design"),
  _O("Operations and facility management"),
  _P("Planning or statistic reporting"),
  _R("Research"),
  _S("Related to Safe Routes to School effort"),
  _T("Reason not mentioned above"),
  ;

  private final String desc;
  private TMG2022MicromobilityPrimaryCountPurpose(String d) {
    desc = d;
  }
  @Override
  public String getId() {
    // Strips the underscore prefix, so _S gives "S".
    return name().substring(1);
  }
  @Override
  public String getDescription() {
    return desc;
  }

  /**
   * Null or empty input falls back to T; any other letter is upper-cased, and an unknown letter
   * makes valueOf throw IllegalArgumentException.
   */
  public static TMG2022MicromobilityPrimaryCountPurpose fromCode(String code) {
    if(code == null || code.length() == 0) {
      return _T;
    }
    return valueOf("_"+code.toUpperCase());
  }
}
