/*
 * Wraps a ChannelLaneData for display, with equality decided by lane code.
 */
package solvedex.domod;

import solvedex.traffic.formats.ChannelLaneData;

public class ChannelLaneString {

    public final ChannelLaneData lane;

    public ChannelLaneString(ChannelLaneData d) {
        lane = d;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChannelLaneString) {
            ChannelLaneString cds = (ChannelLaneString) o;
            // Only the lane codes are compared; other lane fields play no part.
            return lane.getCode() == cds.lane.getCode();
        }
        return false;
    }

    @Override
    public String toString() {
        // A negative code shows as "-" instead of the description.
        if (lane.getCode()<0) { return "-"; }
        return lane.getDescription();
    }

}
