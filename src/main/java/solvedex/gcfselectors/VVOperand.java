/*
 * Operand that passes files whose header vehicle field list contains every configured vehicle
 * field. Values come from one name or a List of names. Unknown names are skipped quietly, so a
 * value with no valid names leaves the operand unset and matching every file.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.util.ArrayList;
import java.util.List;

public class VVOperand extends SelectorOperand {

    /**
     * Public and mutable. Any entry makes the operand count as set.
     */
    public final List<VehicleFieldsEnum> values = new ArrayList<>();

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.VV;
    }

    protected void copyFrom(VVOperand other) {
        values.clear();
        values.addAll(other.values);
    }

    @Override
    public String getValueAsString() {
        // Reports only the first field's id, however many are configured.
        return values.size() > 0 ? values.get(0).getId() : null;
    }

    @Override
    public void reset() {
        values.clear();
    }

    @Override
    public boolean isSet() {
        return values.size() > 0;
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        // A List adds each element's text, and any other object adds its toString. Because set
        // resets first, the new fields replace the old ones.
        if (newValue instanceof List) {
            List l = (List) newValue;
            for (Object element : l) {
                add(element.toString());
            }
        } else {
            add(newValue.toString());
        }

    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
        // Every configured field must appear in header().VV. The first missing one fails the file.
        for (VehicleFieldsEnum vv : values) {
            if (!file.header().VV.contains(vv))
                return false;
        }
        return true;
    }

    private void add(String newValue) {
        try {
            // Only exact constant names are accepted. A bad name is dropped instead of making set
            // throw.
            values.add(VehicleFieldsEnum.valueOf(newValue));
        } catch (Exception e) {
        }
    }
}
