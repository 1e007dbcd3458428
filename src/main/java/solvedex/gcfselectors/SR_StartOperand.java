/*
 * Equality operand that compares the survey record's start time with the operand's value. The
 * start time is formatted as a yyyyMMdd string, so the value must use that eight-digit form.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawFmtUtils;

public class SR_StartOperand extends _StringEqualsOperand {

    @Override
    protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
        long date = file.header().S.SR.getStartTime();
        // A new formatter is requested for each file, and the long start time is passed straight
        // to format.
        return RawFmtUtils.simpleDateFormat("yyyyMMdd").format(date);
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.SR_Start;
    }

}
