/*
 * Gives three ways to label a ChannelData as text, each constant supplying its own apply.
 * default_label hands the channel to ChannelLabeler, channel_dirfrom_dirto_lanetype puts the
 * channel ID in front of the dirfrom_dirto_lanetype output, and that one prints either a crossing
 * description or the from and to directions with any lane type.
 */
package solvedex.domod;

import solvedex.formats.reports.numeric.ChannelLabeler;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.CrossingUtils;
import solvedex.traffic.formats.Intersection;

import java.util.function.Function;

public enum ChannelDataFormatter implements Function<ChannelData,String> {
    default_label() {
        public String apply(ChannelData cd) {
            // A new ChannelLabeler is created on each call.
            ChannelLabeler cl = new ChannelLabeler();
            return cl.apply(cd);
        }
    },
    
    channel_dirfrom_dirto_lanetype() {
        public String apply(ChannelData cd) {
            StringBuilder result = new StringBuilder();
            result.append(cd.getChannelID());
            result.append(". ");
            // Channel 3 gives "3. " followed by the dirfrom_dirto_lanetype label for the same
            // channel.
            result.append(dirfrom_dirto_lanetype.apply(cd));
            return result.toString();
        }
    },

    dirfrom_dirto_lanetype() {
        public String apply(ChannelData cd) {
            Intersection.CrossingInfo crossing = CrossingUtils.getCrossing(cd);
            // For a crossing channel the from and to directions and the lane type are never
            // printed.
            if (crossing!=null) { return asCrossing(crossing,cd); }
            
            StringBuilder result = new StringBuilder();
            result.append(cd.from.getDir().shortLabel);
            // From and to directions are separated by the description of the east flow icon in
            // AsciiIcons.
            result.append(AsciiIcons.flow.E.getDescription());
            result.append(cd.to1.getDir().shortLabel);
            // Lane type is added only when it is neither none nor road, so plain road lanes show
            // only the two directions.
            if (cd.to1.laneType!=ChannelLaneUsageType.none &&
                cd.to1.laneType!=ChannelLaneUsageType.road) {
                result.append(' ');
                result.append(cd.to1.laneType);
            }
            return result.toString();
        }

        // Prints the leg's short direction label, then " LEG, ", then the enum name of the
        // crossing direction.
        private String asCrossing(Intersection.CrossingInfo crossing, ChannelData cd) {
            StringBuilder result = new StringBuilder();
            result.append(crossing.getLegDir().shortLabel);
            result.append(" LEG, ");
            result.append(crossing.getDirection().name());
            return result.toString();
        }
    };
    
}
