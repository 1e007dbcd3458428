/*
 * Holds the four fields that, together with date and channel, classify a count: reporting scheme,
 * type of count, helmet use and age. Each field starts at a default value.
 */
package solvedex.traffic.formats.usa;

public class TMG2022MicromobilityCountRecordValueKey {
    // PART #1  ------------------------------------------------------------------------------------------------
    // CDRS
    public TMG2022MicromobilityCountDataReportingScheme CDRS = TMG2022MicromobilityCountDataReportingScheme.DDCC();    // Count Data Reporting Scheme

    // TC (1 field)
    public TMG2022MicromobilityTypeOfCount TC = TMG2022MicromobilityTypeOfCount._9;    // Type of count

    // HU (1 field)
    public TMG2022MicromobilityHelmetUsage HU = TMG2022MicromobilityHelmetUsage._N;        // Helmet Use

    // AGE
    public TMG2022MicromobilityAge AGE = TMG2022MicromobilityAge._N;

    // ---------------------------------------------------------------------------

    public void setAll(TMG2022MicromobilityCountDataReportingScheme cdrs,
                       TMG2022MicromobilityTypeOfCount tc,
                       TMG2022MicromobilityHelmetUsage hu,
                       TMG2022MicromobilityAge age) {
        // A null argument keeps the current value instead of clearing the field.
        if (cdrs != null) this.CDRS = cdrs;
        if (tc != null) this.TC = tc;
        if (hu != null) this.HU = hu;
        if (age != null) this.AGE = age;
    }

    @Override
    public String toString() {
        return "CDRS=" + CDRS + ", TC=" + TC + ", HU=" + HU + ", AGE=" + AGE;
    }

    @Override
    public int hashCode() {
        // The ordinals are packed in base-100 places. For example, CDRS ICW1 (ordinal 5 + 0 = 5),
        // TC 2, HU 1 and AGE 3 give 5020103. Keys stay distinct only while the TC, HU and AGE
        // ordinals are below 100.
        return (CDRS.ordinal()) * 1000000 + (TC.ordinal()) * 10000 + (HU.ordinal()) * 100 + AGE.ordinal();
    }
}
