package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.IdDesc;

/**
 * Holds exactly one scenario, either non-intersection or crosswalk; the other field is always
 * null.
 */
public class TMG2022MicromobilityCountDataReportingScheme implements IdDesc {
    // ----------------------------------------------------------------------------------------------------------
    public enum NonIntersectionTraveledWayScenarioEnum {
        /** Defined Directions for the Principal Roadway with Channels for Both Directions & Combined Scenario */
        DDCC,
        /** Same Direction for Pedestrians and Bicyclists along a Pathway for a Channel along the North side / Shared Sidewalk or Path */
        SDCN,
        /** Same Direction for Pedestrians and Bicyclists along a Pathway for a Channel along the South side / Shared Sidewalk or Path */
        SDCS,
        /** Same Direction for Pedestrians and Bicyclists along a Pathway for a Channel along the East side / Shared Sidewalk or Path */
        SDCE,
        /** Same Direction for Pedestrians and Bicyclists along a Pathway for a Channel along the West side / Shared Sidewalk or Path */
        SDCW;

        /*
        When not at an intersection, the travel directions determine the scheme:
        two directions -> DDCC, a single direction -> the matching side.
         */
        public static NonIntersectionTraveledWayScenarioEnum get(ChannelDirEnum dir1, ChannelDirEnum dir2) {
            // Any defined second direction means both directions are counted, which gives DDCC
            // whatever dir1 is.
            if (dir2 != ChannelDirEnum.undefined)
                return DDCC;
            // Diagonals fold onto a side: ne and nw go to north, se and sw go to south. An
            // undefined dir1 falls back to DDCC.
            switch (dir1) {
                case n:
                    return SDCN;
                case ne:
                    return SDCN;
                case e:
                    return SDCE;
                case se:
                    return SDCS;
                case s:
                    return SDCS;
                case sw:
                    return SDCS;
                case w:
                    return SDCW;
                case nw:
                    return SDCN;
                default:
                    return DDCC;
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    public enum IntersectionCrosswalkCountingScenarioEnum {
        /** Two-legged intersection with a crosswalk across the major roadway */
        ICW1,
        /** Three-legged intersection with a crosswalk across the single roadway part of the T */
        ICW2,
        /**
         * Three-legged intersection with a crosswalk across
         * each of the two roadways on the left or right side of the T.
         */
        ICW3,
        /**
         * Four-legged intersection with a crosswalk across
         * all halves of the roadways.
         */
        ICW4,
        /** 3.5-leg intersection */
        ICW5,
        /** 4.5-leg intersection */
        ICW6,
        /** A roundabout, 5-leg intersection */
        ICW7,
        /** A star or 6-leg intersection. This can apply to other shapes and designs with 6-legs. */
        ICW8
    }

    // ----------------------------------------------------------------------------------------------------------
    private NonIntersectionTraveledWayScenarioEnum nonIntersection;
    private IntersectionCrosswalkCountingScenarioEnum intersection;

    // ----------------------------------------------------------------------------------------------------------
    private void set(NonIntersectionTraveledWayScenarioEnum n) {
        nonIntersection = n;
        intersection = null;
    }

    private void set(IntersectionCrosswalkCountingScenarioEnum n) {
        nonIntersection = null;
        intersection = n;
    }

    // ----------------------------------------------------------------------------------------------------------
    public Enum getScenario() {
        if (nonIntersection != null)
            return nonIntersection;
        return intersection;
    }

    // ----------------------------------------------------------------------------------------------------------
    public TMG2022MicromobilityCountDataReportingScheme(int intersectionCrosswalkIndex) {
        // Picks a crosswalk scenario by position, so 0 gives ICW1 and 7 gives ICW8. An index
        // outside 0..7 throws ArrayIndexOutOfBoundsException.
        this(IntersectionCrosswalkCountingScenarioEnum.values()[intersectionCrosswalkIndex]);
    }

    public TMG2022MicromobilityCountDataReportingScheme(IntersectionCrosswalkCountingScenarioEnum d) {
        set(d);
    }

    public TMG2022MicromobilityCountDataReportingScheme(NonIntersectionTraveledWayScenarioEnum d) {
        set(d);
    }

    public static TMG2022MicromobilityCountDataReportingScheme DDCC() {
        return new TMG2022MicromobilityCountDataReportingScheme(NonIntersectionTraveledWayScenarioEnum.DDCC);
    }

    /**
     * Gives one numbering across both enums. The five non-intersection scenarios take 0..4 and
     * crosswalks follow, so ICW1 is 5 and ICW8 is 12.
     */
    public int ordinal() {
        if (nonIntersection != null)
            return nonIntersection.ordinal();
        return NonIntersectionTraveledWayScenarioEnum.values().length + intersection.ordinal();
    }

    // ----------------------------------------------------------------------------------------------------------
    @Override
    public String getId() {
        return getScenario().name();
    }

    @Override
    public String getDescription() {
        return getId();
    }

    // ----------------------------------------------------------------------------------------------------------
    public static TMG2022MicromobilityCountDataReportingScheme getRoadway(ChannelDirEnum dir1, ChannelDirEnum dir2) {
        return new TMG2022MicromobilityCountDataReportingScheme(NonIntersectionTraveledWayScenarioEnum.get(dir1, dir2));
    }

    // ----------------------------------------------------------------------------------------------------------
    public boolean equals(Object o) {
        if (o instanceof TMG2022MicromobilityCountDataReportingScheme) {
            TMG2022MicromobilityCountDataReportingScheme other = (TMG2022MicromobilityCountDataReportingScheme) o;
            // Enum constants compare by identity, so two schemes are equal exactly when they hold
            // the same scenario.
            return (this.intersection == other.intersection) && (this.nonIntersection == other.nonIntersection);
        }
        return false;
    }

    public String toString() {
        return getId();
    }
}
