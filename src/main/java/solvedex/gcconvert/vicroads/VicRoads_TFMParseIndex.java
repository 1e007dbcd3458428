/*
 * Parses a free-text traffic description into a road name, a travel direction and the remaining
 * description. parse lowercases the text and searches it for bound-direction markers such as " nbd
 * " or " eb ". It then builds an index that holds the marker position and direction. The
 * constructor derives the road from the text before the marker and the description from the text
 * after it.
 */
package solvedex.gcconvert.vicroads;

import solvedex.traffic.formats.ChannelDirEnum;

import java.util.HashMap;
import java.util.Map;

public class VicRoads_TFMParseIndex {
    private final int startOfBoundDir;
    private int endOfRoad;
    private final String boundStr, text;
    public final ChannelDirEnum dir;
    
    private String _getRoad() {
        // A marker at index 0 or 1 leaves no road. In that case endOfRoad stays -1.
        if (startOfBoundDir <= 1) return null;
        String result = text.substring(0, startOfBoundDir);
        result = result.trim();
        // The road is cut at the first '(' or " btw" and upper-cased. For example, "smith st (near
        // x) nbd hall rd" has its marker at 17, giving road "SMITH ST" and endOfRoad 9.
        endOfRoad = result.indexOf('(');
        if (endOfRoad > -1) {
            return trimToUpper(result.substring(0, endOfRoad));
        }
        endOfRoad = result.indexOf(" btw");
        if (endOfRoad > -1) {
            return trimToUpper(result.substring(0, endOfRoad));
        }
        endOfRoad = result.length();
        return trimToUpper(result);
    }
    
    private String road, description;
    
    private String trimToUpper(String value) {
        if (value == null) return null;
        return value.trim().toUpperCase();
    }
    
    private String _getDescription() {
        if (boundStr == null) return null;
        // The description stays lowercase. In the example above it starts at 17 + 5 = 22, giving
        // "hall rd".
        int startOfDesc = startOfBoundDir + boundStr.length();
        String desc = text.substring(startOfDesc).trim();
        if (desc.length() == 0) {
            // When nothing follows the marker, the road's trailing part is used instead. For
            // "smith st (near x) nbd ", this gives "(near x)". This step depends on endOfRoad
            // having been set by _getRoad.
            desc = text.substring(endOfRoad, startOfBoundDir).trim();
        }
        return desc;
    }
    
    public String getRoad() {
        return road;
    }
    
    public String getDescription() {
        return description;
    }
    
    private VicRoads_TFMParseIndex(final String t, String dirStr, int s, ChannelDirEnum d) {
        this.startOfBoundDir = s;
        this.dir = d;
        this.text = t;
        this.boundStr = dirStr;
        this.endOfRoad = -1;
        // Order matters: _getRoad sets endOfRoad, which _getDescription reads.
        this.road = _getRoad();
        this.description = _getDescription();
    }

    public static VicRoads_TFMParseIndex parse(String text) {
        if (text == null) return new VicRoads_TFMParseIndex(text, null, -1, ChannelDirEnum.undefined);
        text = text.toLowerCase();
        // The text is lowercased first, so matching ignores case. Markers ending in a space need a
        // following character, so " nbd" at the very end of the text does not match.
        String[] n = new String[]{" n bd", " nbd ", " north bd", " nb "};
        String[] ne = new String[]{" ne bd", " nebd "};
        String[] e = new String[]{" e bd", " ebd ", " east bd", " eb "};
        String[] se = new String[]{" se bd", " sebd "};
        String[] s = new String[]{" s bd", " sbd ", " south bd", " sb "};
        String[] sw = new String[]{" sw bd", " swbd "};
        String[] w = new String[]{" w bd", " wbd ", " west bd", " wb ", " erst bd"};
        String[] nw = new String[]{" nw bd", " nwbd "};
        HashMap<ChannelDirEnum, String[]> directionStr = new HashMap<>();
        directionStr.put(ChannelDirEnum.n, n);
        directionStr.put(ChannelDirEnum.ne, ne);
        directionStr.put(ChannelDirEnum.e, e);
        directionStr.put(ChannelDirEnum.se, se);
        directionStr.put(ChannelDirEnum.s, s);
        directionStr.put(ChannelDirEnum.sw, sw);
        directionStr.put(ChannelDirEnum.w, w);
        directionStr.put(ChannelDirEnum.nw, nw);
        int startOfBoundDir = -1;
        // HashMap iteration order is unspecified. When the text holds markers for more than one
        // direction, which one wins is not fixed. Within one direction, the first marker in its
        // list that occurs wins.
        for (Map.Entry<ChannelDirEnum, String[]> dir : directionStr.entrySet()) {
            for (String dirStr : dir.getValue()) {
                startOfBoundDir = text.indexOf(dirStr);
                if (startOfBoundDir > -1) {
                    return new VicRoads_TFMParseIndex(text, dirStr, startOfBoundDir, dir.getKey());
                }
            }
        }
        // No marker found: road and description are null and the direction is undefined.
        return new VicRoads_TFMParseIndex(text, null, -1, ChannelDirEnum.undefined);
    }

}
