/*
 * Accepts vehicle records whose channel, looked up in the station, has a first direction equal to
 * the target direction; toString gives a readable label built from the direction's description.
 */
package solvedex.traffic.formats.operators;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Predicate;

public class VehicleRecDirectionPredicate implements Predicate<VehicleRec> {
    private final RawTrafficDataStation S;
    public final ChannelDirEnum targetDir;

    public VehicleRecDirectionPredicate(RawTrafficDataStation s, ChannelDirEnum dir) {
        this.S = s;
        this.targetDir = dir;
    }

    @Override
    public boolean test(VehicleRec veh) {
        return S.getChannel(veh.channelID).to1.getDir() == this.targetDir;
    }
    
    public String toString() {
        return "Accept " + targetDir.getDescription();
    }
}
