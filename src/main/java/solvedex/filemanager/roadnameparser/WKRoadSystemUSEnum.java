/*
 * USA road systems matched on the prefix in front of a road number, each with its own prefix and a
 * per-constant length value. get tries each constant in declaration order against the upper-case
 * prefix and falls back to Other, and toString hands rendering to a new
 * CompactRoadInformationFormatter.
 */
package solvedex.filemanager.roadnameparser;

/// <summary>
/// Road systems for the USA, identified by the prefix in front of the road number.
/// </summary>
public enum WKRoadSystemUSEnum implements RoadSystemInfo {
    Interstate(1){
        @Override
        public String getPrefix() {
            return "I";
        }
    },
    US(2){
    },
    State(2){
        @Override
        public String getPrefix() {
            return "SH";
        }
    },
    County(2) {
        @Override
        public boolean match(String prefixUpper) {
            return prefixUpper.equals("CO") || super.match(prefixUpper);
        }

        @Override
        public String getPrefix() {
            return "CR";
        }

    },
    Other(5) {
        @Override
        public String getPrefix() {
            return "OTHER";
        }

        @Override
        public boolean isNumericOrText() {
            return false;
        }
    };

    private final int constantLength;

    WKRoadSystemUSEnum(int constantLength){
        this.constantLength=constantLength;
    }

    public static WKRoadSystemUSEnum get(String prefixUpper) {
        for (WKRoadSystemUSEnum e : WKRoadSystemUSEnum.values()) {
            if (e.match(prefixUpper)) return e;
        }
        return Other;
    }

    @Override
    public String getPrefix() {
        return name();
    }

    @Override
    public String getPrefixDelimiter() {
        return "-";
    }

    @Override
    public String getId() {
        return name();
    }

    @Override
    public boolean isNumericOrText() {
        return true;
    }


    /**
     * Builds a new array on each call, in the same order as the constants are declared.
     */
    public static RoadSystemInfo[] get(){
        return new RoadSystemInfo[]{Interstate,US,State,County,Other};
    }

    public int constantLength(){
        return constantLength;
    }

    @Override
    public boolean match(String prefixUpper) {
        // Accepts the prefix alone or followed by a hyphen, so Interstate takes "I" and "I-" and
        // State takes "SH"; County also accepts "CO" besides "CR". A prefix such as "ROUTE"
        // matches no constant, so get returns Other.
        return prefixUpper.equals(getPrefix()) || prefixUpper.equals(getPrefix()+"-");
    }

    @Override
    public String toString(RoadInformation info) {
        CompactRoadInformationFormatter c=new CompactRoadInformationFormatter();
        return c.apply(info);
    }
}
