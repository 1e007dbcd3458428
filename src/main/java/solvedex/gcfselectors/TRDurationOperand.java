/*
 * Operand that passes files whose survey record lasts at least a minimum number of hours. Values
 * are given as hours, or as days with a trailing d.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class TRDurationOperand extends SelectorOperand {

    /**
     * Zero means unset. Because isSet needs a positive value, zero or negative input turns the
     * filter off.
     */
    public int minhours;

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.TR;
    }

    protected void copyFrom(TRDurationOperand other) {
        minhours = other.minhours;
    }

    public void setMinDays(int days) {
        minhours = days * 24;
    }

    @Override
    public void reset() {
        minhours = 0;
    }

    @Override
    public boolean isSet() {
        return minhours > 0;
    }

    @Override
    public String getValueAsString() {
        // Always gives hours, even for input given in days, and gives "0" when unset.
        return Integer.toString(minhours);
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        if (newValue == null)
            return;
        // Examples: "7d" gives 7 * 24 = 168 hours, "36" gives 36 hours, and "2 D" is lower-cased
        // and trimmed to 48 hours. Other text throws NumberFormatException.
        String v = newValue.toString().toLowerCase();
        if (v.endsWith("d")) {
            v = v.substring(0, v.length() - 1).trim();
            int days = Integer.parseInt(v);
            minhours = days * 24;
        } else
            minhours = Integer.parseInt(v);

    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
        // The comparison is inclusive, so a 168-hour record passes a "7d" filter.
        return file.header().S.SR.getDurationHours() >= this.minhours;
    }
}
