/*
 * Builds MicroStat objects of several kinds for one MicroStatReport. Each create method constructs
 * the stat and then passes it through setStandardFilters, which applies the caller's direction and
 * time filters plus the mobility type read from the report's context. The factory creates the
 * report from the traffic header, and callers get it through getReport to register and feed the
 * stats. Context values such as mobility type and peak-period granularity are read from that
 * report each time a create method runs.
 */
package solvedex.gcfreader.reports.microstats;

import solvedex.domod.SolveDexProject;
import solvedex.domod.PeakPeriodEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;

//object builder
public class MicroStatFactory {
    /**
     * Created once in the constructor and never replaced, so every create method reads the same
     * context.
     */
    private final MicroStatReport report;
    /**
     * Public so tag conversion can reach the project through the factory, as
     * MicroStatNonStatisticalTag.project does with moo.factory.project.
     */
    public final SolveDexProject project;

    public MicroStatFactory(RawTrafficDataHeader header, SolveDexProject project) {
        this.report = new MicroStatReport(header);
        this.project = project;
    }

    public MicroStatReport getReport() {
        return report;
    }

    /**
     * Builds a COUNT with constructor flags true and false, then applies the standard filters; the
     * other create methods follow the same two steps with their own stat type.
     */
    public COUNT createMOTORIZED(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        var result = new COUNT(true, false);
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    public TRUCKS createTRUCKS(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        var result = new TRUCKS();
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    /**
     * The varargs vclass array goes straight to VCLASS; a call with no class numbers passes an
     * empty array, not null.
     */
    public VCLASS createVCLASS(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter, int ...vclass) {
        var result = new VCLASS(vclass);
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    public DAYS createDAYS(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        var result = new DAYS();
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    public SPEED createSPEED(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        var result = new SPEED();
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    public PEAKDAY createPEAKDAY(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        var result = new PEAKDAY();
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    /**
     * Granularity for the peak hour is taken from the report context at this call, alongside the
     * caller's AM_or_PM choice.
     */
    public PEAKHOUR createPEAKHOUR(
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter, PeakPeriodEnum AM_or_PM) {
        var result = new PEAKHOUR(AM_or_PM, report.getContext().peakPeriodGranularity);
        setStandardFilters(result, isNE_or_SW, workdayFilter, timeOfDayFilter);
        return result;
    }

    /**
     * Applies mobility type, direction and time filters to any MicroStat and returns the same
     * instance; the create methods ignore the return and keep their typed local instead.
     */
    private MicroStat setStandardFilters(
            MicroStat result,
            MicroStatDirectionFilter isNE_or_SW,
            MicroStatTimestampPredicate workdayFilter,
            MicroStatTimestampPredicate timeOfDayFilter) {
        result.setMobilityTypeFilter(report.getContext().mobilityType);
        result.setDirectionFilter(isNE_or_SW);
        result.setTimeFilter(workdayFilter, timeOfDayFilter);
        return result;
    }
}
