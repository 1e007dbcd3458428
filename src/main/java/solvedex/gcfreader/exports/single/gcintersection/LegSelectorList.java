/*
 * Keeps every leg selector in insertion order and lets callers switch legs off by direction, after
 * which active() returns only the legs still marked used.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.ChannelDirEnum;

import java.util.ArrayList;
import java.util.List;

public class LegSelectorList {

    private final List<LegSelector> items = new ArrayList<>();

    public List<LegSelector> active() {

        List<LegSelector> result = new ArrayList<>();

        for (LegSelector ls : items) {
            if (ls.isUsed)
                result.add(ls);
        }
        return result;
    }
	
	public void add (LegSelector item) { items.add(item); }
	
	public Iterable<LegSelector> all() { return items; }

    /**
     * Each code is converted with ChannelDirEnum.fromCode, and every leg with that direction is
     * marked unused. Nothing here sets a leg back to used, and repeated codes have no further
     * effect.
     */
    public void filterLegs(int[] legDirs) {

        for (int legDir : legDirs) {

            ChannelDirEnum dir = ChannelDirEnum.fromCode(legDir);

            for (LegSelector leg : items) {
                if (leg.dir() == dir)
                    leg.isUsed = false;
            }
        }
    }

}
