/*
 * Operand that checks a file's tag values against a set of tag ids. A positive id requires that
 * tag on the file. A negative id requires the matching positive tag to be absent. A file passes
 * only when every configured condition holds.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;

import java.util.HashSet;
import java.util.Set;

public class TagsOperand extends SelectorOperand {

    /**
     * null means unset. The set is created by the first add, so once set it is never empty.
     */
    private Set<Integer> tagIDs;

    @Override
    public OperandTypeID getTypeID() {
        return OperandTypeID.tags;
    }

    @Override
    public void reset() {
        tagIDs = null;
    }

    protected void copyFrom(TagsOperand other) {
        reset();
        // The other operand's set object is shared rather than copied.
        tagIDs = other.tagIDs;
    }

    @Override
    public boolean isSet() {
        return tagIDs != null;
    }

    /**
     * Ids are joined with single spaces in HashSet iteration order, so the order is not
     * guaranteed.
     */
    @Override
    public String getValueAsString() {
        if (tagIDs == null)
            return null;
        if (tagIDs.isEmpty())
            return null;
        StringBuilder result = new StringBuilder();
        for (Integer i : tagIDs) {
            if (result.length() > 0)
                result.append(' ');
            result.append(i);
        }
        return result.toString();
    }

    /**
     * A string is trimmed and parsed as a long, then narrowed to int. Blank strings are ignored,
     * and other Number values are used directly. Each call adds one id, and set's reset means a
     * single set holds only that id.
     */
    @Override
    protected void doSet(Object newValue) throws Exception {
        Number f = null;
        if (newValue instanceof String) {
            String v = newValue.toString().trim();
            if (v.length() == 0)
                return;
            f = Long.parseLong(v);
        } else if (newValue instanceof Number) {
            f = (Number) newValue;
        }
        if (f != null) {
            add(f.intValue());
        }
    }

    /**
     * Adding directly, unlike set, keeps ids added earlier. Duplicates collapse in the set.
     */
    public void add(int tagValue) {
        if (tagIDs == null)
            tagIDs = new HashSet<>();
        tagIDs.add(tagValue);
    }

    @Override
    protected boolean doMatches(RawTrafficDataPlusFilenameAndTags file) {

        // Counts satisfied conditions. For example, with ids {3, -5}, a file tagged {3} satisfies
        // both (2 of 2) and passes, while a file tagged {3, 5} satisfies 1 of 2 and fails.
        int result = 0;

        // positive IDs must be present on the file, others must be absent (by their negated value)
        for (Integer i : tagIDs) {
            // An id of 0 falls into the else branch, so it requires that tag 0 is absent.
            if (i > 0) {
                if (file.getFileTagValues().contains(i))
                    result++;
            } else {
                if (!file.getFileTagValues().contains(-i))
                    result++;
            }

        }

        return result == tagIDs.size();

    }
}
