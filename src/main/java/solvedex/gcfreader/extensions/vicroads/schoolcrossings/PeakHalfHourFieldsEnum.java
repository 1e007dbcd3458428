/*
 * Lists the columns of the peak half-hour summary, one constant per column, in declaration order.
 * Each constant overrides getNumber or getText to read from a VicDOTPSchoolCrossingCount: survey
 * details, the AM or PM peak half-hour totals, or the speed figures. getString prefers the numeric
 * value and falls back to text. getName gives the header, which is the constant name except for
 * the two per-direction speed columns. Peak and speed values reflect whatever the count's last
 * recompute stored.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import static solvedex.gcfreader.extensions.vicroads.schoolcrossings.VicDOTPSchoolCrossingClassification.*;

public enum PeakHalfHourFieldsEnum {
    Stage_ID{
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return count.survey.Stage_ID;}
    },
    TrafficSurvey_ID {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return count.survey.TrafficSurvey_ID;}
    },
    Survey_start_date {
        // Dates are written as yyyyMMdd through FieldsFormats.
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.formatDate(count.survey.Survey_start_date);}
    },
    Survey_finish_date {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.formatDate(count.survey.Survey_finish_date);}
    },
    Survey_duration {
        // Numeric fields go through getNumber, so getString writes them with Number.toString.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.survey.Survey_duration;}
    },
    SiteName {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return count.survey.SiteName;}
    },
    RoadName {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return count.survey.RoadName;}
    },
    /**
     * The date of the day whose half-hour won the AM peak in recompute.
     */
    AM_PeakHalfHourDate {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.formatDate(count.AMPeak().date);}
    },
    AM_PeakHalfHourStartTime {
        // StartTime and EndTime are hour and minute pairs, rendered unpadded by toHHMM.
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.toHHMM(count.AMPeak().StartTime);}
    },
    AM_PeakHalfHourEndTime {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) { return fmt.toHHMM(count.AMPeak().EndTime);}
    },
    AM_StudentPedestrianCount {
        // This is the same measure that recompute used to choose the peak half-hour.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getStudentPedestrianCount();}
    },
    AM_PrePrimaryChildrenCount {
        // getCount takes a classification and returns the half-hour total for that class across
        // both directions' buckets.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(PrePrimaryChildren);}
    },
    AM_PrimaryChildrenCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(PrimaryChildren);}
    },
    AM_SecondaryChildrenCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(SecondaryChildren);}
    },
    AM_AdultPedestrianCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(Adult);}
    },
    AM_VehicleCountDirection_A {
        // true selects direction A, matching VicDOTPSchoolCrossingDailyCount.inc, which sends
        // cardinalDirection true to A_Counts.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getVehicleCounts(true);}
    },
    AM_VehicleCountDirection_B {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getVehicleCounts(false);}
    },
    AM_VehicleCountBothDirections {
        // Vehicles counted in both directions within the AM peak half-hour.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getVehicleCounts();}
    },
    AM_BusesCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(Buses);}
    },
    AM_TramsCount {
        // Trams are never produced by ObjectTrajectoryClassifier, so this column holds only counts
        // recorded under Trams by other paths.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(Trams);}
    },
    AM_SmallHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(SmallHeavyVehicle);}
    },
    AM_MediumHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(MediumHeavyVehicle);}
    },
    AM_LargeHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.AMPeak().getCount(LargeHeavyVehicle);}
    },
    /**
     * The PM columns mirror the AM ones but read PMPeak().
     */
    PM_PeakHalfHourDate {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.formatDate(count.PMPeak().date);}
    },
    PM_PeakHalfHourStartTime {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {return fmt.toHHMM(count.PMPeak().StartTime);}
    },
    PM_PeakHalfHourEndTime {
        @Override public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) { return fmt.toHHMM(count.PMPeak().EndTime);}
    },
    PM_StudentPedestrianCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getStudentPedestrianCount();}
    },
    PM_PrePrimaryChildrenCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(PrePrimaryChildren);}
    },
    PM_PrimaryChildrenCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(PrimaryChildren);}
    },
    PM_SecondaryChildrenCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(SecondaryChildren);}
    },
    PM_AdultPedestrianCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(Adult);}
    },
    PM_VehicleCountDirection_A {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getVehicleCounts(true);}
    },
    PM_VehicleCountDirection_B {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getVehicleCounts(false);}
    },
    PM_VehicleCountBothDirections {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getVehicleCounts();}
    },
    PM_BusesCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(Buses);}
    },
    PM_TramsCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(Trams);}
    },
    PM_SmallHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(SmallHeavyVehicle);}
    },
    PM_MediumHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(MediumHeavyVehicle);}
    },
    PM_LargeHeavyVehicleCount {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.PMPeak().getCount(LargeHeavyVehicle);}
    },
    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit. The
     * header replaces it: if the survey's A direction is described as "North", the header becomes
     * "85thPercentileSpeedDirection_northbound".
     */
    _85thPercentileSpeedDirection_A {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.speed._85thPercentileSpeedDirection_A;}
        @Override public String getName(VicDOTPSchoolCrossingSurvey survey, FieldsFormats fmt) {return "85thPercentileSpeedDirection_"+fmt.getDirection(survey.getDirection(true));}
    },
    _85thPercentileSpeedDirection_B {
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.speed._85thPercentileSpeedDirection_B;}
        // false selects the survey's B direction for the header, matching the B speed value read
        // above.
        @Override public String getName(VicDOTPSchoolCrossingSurvey survey, FieldsFormats fmt) {return "85thPercentileSpeedDirection_"+fmt.getDirection(survey.getDirection(false));}
    },
    Highest85thPercentileSpeed {
        // The larger of the two direction speeds; see VicDOTPSchoolCrossingSpeedCounts.
        @Override public Number getNumber(VicDOTPSchoolCrossingCount count) {return count.speed._85thPercentileSpeed_Max();}
    },
    ;

    /**
     * Both defaults return null. Every constant overrides at least one of them, so getString has a
     * value to return.
     */
    public String getText(VicDOTPSchoolCrossingCount count, FieldsFormats fmt){return null;}
    public Number getNumber(VicDOTPSchoolCrossingCount count){return null;}

    /**
     * A number wins over text. A speed of 42.5, for example, is written as "42.5", and getText is
     * not called.
     */
    public final String getString(VicDOTPSchoolCrossingCount count, FieldsFormats fmt) {
        var v=getNumber(count);
        if (v!=null){return v.toString();}
        return getText(count,fmt);
    }

    /**
     * Default header is the constant name exactly, for example "AM_BusesCount".
     */
    public String getName(VicDOTPSchoolCrossingSurvey survey, FieldsFormats fmt) {
        return name();
    }
}
