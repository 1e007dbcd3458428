/*
 * Equality operand on the counter id held in the equipment station record of the file header. The
 * comparison itself comes from _StringEqualsOperand, and the operand reports counterid_equals.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.EquipmentStationElementField;

public class SEcounteridOperand extends _StringEqualsOperand {

    @Override
    protected String getValue(RawTrafficDataPlusFilenameAndTags file) {
        // The value is read through header().S.SE, so the file's header must carry that record.
        return file.header().S.SE.getStationRec(EquipmentStationElementField.counterid);
    }

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.counterid_equals;

    }


}
