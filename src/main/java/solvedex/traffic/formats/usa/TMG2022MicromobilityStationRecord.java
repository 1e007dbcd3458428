/*
 * Holds one parsed micromobility station line of record type "L", in the field order the station
 * decoder reads and the station printer writes. COMMON groups the FIPS code, agency indicator and
 * station ID.
 */
package solvedex.traffic.formats.usa;

/**
 * Micromobility station record ('L').
 */
public class TMG2022MicromobilityStationRecord {


  public final String MSRI="L";

  public static class CommonStationFields {
    public int SFIPS;
    public final TMG2022ReportingAgencyIndicator RAI = new TMG2022ReportingAgencyIndicator();
    public String SID;
    /**
     * Copies the values into this object's own final RAI through setFrom, so the two records do
     * not share one indicator object.
     */
    public void setFrom(CommonStationFields S) {
      SFIPS = S.SFIPS ;
      SID = S.SID ;
      RAI.setFrom(S.RAI);
    }
  }
  public final CommonStationFields COMMON = new CommonStationFields();

  public int CFIPS;

  public double LAT;

  public double LONG;

  public String SID() {
    return COMMON.SID;
  }

  public final TMG2022MicromobilityFunctionClassandAreaType FCAT = new TMG2022MicromobilityFunctionClassandAreaType();


  /** Type of sensor; defaults to Z */
  public TMG2022MicromobilityTypeOfSensor TS = TMG2022MicromobilityTypeOfSensor._Z;

  /**
   * Defaults to _T, the same value the decoder's fromCode gives for an empty field.
   */
  public TMG2022MicromobilityPrimaryCountPurpose PCP = TMG2022MicromobilityPrimaryCountPurpose._T;

  /** Year established */
  public int YEARE;

  public int YEARD;

  public TMG2022PostedRouteSign PRS;

  public String PRSN;

  public String ON;


}
