/*
 * Each constant renders a RoadInformation as text in one style and is used as a plain Function.
 * Most styles first build a list of fragments in toLines and then join them with toStringBuilder,
 * using a separator that depends on the style: a newline for complex, a comma and space for the
 * map styles, and a space for the simple styles. RoadInformation.toString, and so its hashCode and
 * equals, go through complex, so changing complex output changes how RoadInformation objects
 * compare.
 */
package solvedex.filemanager.roadnameparser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public enum RoadInformationFormatter implements Function<RoadInformation, String>
{
    /**
     * Labelled debug form, one "Label: 'value'" line per field in a fixed order, leaving out null
     * text fields and route or spur numbers that are not positive. For example, state "Ohio" with
     * route 302 gives "State: 'Ohio'" and "Route: '302'" on two lines.
     */
    complex
    { 
        @Override
        public String apply(RoadInformation info)
        {
            // Uses this constant's own toLines override, not the base version that returns null.
            List<String> lines = toLines(info);
            
            StringBuilder result = toStringBuilder(lines,"\n");
            return result.toString();
        }
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            List<String> lines = new ArrayList<>();

            if (info.stateName != null)
                lines.add(toString("State",info.stateName));
            if (info.localGovernment.Name != null)
                lines.add(toString("Local government", info.localGovernment.Name));
            if (info.roadSystemOther.Name != null)
                lines.add(toString("Road name", info.roadSystemOther.Name));
            if (info.roadSystemOther.Type != null)
                lines.add(toString("Road type", info.roadSystemOther.Type));
            // The road system is printed through its own toString, since toString(String, Object)
            // appends the value as an object.
            if (info.roadSystem != null)
                lines.add(toString("System",info.roadSystem));
            if (info.roadSystemMainID > 0)
                lines.add(toString("Route", info.roadSystemMainID));
            if (info.roadSystemSpurID > 0)
                lines.add(toString("Spur",info.roadSystemSpurID));
            // Direction is printed by its short label rather than by the enum constant name.
            if (info.direction != null)
                lines.add(toString("Direction", info.direction.shortLabel));
            if (info.additionalInfo != null)
                lines.add(toString("Additional info", info.additionalInfo));
                    
            return lines;
        }
        
    },
    /**
     * Compact route identifier built by {@link CompactRoadInformationFormatter}.
     */
    compact
    {
        // One formatter instance per enum constant, shared by every call; it only reads its
        // argument, so sharing is harmless. This constant keeps the base toLines, so
        // compact.toLines returns null.
        CompactRoadInformationFormatter fmt = new CompactRoadInformationFormatter();
        
        @Override
        public String apply(RoadInformation t) {
            // Returns null when the road has neither a positive route number in a numeric system
            // nor an other-road name. RoadInformationPlusRouteIDList.add relies on that null to
            // skip the road.
            return fmt.apply(t);
        }
        
    },
    /**
     * OpenStreetMap style address for US road systems
     */
    osm_us
    {
        @Override
        public String apply(RoadInformation info)
        {
            List<String> lines = toLines(info);
            StringBuilder result = toStringBuilder(lines,", ");
            return result.toString();
        }
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            List<String> lines = new ArrayList<String>();
            
            // A missing system falls back to Other, so a named local road still prints its name. A
            // system that is not a WKRoadSystemUSEnum adds no road fragment, and only the
            // government and state names follow.
            RoadSystemInfo sys = info.roadSystem != null? info.roadSystem : WKRoadSystemUSEnum.Other;
            if (sys instanceof WKRoadSystemUSEnum)
            {
                addWKRoadSystemEnum((WKRoadSystemUSEnum) sys, info, lines);
            }
            if (info.localGovernment.Name != null)
                lines.add(info.localGovernment.Name);
            if (info.stateName != null)
                lines.add(info.stateName);
        
            return lines;
        }
        private void addWKRoadSystemEnum(WKRoadSystemUSEnum sys, RoadInformation info, List<String> lines)
        {

            // Any system value without a case here adds no fragment. Interstate, US and State
            // ignore the spur number.
            switch (sys)
            {
                case County:
                    // County joins route and spur with a slash, so route 12 with spur 3 gives "CR
                    // 12/3".
                    lines.add("CR "+ super.toRouteAndSpur(info));
                    break;
                case Interstate:
                    if (info.roadSystemMainID > 0)
                        lines.add("I-"+info.roadSystemMainID);
                    break;
                case Other:
                    if (info.roadSystemOther.Name != null)
                        lines.add(info.roadSystemOther.Name);
                    
                    break;
                case State:
                    if (info.roadSystemMainID > 0)
                    {
                        // The state name is used as the prefix when it is known, so "Ohio" with
                        // route 302 gives "Ohio-302"; otherwise the result is "SH-302".
                        if (info.stateName != null)
                            lines.add(info.stateName + "-"+info.roadSystemMainID);
                        else
                            lines.add("SH-"+info.roadSystemMainID);
                    }
                    break;
                case US:
                    if (info.roadSystemMainID > 0)
                        lines.add("US-"+info.roadSystemMainID);
                    break;
            }
            
            
        }
        
    },
    /**
     * OpenStreetMap style address for Australian road systems
     */
    osm_au
    {
        @Override
        public String apply(RoadInformation info)
        {
            List<String> lines = toLines(info);
            StringBuilder result = toStringBuilder(lines,", ");
            return result.toString();
        }
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            List<String> lines = new ArrayList<String>();
            
            // A missing system falls back to Local, so only the other-road name is shown. A system
            // that is not a WKRoadSystemAUEnum adds no road fragment.
            RoadSystemInfo sys = info.roadSystem != null? info.roadSystem : WKRoadSystemAUEnum.Local;
            if (sys instanceof WKRoadSystemAUEnum)
            {
                addWKRoadSystemAUEnum((WKRoadSystemAUEnum) sys, info, lines);
            }
            if (info.localGovernment.Name != null)
                lines.add(info.localGovernment.Name);
            if (info.stateName != null)
                lines.add(info.stateName);
        
            return lines;
        }
        private void addWKRoadSystemAUEnum(WKRoadSystemAUEnum sys, RoadInformation info, List<String> lines)
        {
            
            switch (sys)
            {
                case Local:
                    if (info.roadSystemOther.Name != null)
                        lines.add(info.roadSystemOther.Name);
                    
                    break;
                // A, B, C and M all print the letter followed directly by the route number, with
                // no separator. For example, M with 31 gives "M31", and the spur is ignored.
                case A:
                    if (info.roadSystemMainID > 0)
                        lines.add(sys.name() + info.roadSystemMainID);
                    break;
                case B:
                    if (info.roadSystemMainID > 0)
                        lines.add(sys.name() + info.roadSystemMainID);
                    break;
                case C:
                    if (info.roadSystemMainID > 0)
                        lines.add(sys.name() + info.roadSystemMainID);
                    break;
                case M:
                    if (info.roadSystemMainID > 0)
                        lines.add(sys.name() + info.roadSystemMainID);
                    break;
                    
            }
            
        }
        
        
    },
    googlemaps_us
    {
        @Override
        public String apply(RoadInformation info)
        {
            List<String> lines = toLines(info);
            StringBuilder result = toStringBuilder(lines,", ");
            return result.toString();
        }
        
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            List<String> lines = new ArrayList<String>();
            
            // Same structure as osm_us. Only the County label differs, so a change to one of these
            // styles usually has to be made in the other as well.
            RoadSystemInfo sys = info.roadSystem != null? info.roadSystem : WKRoadSystemUSEnum.Other;
            if (sys instanceof WKRoadSystemUSEnum)
            {
                addWKRoadSystemEnum((WKRoadSystemUSEnum) sys, info, lines);
            }
            if (info.localGovernment.Name != null)
                lines.add(info.localGovernment.Name);
            if (info.stateName != null)
                lines.add(info.stateName);
        
            return lines;
        }
        
        private void addWKRoadSystemEnum(WKRoadSystemUSEnum roadSystem, RoadInformation info, List<String> lines) {
            switch (roadSystem) {
                case County:
                    // County gives "Cty Rt" plus the slash-joined route and spur, so route 12 with
                    // spur 3 gives "Cty Rt 12/3".
                    lines.add("Cty Rt " + super.toRouteAndSpur(info));
                    break;
                case Interstate:
                    if (info.roadSystemMainID > 0)
                        lines.add("I-" + info.roadSystemMainID);
                    break;
                case Other:
                    if (info.roadSystemOther.Name != null)
                        lines.add(info.roadSystemOther.Name);
                    
                    break;
                case State:
                    if (info.roadSystemMainID > 0)
                    {
                        if (info.stateName != null)
                            lines.add(info.stateName + "-"+info.roadSystemMainID);
                        else
                            lines.add("SH-"+info.roadSystemMainID);
                    }
                    break;
                case US:
                    if (info.roadSystemMainID > 0)
                        lines.add("US-" + info.roadSystemMainID);
                    break;
            }
        }
        
    },
    simple_addunstructured
    {
        
        @Override
        public String apply(RoadInformation info)
        {
            List<String> lines = toLines(info);
            
            StringBuilder result = toStringBuilder(lines, " ");
            return result.toString();
        }
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            // Builds on simple's fragments. simple.toLines returns a new list on every call, so
            // appending to it here does not affect simple. The other-road name is added in upper
            // case, so "Main St" becomes "MAIN ST" at the end.
            List<String> lines = simple.toLines(info);
            
            if (info.roadSystemOther.Name != null)
                lines.add(info.roadSystemOther.Name.toUpperCase());
            
            return lines;
        }
        
        
    },
    simple
    {
        @Override
        public String apply(RoadInformation info)
        {
            List<String> lines = toLines(info);
            
            StringBuilder result = toStringBuilder(lines, " ");
            return result.toString();
        }
        
        @Override
        public List<String> toLines(RoadInformation info)
        {
            List<String> lines = new ArrayList<String>();
            
            if (info.stateName != null)
                lines.add(info.stateName);
            // The Other system is left out because it names no real system; the road's own name is
            // only shown by simple_addunstructured.
            if (info.roadSystem != null && info.roadSystem != WKRoadSystemUSEnum.Other)
                lines.add(info.roadSystem.toString());
            
            // A positive route number produces "Route" with the slash-joined spur, for example
            // "Route 5/2". A spur without a route number is shown on its own as "Spur 2".
            if (info.roadSystemMainID > 0)
            {
                String line = "Route " + this.toRouteAndSpur(info);
                lines.add(line);
            }
            else if (info.roadSystemSpurID > 0)
                lines.add("Spur " + info.roadSystemSpurID);
            
            return lines;
        }
        
        
    };
    
    /**
     * Uses a slash between route and spur, where the compact form uses an underscore. The shared
     * helper returns null when the route number is 0.
     */
    protected String toRouteAndSpur(RoadInformation info)
    {
        return CompactRoadInformationFormatter.toRouteAndSpur(info, '/');
    }
    
    /**
     * Not supported here; always returns null.
     */
    public RoadInformation convert(String value, Function<String, RoadSystemInfo> getSystem)
    {
        return null;
    }
    
    /**
     * Base version, kept by constants that do not build fragments (compact). Callers must not join
     * its result without checking for null.
     */
    public List<String> toLines(RoadInformation info)
    {
        return null;
    }
    
    /**
     * Places the separator only between entries, never before the first or after the last. An
     * empty list gives an empty builder, and ["a","b"] with ", " gives "a, b".
     */
    protected StringBuilder toStringBuilder(List<String> lines, String delim)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.size(); i++)
        {
            if (i > 0)
                result.append(delim);
            result.append(lines.get(i));
        }
        return result;
    }
    
    /**
     * Always quotes the value, so a null value gives "name: ''" instead of the word null.
     */
    protected String toString(String name, Object value)
    {
        StringBuilder result = new StringBuilder();
        result.append(name).append(": '");
        if (value != null)
            result.append(value);
        result.append('\'');
        return result.toString();
    }
    
    
    /**
     * Readable label taken from the constant name, for example osm_us becomes "osm us".
     */
    public String getDescription() {
        return this.name().replace('_', ' ');
    }

}
