/*
 * Equality operand on the file's station id, using the comparison in _StringEqualsOperand and
 * reported as SI.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class SIOperand extends _StringEqualsOperand {

    @Override
    protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
        return file.getStationID();
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.SI;

    }
}
