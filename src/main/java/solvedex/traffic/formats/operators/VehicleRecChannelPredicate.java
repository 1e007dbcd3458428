/*
 * Accepts vehicle records whose channel ID equals the stored one. Its display title defaults to
 * "Channel n" and is replaced by a direction and lane label when the channel data defines both.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class VehicleRecChannelPredicate implements Predicate<VehicleRec> {
    public final int channelID;
    private String title;
    public VehicleRecChannelPredicate(int channelID) {
        this.channelID = channelID;
        this.title = "Channel " + channelID;
    }

    public VehicleRecChannelPredicate(ChannelData cd) {
        this(cd.getChannelID());
        // Both the direction and the lane must be defined; otherwise the "Channel n" title set by
        // the other constructor remains.
        if (cd.to1.getDir() != ChannelDirEnum.undefined && cd.to1.lane != ChannelLaneData.undefined) {
            this.title = ChannelDataToStringEnum.DirTo_label_code.apply(cd);
        }
    }
    
    @Override
    public boolean test(VehicleRec v) {
        return v.channelID == this.channelID;
    }
    
    public String toString() {
        return title;
    }
}
