/*
 * Operand that passes files whose station id starts with a given prefix, ignoring case. For
 * example, prefix "AB" matches "ab12" and "AB9". It has no OperandTypeID.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class SIStartingOperand extends SelectorOperand {

    /**
     * Stored in lower case by doSet. null means unset.
     */
    private String startsWithLwrCase;

    @Override
    public boolean doMatches(RawTrafficDataPlusFilenameAndTags rtd) {
        String stationID = rtd.getStationID();
        if (stationID == null)
            return false;
        // A file with no station id never matches.
        return stationID.toLowerCase().startsWith(this.startsWithLwrCase);
    }

    @Override
    public OperandTypeID getTypeID() {
        return null;
    }

    @Override
    public void reset() {
        this.startsWithLwrCase = null;
    }

    @Override
    public boolean isSet() {
        return this.startsWithLwrCase != null;
    }

    @Override
    public String getValueAsString() {
        // Returns the lower-cased form, not the text that was originally set.
        return this.startsWithLwrCase;
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        // An empty string counts as set and matches every non-null station id, because every
        // string starts with "".
        this.startsWithLwrCase = newValue.toString().toLowerCase();
    }

}
