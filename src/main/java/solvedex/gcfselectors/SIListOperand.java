/*
 * Base for operands that pass files whose station id is in a set of ids. Matching ignores case,
 * because both sides are upper-cased. Subclasses provide getTypeID.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public abstract class SIListOperand extends SelectorOperand {

    /**
     * Holds trimmed, upper-cased ids. An empty set means unset, so matches lets every file
     * through.
     */
    private final HashSet<String> SI_uppercase = new HashSet<String>();

    @Override
    public void reset() {
        this.SI_uppercase.clear();
    }

    @Override
    public boolean isSet() {
        return this.SI_uppercase.size() > 0;
    }

    /**
     * Ids are sorted before joining, so the text is stable whatever order they were added in. For
     * example, {"B2","A1"} gives "A1, B2". An empty set gives an empty string, not null.
     */
    @Override
    public String getValueAsString() {
        ArrayList<String> ids = new ArrayList<>();
        ids.addAll(SI_uppercase);
        Collections.sort(ids);
        StringBuilder result = new StringBuilder();
        for (String s : ids) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(s);
        }
        return result.toString();
    }

    @Override
    protected void doSet(Object newValue) throws Exception {
        // The value is split on commas, so "a1, b2,,c3" adds A1, B2 and C3. Blank pieces are
        // skipped. set calls reset first, so each set replaces the list.
        String[] ids = RawFmtUtils.split(newValue.toString(), ',');
        for (String id : ids) {
            id = id.trim().toUpperCase();
            if (id.length() > 0)
                this.SI_uppercase.add(id);
        }

    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {
        // Station ids are upper-cased the same way as the stored ids.
        return this.SI_uppercase.contains(file.getStationID().toUpperCase());
    }

    /**
     * The other operand's ids are copied into this set, so later changes to either operand do not
     * affect the other.
     */
    public void copyFrom(SIListOperand other) {
        this.SI_uppercase.clear();
        this.SI_uppercase.addAll(other.SI_uppercase);

    }
}
