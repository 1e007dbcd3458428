/*
 * For each intersection leg that has a crossing, collects the channels of the crossing's CW, CCW
 * and COMBINED parts into a map keyed by channel id. Those legs are then placed in direction-enum
 * order and given crosswalk schemes ICW1, ICW2 and so on. getChannels finds the leg whose scheme
 * matches, and getChannel and hasChannel search its channels.
 */
package solvedex.traffic.formats.usa;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class TMG2022MicromobilityCrosswalkLocations {
    private final Intersection intersection;

    public TMG2022MicromobilityCrosswalkLocations(Intersection ints) {
        this.intersection = ints;

        // one slot per direction; the filled slots are clustered onto the first entries of legOrder below
        LegCrossingChannelInfo[] tempOrdering = new LegCrossingChannelInfo[ChannelDirEnum.values().length];

        // count includes legs without a crossing, so legOrder can end with null slots. getChannels
        // skips those slots.
        int count = 0;
        for (Intersection.IntersectionLeg l : intersection.legs()) {
            if (l.hasCrossing()) {
                int index = 0;
                // A leg facing nw shares slot 0 with the direction of ordinal 0. A later leg in
                // the same slot replaces the earlier one.
                if (l.dir == ChannelDirEnum.nw) {
                    index = 0;
                } else {
                    index = l.dir.ordinal();
                }
                tempOrdering[index] = new LegCrossingChannelInfo(l);
                for (ChannelData cd : l.crossing.CW.getAllChannels()) {
                    tempOrdering[index].addChannel(cd);
                }
                for (ChannelData cd : l.crossing.CCW.getAllChannels()) {
                    tempOrdering[index].addChannel(cd);
                }
                // Channels are keyed by id, so on a duplicate id the COMBINED channel, added last,
                // wins over CW and CCW.
                for (ChannelData cd : l.crossing.COMBINED.getAllChannels()) {
                    tempOrdering[index].addChannel(cd);
                }
            }
            count++;
        }

        //cluster
        int lo = 0;
        this.legOrder = new LegCrossingChannelInfo[count];
        for (int i = 0; i < tempOrdering.length; i++) {
            if (tempOrdering[i] != null) {
                legOrder[lo] = tempOrdering[i];
                // Slot position lo picks the scheme values()[lo], so the first filled slot is
                // ICW1. A ninth crossing leg would index past the eight constants and throw.
                legOrder[lo].scheme = new TMG2022MicromobilityCountDataReportingScheme(lo);
                lo++;
            }
        }
    }

    public int getNumberOfLegs() {
        return legOrder.length;
    }

    public Collection<ChannelData> getChannels(TMG2022MicromobilityCountDataReportingScheme CDRS) {
        // Scenarios are enum constants, so comparing them by identity works, and the first leg
        // that matches is used.
        for (LegCrossingChannelInfo l : legOrder) {
            // legs without a crossing leave empty slots
            if (l != null && l.scheme.getScenario() == CDRS.getScenario())
                return l.channels.values();
        }

        // A scheme with no matching leg gives a new empty list, so getChannel returns null and
        // hasChannel returns false.
        return new ArrayList<>();
    }

    public ChannelData getChannel(TMG2022MicromobilityCountDataReportingScheme CDRS, int channelID) {
        for (ChannelData cd : getChannels(CDRS)) {
            if (cd.getChannelID() == channelID)
                return cd;
        }
        return null;
    }

    public boolean hasChannel(TMG2022MicromobilityCountDataReportingScheme CDRS, int channelID) {
        return getChannel(CDRS, channelID) != null;
    }


    // --------------------------------------------------------------------------------------------------------
    public final LegCrossingChannelInfo[] legOrder;

    public static class LegCrossingChannelInfo {
        public final Intersection.IntersectionLeg leg;
        public TMG2022MicromobilityCountDataReportingScheme scheme;

        public LegCrossingChannelInfo(Intersection.IntersectionLeg l) {
            this.leg = l;
        }

        private void addChannel(ChannelData cd) {
            // A later channel with the same id replaces the earlier one.
            this.channels.put(cd.getChannelID(), cd);
        }

        public final HashMap<Integer, ChannelData> channels = new HashMap<>();

        public String toString() {
            return this.leg.toString() + " " + scheme.getId() + " " + channels.size() + " channels";
        }
    }
}
