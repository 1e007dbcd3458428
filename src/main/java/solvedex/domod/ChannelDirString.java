/*
 * Wraps a ChannelDirEnum so it displays its description and compares equal by which constant it
 * holds.
 */
package solvedex.domod;

import solvedex.traffic.formats.ChannelDirEnum;

public class ChannelDirString {

    public final ChannelDirEnum dir;

    public ChannelDirString(ChannelDirEnum d) {
        dir = d;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ChannelDirString) {
            ChannelDirString cds = (ChannelDirString) o;
            // Equal when both hold the same constant, which includes both holding null.
            return dir == cds.dir;
        }
        return false;
    }

    @Override
    public String toString() {
        return dir.getDescription();
    }

}
