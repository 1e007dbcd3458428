/*
 * Wraps a ChannelData so that equality goes by channel ID and display uses the channel's own
 * toString; createList wraps a whole collection at once.
 */
package solvedex.domod;

import solvedex.traffic.formats.ChannelData;

import java.util.ArrayList;
import java.util.List;

public class ChannelString {

    public final ChannelData channel;

    public ChannelString(ChannelData cd) {
        channel = cd;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChannelString) {
            ChannelString cd = (ChannelString) o;
            // Two wrappers are equal when their channels have the same ID, even if the channel
            // objects differ.
            return (cd.channel.getChannelID()==channel.getChannelID());
        }
        return false;
    }
    
    public int getChannelID() { return channel.getChannelID(); }

    @Override
    public String toString() {
        return channel.toString();
    }

    /**
     * Returns a new ArrayList with one wrapper per channel in iteration order; an empty iterable
     * gives an empty list.
     */
    public static List<ChannelString> createList(Iterable<ChannelData> allChannels) {
        ArrayList<ChannelString> result = new ArrayList<>();
        for (ChannelData cd : allChannels) {
            result.add(new ChannelString(cd));
        }
        return result;
    }

}
