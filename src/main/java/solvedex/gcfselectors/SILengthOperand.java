/*
 * Operand that passes files whose station id has exactly the configured number of characters. For
 * example, length 4 accepts "AB12" and rejects "AB123".
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class SILengthOperand extends SelectorOperand {

    /**
     * The field starts at 0, not -1. isSet needs a value above 0, so a length of 0 never filters
     * through matches.
     */
    private int length;

    @Override
    public boolean doMatches(RawTrafficDataPlusFilenameAndTags rtd) {
        String stationID = rtd.getStationID();
        if (stationID == null)
            return false;
        if (this.length < 0)
            return true;

        int fID = stationID.toLowerCase().length();

        return fID == this.length;

    }

    @Override
    public OperandTypeID getTypeID() {
        return null;
    }

    @Override
    public void reset() {
        this.length = -1;
    }

    @Override
    public boolean isSet() {
        return this.length > 0;
    }

    @Override
    public String getValueAsString() {
        // Unlike isSet, this returns "0" for a length of 0, because its threshold is -1.
        return this.length > -1 ? Long.toString(this.length) : null;
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        this.length = Integer.parseInt(newValue.toString());
    }

}
