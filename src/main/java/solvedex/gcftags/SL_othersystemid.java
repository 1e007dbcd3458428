/*
 * Reads and writes a station label kept under another system's name, chosen at construction.
 * Values are stored as given, and get passes the stored label through a TextExtractor whose
 * pattern comes from setFormat.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;

public class SL_othersystemid extends HeaderField {
    private final String othersystemname;

    public SL_othersystemid(String otherSystemName) {
        this.othersystemname = otherSystemName;
        // Until setFormat is called, the extractor has no text operation, so get returns the
        // stored label unchanged.
        this.fieldTextFormat = new TextExtractor();
    }

    @Override
    public void set(String value, RawTrafficDataHeader result) throws Exception {
        result.S.SL.addOtherSystemStationLabel(this.othersystemname, value);
    }

    @Override
    public String get(RawTrafficDataHeader header) throws Exception {
        return this.fieldTextFormat.apply(header.S.SL.getOtherSystemStationLabel(this.othersystemname));
    }

    @Override
    public void setFormat(String f) {
        this.fieldTextFormat.setPattern(f);
    }
    
}
