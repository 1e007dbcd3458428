/*
 * Operand that passes files whose station id, read as a whole number, is at least the configured
 * value. It has no OperandTypeID, so toString shows null for the type.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class SIAtLeastOperand extends SelectorOperand {

    /**
     * -1 marks the unset state, which is why isSet requires a value above -1 and reset returns to
     * -1.
     */
    private long value = -1;

    @Override
    public boolean doMatches(RawTrafficDataPlusFilenameAndTags rtd) {
        // Only reached when matches bypasses its isSet check; with an unset value this returns
        // true, so every file passes.
        if (this.value < 0)
            return true;
        String stationID = rtd.getStationID();
        if (stationID == null)
            return false;
        try {
            // Non-numeric ids throw here, and the catch turns that into a false result. For
            // example, with value 100, id "250" passes, "99" fails and "A12" fails.
            long fID = Long.parseLong(stationID);
            return fID >= this.value;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public OperandTypeID getTypeID() {
        return null;
    }

    @Override
    public void reset() {
        this.value = -1;
    }

    @Override
    public boolean isSet() {
        return this.value > -1;
    }

    @Override
    public String getValueAsString() {
        return isSet() ? Long.toString(this.value) : null;
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        this.value = Long.parseLong(newValue.toString());
    }

}
