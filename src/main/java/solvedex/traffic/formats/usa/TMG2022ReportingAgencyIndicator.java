/*
 * Holds who reported a station as an indicator kind plus the code written in the record. The
 * setters keep both in step, and setCode derives them from a raw field: state for "S" or null,
 * county for integers, MPO otherwise.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.IdDesc;

/**
 * Reporting agency: the state code, a county FIPS code with leading zeroes
 * eliminated (i.e., 0390 becomes 390), or otherwise an MPO code.
 */
public class TMG2022ReportingAgencyIndicator implements IdDesc {

  /**
   * False until a setter runs; getId is also null then.
   */
  public boolean isSet() {
    return indicator != null;
  }

  @Override
  public String getId() {
    return code;
  }

  @Override
  public String getDescription() {
    // For example County_City gives "County City".
    return indicator != null ? indicator.name().replace('_', ' '): null;
  }

  private String STATE_CODE = "S";
  private String code;
  public enum AgencyIndicator {
    State_Or_Contractor,
    MPO_COG_Or_Contractor,
    County_City,
  }
  public AgencyIndicator indicator;

  public void setState() {
    indicator = AgencyIndicator.State_Or_Contractor;
    code = STATE_CODE;
  }

  public void setMPO(String code) {
    indicator = AgencyIndicator.MPO_COG_Or_Contractor;
    this.code = code;
  }

  public void setCounty(String fipscode) {
    indicator = AgencyIndicator.County_City;
    this.code = fipscode;
  }

  public void setFrom(TMG2022ReportingAgencyIndicator other) {
    indicator = other.indicator;
    code = other.code;
  }

  public void setCode(String value) {
    // Resetting first means null input leaves a state indicator with code "S".
    setState();
    if(value == null) {
      return;
    }
    if(value.equalsIgnoreCase(STATE_CODE)) {
      indicator = AgencyIndicator.State_Or_Contractor;
      return;
    }
    try {
      // Parsing and printing the number again drops leading zeros, so "0390" becomes "390".
      setCounty(Integer.toString(Integer.parseInt(value)));
    }catch(Exception e) {
      // Anything that is not an integer is kept unchanged as an MPO code.
      setMPO(value);
    }

  }
  public static final String STATE_CONTRACTOR_CODE = "S";
}
