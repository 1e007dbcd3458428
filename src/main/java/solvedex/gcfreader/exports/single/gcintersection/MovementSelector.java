/*
 * Selector for one turning movement of a leg. It adds the turn and a mutable output column to the
 * shared selector data, and its toString prints the leg direction, the turn and the column.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.ChannelTurnEnum;
import solvedex.traffic.formats.RawTrafficDataStation;

public class MovementSelector extends AbstractSelector {

    public final ChannelTurnEnum turn;
    public int colStart;

    public MovementSelector(int ID, LegSelector leg, ChannelDataSet channel, RawTrafficDataStation S, ChannelTurnEnum turn) {
        super(ID, leg, channel, S);
        this.turn = turn;

    }

    @Override
    public String toString() {
        return leg.dir().getDescription() + " " +turn + " Col="+colStart;
    }
}
