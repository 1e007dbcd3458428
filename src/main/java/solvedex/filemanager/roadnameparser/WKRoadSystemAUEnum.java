/*
 * Australian road systems identified by the letter in front of a road number: M, A, B and C each
 * match only their own letter, while Local keeps the default match that accepts any prefix. get
 * walks the constants in declaration order, so the lettered systems must stay ahead of Local for
 * their letters to be found. Each constant also reports its prefix, delimiter, id and numeric
 * flag, and toString renders a parsed RoadInformation back into a short label.
 */
package solvedex.filemanager.roadnameparser;

public enum WKRoadSystemAUEnum implements RoadSystemInfo {
    M(1){
        @Override
        public boolean match(String prefixUpper) {
            return prefixUpper.equals("M");
        }
    },
    A(1){
        @Override
        public boolean match(String prefixUpper) {
            return prefixUpper.equals("A");
        }
    },
    B(1){
        @Override
        public boolean match(String prefixUpper) {
            return prefixUpper.equals("B");
        }
    },
    C(1){
        @Override
        public boolean match(String prefixUpper) {
            return prefixUpper.equals("C");
        }
    },
    Local(5) {
        @Override
        public String getPrefix() {
            return "OTHER";
        }

        @Override
        public String getPrefixDelimiter() {
            return "-";
        }

        @Override
        public boolean isNumericOrText() {
            return false;
        }
    };

    /**
     * Per-constant value from the constructor: 1 for the lettered systems and 5 for Local.
     */
    private final int constantLength;

    WKRoadSystemAUEnum(int constantLength){
        this.constantLength=constantLength;
    }

    /**
     * Expects an upper-case prefix with trailing punctuation removed; "A" yields A, while "HWY" or
     * an empty prefix reaches Local.
     */
    public static WKRoadSystemAUEnum get(String prefixUpper) {
        for (WKRoadSystemAUEnum result : WKRoadSystemAUEnum.values()) {
            if (result.match(prefixUpper)) return result;
        }
        return Local;
    }

    @Override
    public String getPrefix() {
        return name();
    }

    @Override
    public String getPrefixDelimiter() {
        return "";
    }

    @Override
    public String getId() {
        return name();
    }

    public static WKRoadSystemAUEnum[] get(){
        return values();
    }

    public int constantLength(){
        return constantLength;
    }

    @Override
    public boolean match(String prefixUpper) {
        return true;
    }

    @Override
    public boolean isNumericOrText() {
        return true;
    }

    @Override
    public String toString(RoadInformation info) {
        // Works from info.roadSystem rather than this constant and returns null for another
        // country's system. Example: A with main ID 32 gives "A32"; M with main ID 0 passes every
        // numbered case and ends on the local name, or null if unset.
        if (!(info.roadSystem instanceof WKRoadSystemAUEnum)) return null;
        WKRoadSystemAUEnum sys=(WKRoadSystemAUEnum)info.roadSystem;
        switch (sys) {
            // numbered systems without a main ID fall through to the local road name
            case M:
                if (info.roadSystemMainID >0) return sys.getPrefix() + info.roadSystemMainID;
            case A:
                if (info.roadSystemMainID >0) return sys.getPrefix() + info.roadSystemMainID;
            case B:
                if (info.roadSystemMainID >0) return sys.getPrefix() + info.roadSystemMainID;
            case C:
                if (info.roadSystemMainID >0) return sys.getPrefix() + info.roadSystemMainID;
            case Local:
                if (info.roadSystemOther.Name !=null) {
                    return info.roadSystemOther.Name;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
