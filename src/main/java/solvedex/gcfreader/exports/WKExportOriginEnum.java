/*
 * Lists the export origins, pairing each constant with a fixed numeric orgID and a display title.
 * getTitle returns the constant name unless the constant overrides it with a spelled-out title.
 */
package solvedex.gcfreader.exports;

public enum WKExportOriginEnum {

    Wellalin(1393138370362L),
    Metrocount(1571066178983L),
    FHWA(1603152528958L),
    CityOfMelbourne(1637048300700L) {
        public @Override
        String getTitle() {
            return "City Of Melbourne";
        }
    },
    /**
     * An empty body still makes this constant an anonymous subclass, so its getClass() differs
     * from the enum's, and getDeclaringClass() is needed for type checks. Its title falls back to
     * the constant name.
     */
    Shoalhaven(1603152528959L) {
    },
    TfNSW(1571066178978L) {
        public @Override
        String getTitle() {
            return "Transport for NSW";
        }
    },
    NPS(1705591915067L) {
        public @Override
        String getTitle() {
            return "National Park Service";
        }
    },
    CityOfWhitehorse(1637048300773L) {
        public @Override
        String getTitle() {
            return "City Of Whitehorse";
        }
    },
    VicDTP(1649096754497L) {
        public @Override
        String getTitle() {
            return "Victoria DTP";
        }
    },
    GoldenPlains(1571066178974L) {
        public @Override
        String getTitle() {
            return "Golden Plains Shire";
        }
    },
    QueenslandTMR(1631874497204L) {
        public @Override
        String getTitle() {
            return "Queensland TMR";
        }
    },
    SafeMobility(1705591913801L) {
        public @Override
        String getTitle() {
            return "Safe Mobility";
        }
    },
    TrafficTechGroup(1455344236083L) {
        public @Override
        String getTitle() {
            return "TrafficTech Group";
        }
    },
    EclipseFoundation(0) {
        public @Override
        String getTitle() {
            return "Eclipse Foundation";
        }
    },
    SOLVEDEX(1637465568091L);

    /**
     * Fixed per constant and assigned only through the constructor; the values are not checked for
     * uniqueness, and one constant uses 0.
     */
    public final long orgID;

    /**
     * Default title is the constant name, so renaming a constant that has no override changes its
     * displayed title.
     */
    public String getTitle() {
        return name();
    }

    WKExportOriginEnum(long orgID) {
        this.orgID = orgID;
    }

}
