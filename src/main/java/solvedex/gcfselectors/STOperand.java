/*
 * Equality operand on the ST field of the file header's S section, reported as ST.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

public class STOperand extends _StringEqualsOperand {

    @Override
    protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
        return file.header().S.ST;
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.ST;
    }

}
